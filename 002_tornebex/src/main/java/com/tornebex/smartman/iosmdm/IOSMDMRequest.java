/*
 * Declares the data of an incoming iOS MDM request: the sending device's UDID, a signature, the
 * raw request bytes and a parsed XML property list configuration, each with a getter and setter.
 */
package com.tornebex.smartman.iosmdm;

import org.apache.commons.configuration.plist.XMLPropertyListConfiguration;

public interface IOSMDMRequest {

	public abstract String getDeviceUDID();

	public abstract void setDeviceUDID(String deviceUDID);

	public abstract String getSignature();

	public abstract void setSignature(String signature);

	public abstract byte[] getRawContent();

	public abstract void setRawContent(byte[] rawContent);

	public abstract void setPlist(XMLPropertyListConfiguration plistConf);

	public abstract XMLPropertyListConfiguration getPlist();

}
