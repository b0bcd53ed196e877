/*
 * Carries one enrollment POST from the servlet to the session handler. The servlet fills in the
 * requested URI, session id, content type and raw body through the setters, then passes the object
 * to processMessage. It is Serializable, with a fixed serial version.
 */
package com.tornebex.smartman.winphone.enroll;

import java.io.Serializable;

/**
 * A plain holder for a received enrollment request.
 */
public class WinPhoneEnrollmentRequestImpl implements WinPhoneEnrollmentRequest, Serializable {

	private static final long serialVersionUID = 5236180931538823917L;

	private String requestedUri;

	private String sessionId;

	private String contentType;

	/**
	 * The setter keeps the given array and the getter returns that same array, so both sides share
	 * one buffer.
	 */
	private byte[] data;

	@Override
	public String getRequestedUri() {
		return requestedUri;
	}

	@Override
	public void setRequestedUri(String uri) {
		this.requestedUri = uri;
	}

	@Override
	public String getSessionId() {
		return sessionId;
	}

	@Override
	public void setSessionId(String id) {
		this.sessionId = id;
	}

	@Override
	public String getContentType() {
		return contentType;
	}

	@Override
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	@Override
	public byte[] getData() {
		return data;
	}

	@Override
	public void setData(byte[] data) {
		this.data = data;
	}
}
