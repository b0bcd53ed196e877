/*
 * Read-only view of a provisioning profile installed on an iOS device, copied from
 * IOSMDMInstalledProvisioningProfile, with a no-argument constructor for JAXB.
 */
package com.tornebex.smartman.ws.entities;

import com.tornebex.smartman.data.bo.IOSMDMInstalledProvisioningProfile;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public class WsInstalledIOSProvisioningProfile implements Serializable {

	@XmlTransient
	private static final long serialVersionUID = -3895979824673330569L;

	private String name;
	private String uuid;
	/**
	 * Kept as the text the business object returns; no date parsing or format check happens here.
	 */
	private String expiryDate;

	public WsInstalledIOSProvisioningProfile() {
	}

	public WsInstalledIOSProvisioningProfile(IOSMDMInstalledProvisioningProfile org) {
		name = org.getName();
		uuid = org.getUuid();
		expiryDate = org.getExpiryDate();
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the uuid
	 */
	public String getUuid() {
		return uuid;
	}

	/**
	 * @return the expiryDate
	 */
	public String getExpiryDate() {
		return expiryDate;
	}

}
