/*
 * Holds a device ID with its allow or deny decision and an absolute expiry time in epoch
 * milliseconds.
 */
package com.tornebex.easproxy;

public final  class DeviceIdCachingObject {
	private long expirationDate;
	private boolean allowed;
	private String deviceId;

	public DeviceIdCachingObject(String deviceId, boolean allowed, long expirationDate) {
		this.deviceId = deviceId;
		this.allowed = allowed;
		this.expirationDate = expirationDate;
	}
	
	/**
	 * It is only expired strictly after expirationDate; at the same millisecond it is still valid.
	 */
	public boolean isExpired() {
		if(System.currentTimeMillis() > expirationDate) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isAllowed() {
		return allowed;
	}
	
	public String getDeviceId() {
		return deviceId;
	}
	
	public long getExpirationDate() {
		return expirationDate;
	}
}
