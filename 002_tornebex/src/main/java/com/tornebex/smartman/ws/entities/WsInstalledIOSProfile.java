/*
 * Read-only snapshot of a configuration profile installed on an iOS device, copied value by value
 * from IOSMDMInstalledProfile for the web service. The no-argument constructor serves JAXB
 * unmarshalling, and there are no setters, so values change only through construction or JAXB's
 * field binding. Because binding is by field, XML element names follow the field names, and
 * renaming a field changes the wire format.
 */
package com.tornebex.smartman.ws.entities;

import com.tornebex.smartman.data.bo.IOSMDMInstalledProfile;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public class WsInstalledIOSProfile implements Serializable {

	@XmlTransient
	private static final long serialVersionUID = 8659343577892130710L;

	private boolean hasRemovalPasscode;
	/**
	 * The field and its getter share the name isEncrypted, and with field binding the XML element
	 * is also named isEncrypted.
	 */
	private boolean isEncrypted;
	private boolean isManaged;
	private boolean payloadRemovalDisallowed;
	private String payloadDescription;
	private String payloadDisplayName;
	private String payloadIdentifier;
	private String payloadOrganization;
	private String payloadUUID;
	private String payloadVersion;

	public WsInstalledIOSProfile() {
	}

	/**
	 * Copies all ten values once, and org must not be null; later changes to org are not reflected
	 * here.
	 */
	public WsInstalledIOSProfile(IOSMDMInstalledProfile org) {
		hasRemovalPasscode = org.isHasRemovalPasscode();
		isEncrypted = org.isEncrypted();
		isManaged = org.isManaged();
		payloadRemovalDisallowed = org.isPayloadRemovalDisallowed();
		payloadDescription = org.getPayloadDescription();
		payloadDisplayName = org.getPayloadDisplayName();
		payloadIdentifier = org.getPayloadIdentifier();
		payloadOrganization = org.getPayloadOrganization();
		payloadUUID = org.getPayloadUUID();
		payloadVersion = org.getPayloadVersion();
	}

	/**
	 * @return the hasRemovalPasscode
	 */
	public boolean isHasRemovalPasscode() {
		return hasRemovalPasscode;
	}

	/**
	 * @return the isEncrypted
	 */
	public boolean isEncrypted() {
		return isEncrypted;
	}

	/**
	 * @return the isManaged
	 */
	public boolean isManaged() {
		return isManaged;
	}

	/**
	 * @return the payloadRemovalDisallowed
	 */
	public boolean isPayloadRemovalDisallowed() {
		return payloadRemovalDisallowed;
	}

	/**
	 * @return the payloadDescription
	 */
	public String getPayloadDescription() {
		return payloadDescription;
	}

	/**
	 * @return the payloadDisplayName
	 */
	public String getPayloadDisplayName() {
		return payloadDisplayName;
	}

	/**
	 * @return the payloadIdentifier
	 */
	public String getPayloadIdentifier() {
		return payloadIdentifier;
	}

	/**
	 * @return the payloadOrganization
	 */
	public String getPayloadOrganization() {
		return payloadOrganization;
	}

	/**
	 * @return the payloadUUID
	 */
	public String getPayloadUUID() {
		return payloadUUID;
	}

	/**
	 * @return the payloadVersion
	 */
	public String getPayloadVersion() {
		return payloadVersion;
	}

}
