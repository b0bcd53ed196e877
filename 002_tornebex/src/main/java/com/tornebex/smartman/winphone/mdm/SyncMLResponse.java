/*
 * Exposes a reply's message bytes, MIME type, completion flag and HMAC value.
 */
package com.tornebex.smartman.winphone.mdm;

public interface	SyncMLResponse {
	public byte[]	getMessage();
	public String	getMimeType();
	public boolean	isCompleted();
	public String	getHmacValue();
}
