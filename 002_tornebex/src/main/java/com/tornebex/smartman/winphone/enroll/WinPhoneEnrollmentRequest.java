package com.tornebex.smartman.winphone.enroll;

/**
 * Representation of an enrollment request.
 * 
 */
public interface WinPhoneEnrollmentRequest {
	/**
	 * gets the requested URI without hostpart.
	 * 
	 * @return
	 */
	public String getRequestedUri();

	/**
	 * sets the requested URI without hostpart.
	 * 
	 * @param uri
	 */
	public void setRequestedUri(String uri);

	/**
	 * gets the session identifier from HTTP request.
	 * 
	 * @return
	 */
	public String getSessionId();

	/**
	 * sets the session identifier of HTTP request.
	 * 
	 * @param id
	 */
	public void setSessionId(String id);

	/**
	 * Not read by the engine, which decodes the data as UTF-8 regardless.
	 */
	public String getContentType();

	public void setContentType(String contentType);

	/**
	 * Raw HTTP body; the engine treats an empty array as a bad request.
	 */
	public byte[] getData();

	public void setData(byte[] data);
}
