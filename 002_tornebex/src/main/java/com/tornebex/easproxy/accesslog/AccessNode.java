/*
 * One access log record holding a device ID, an optional user, the access date and permission as
 * strings, and optional denied and error messages. Simple XML annotations map these to attributes
 * and child elements. Equality and hashing use deviceId alone, so two records for one device are
 * equal whatever their other fields.
 */
package com.tornebex.easproxy.accesslog;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class AccessNode {

	/**
	 * deviceId, accessDate and accessPermission default to required, so reading fails if they are
	 * absent; user and both messages may be missing.
	 */
	@Attribute(name = "deviceId")
	private String	deviceId;
	@Attribute(name = "user", required = false)
	private String	user;
	@Attribute(name = "accessDate")
	private String	accessDate;
	@Attribute(name = "accessPermission")
	private String	accessPermission;
	@Element(required = false)
	private String	deniedMessage;
	@Element(required = false)
	private String	errorMessage;

	public AccessNode(String deviceId, String user, String accessDate, String accessPermission, String deniedMessage, String errorMessage) {
		this.deviceId = deviceId;
		this.accessDate = accessDate;
		this.accessPermission = accessPermission;
		this.deniedMessage = deniedMessage;
		this.errorMessage = errorMessage;
		this.user = user;
	}

	/**
	 * Needed by Simple XML, which builds the object empty and then fills the annotated fields.
	 */
	public AccessNode() {}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getAccessDate() {
		return accessDate;
	}

	public void setAccessDate(String accessDate) {
		this.accessDate = accessDate;
	}

	public String getAccessPermission() {
		return accessPermission;
	}

	public void setAccessPermission(String accessPermission) {
		this.accessPermission = accessPermission;
	}

	public String getDeniedMessage() {
		return deniedMessage;
	}

	public void setDeniedMessage(String deniedMessage) {
		this.deniedMessage = deniedMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}
	
	@Override
	public String toString() {
		return String.format("AccessNode [deviceId: %s, user: %s, permission: %s, date: %s]",
				deviceId, user, accessPermission, accessDate);
	}
	
	@Override
	public int hashCode() {
		// A null deviceId hashes to 0; otherwise, for deviceId "a" (hash 97), the result is 17 +
		// 37*97 = 3606.
		if(deviceId == null)
			return 0;
		
		return 17 + 37*deviceId.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj == null)
			return false;
		if(obj == this)
			return true;
		if(!(obj instanceof AccessNode))
			return false;
		AccessNode other = (AccessNode) obj;
		
		// both are equal if they have the same deviceId
		if(this.deviceId == null) {
			if(other.deviceId == null) {
				return true;
			} else {
				return false;
			}
		}
		return this.deviceId.equals(other.deviceId);
	}
}
