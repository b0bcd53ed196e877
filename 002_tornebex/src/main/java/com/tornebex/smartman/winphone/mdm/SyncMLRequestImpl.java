package com.tornebex.smartman.winphone.mdm;

/**
 * A received message as the servlet read it: its body and its MIME type.
 */
class SyncMLRequestImpl implements SyncMLRequest {
	private byte[] message;
	private String mimeType;

	/**
	 * Keeps the given array as is; getMessage returns this same array.
	 */
	public SyncMLRequestImpl(byte[] message, String mimeType) {
		this.message = message;
		this.mimeType = mimeType;
	}

	@Override
	public byte[] getMessage() {
		return message;
	}

	@Override
	public String getMimeType() {
		return mimeType;
	}
}
