package com.tornebex.smartman.iosmdm;

import org.apache.commons.configuration.plist.XMLPropertyListConfiguration;

/**
 * A plain holder for a request as the servlet reads it: the raw body, its parsed plist, the
 * device UDID from that plist and the signature header.
 */
public class IOSMDMRequestImpl implements IOSMDMRequest {

	/**
	 * Taken from the UDID property of the parsed plist; null when the plist has no such property.
	 */
	private String deviceUDID;

	/**
	 * Value of the Mdm-Signature header; null when the request has none.
	 */
	private String signature;

	/**
	 * Kept as received, beside the parsed plist, because the servlet parses the plist from these
	 * very bytes.
	 */
	private byte[] rawContent;

	private XMLPropertyListConfiguration plist;

	@Override
	public String getDeviceUDID() {
		return deviceUDID;
	}

	@Override
	public void setDeviceUDID(String deviceUDID) {
		this.deviceUDID = deviceUDID;
	}

	@Override
	public String getSignature() {
		return signature;
	}

	@Override
	public void setSignature(String signature) {
		this.signature = signature;
	}

	@Override
	public byte[] getRawContent() {
		// Returns the stored array itself, not a copy.
		return rawContent;
	}

	@Override
	public void setRawContent(byte[] rawContent) {
		this.rawContent = rawContent;
	}

	@Override
	public void setPlist(XMLPropertyListConfiguration plistConf) {
		this.plist = plistConf;
	}

	@Override
	public XMLPropertyListConfiguration getPlist() {
		return plist;
	}

}
