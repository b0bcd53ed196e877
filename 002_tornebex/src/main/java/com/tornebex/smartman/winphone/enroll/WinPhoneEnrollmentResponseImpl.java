/*
 * Carries the session handler's answer back to the servlet, which sends the response code as the
 * HTTP status, the content type only if it is set, and the data as the body.
 */
package com.tornebex.smartman.winphone.enroll;

/**
 * A plain holder for the enrollment response; it does no validation.
 */
public class WinPhoneEnrollmentResponseImpl implements WinPhoneEnrollmentResponse {

	private String sessionId;

	private String contentType;

	/**
	 * Must be set, because the servlet reads its length for Content-Length.
	 */
	private byte[] data;

	/**
	 * If this is null, unboxing it for the HTTP status throws, and the servlet replies with status
	 * 500.
	 */
	private Integer responseCode;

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

	@Override
	public Integer getResponseCode() {
		return responseCode;
	}

	@Override
	public void setResponseCode(Integer responseCode) {
		this.responseCode = responseCode;
	}

}
