package com.tornebex.smartman.oma;

/**
 * interface for a message.
 */
public interface SyncMLRequest {

	/**
	 * Raw body bytes of the received message, passed on to the management bean.
	 */
	byte[] getMessage();
	
    String getHmacValue();

    String getMimeType();
    
}
