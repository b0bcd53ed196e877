package com.tornebex.smartman.communication.xml;

/**
 * A received message as the servlet read it: its body and its MIME type.
 */
class XmlCommunicationRequestImpl implements XmlCommunicationRequest {
	private byte[] message;
	private String mimeType;

	/**
	 * Keeps the given array itself, not a copy, so the caller must not change it afterwards.
	 */
	public XmlCommunicationRequestImpl(byte[] message, String mimeType) {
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
