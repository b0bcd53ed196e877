/*
 * Outgoing SyncML payload exposed as raw bytes plus its MIME type.
 */
package com.tornebex.smartman.winphone.mdm;

public interface SyncMLRequest {
	public byte[] getMessage();
	public String getMimeType();
}
