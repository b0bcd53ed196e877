package com.tornebex.smartman.oma;

/**
 * The reply produced for one request within a management session.
 */
public interface SyncMLResponse
{

    /**
     * Get the byte array representing the HTTP response body
     */
	byte[] getMessage();

    /**
     * @return the HMAC value as Base64 encoded string to be returned in the HTTP reply header field "x-syncml-hmac"
     */
    String getHmacValue();

    /**
     * @return the mime type of the message
     */
    String getMimeType();

    /**
     * @return whether the client should send an request before closing the HTTP connection.
     */
    boolean isCompleted();

}
