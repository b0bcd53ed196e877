package com.tornebex.smartman.winphone.enroll;

/**
 * Representation of an enrollment response.
 * 
 */
public interface WinPhoneEnrollmentResponse {
	/**
	 * gets the session identifier from HTTP response.
	 * 
	 * @return
	 */
	public String getSessionId();

	/**
	 * sets the session identifier of HTTP response.
	 * 
	 * @param id
	 */
	public void setSessionId(String id);
	
	public String getContentType();

	public void setContentType(String contentType);

	public byte[] getData();

	public void setData(byte[] data);
	
	/**
	 * HTTP status code; error responses carry an empty body.
	 */
	public Integer getResponseCode();

	public void setResponseCode(Integer responseCode);

}
