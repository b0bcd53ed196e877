package com.tornebex.smartman.tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 message digest: feed the data with update, then read the 20 byte hash with digest.
 */
public class SHA1 {

	/**
	 * MessageDigest keeps state between calls, so one instance must not be fed from two threads at
	 * once.
	 */
	private MessageDigest md;

	public SHA1() {
		try {
			md = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			// every Java platform has to provide SHA-1
			throw new IllegalStateException("SHA-1 is not available", e);
		}
	}

	public void update(byte[] data) {
		md.update(data);
	}

	/**
	 * Returns the hash of all data given so far and starts again with no data.
	 */
	public byte[] digest() {
		return md.digest();
	}
}
