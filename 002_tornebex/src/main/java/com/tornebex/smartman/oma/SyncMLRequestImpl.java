package com.tornebex.smartman.oma;

/**
 * A received message as the OMA-DM or OMA-DS servlet read it: its body, its MIME type and the
 * value of its "x-syncml-hmac" header (null if none).
 */
public class SyncMLRequestImpl implements SyncMLRequest {
	private byte[] message;
	private String mimeType;
	private String hmacValue;

	/**
	 * Stores the array as passed, without a copy; getMessage returns that same array.
	 */
	public SyncMLRequestImpl(byte[] message, String mimeType, String hmacValue) {
		this.message = message;
		this.mimeType = mimeType;
		this.hmacValue = hmacValue;
	}

	@Override
	public byte[] getMessage() {
		return message;
	}

	@Override
	public String getHmacValue() {
		return hmacValue;
	}

	@Override
	public String getMimeType() {
		return mimeType;
	}
}
