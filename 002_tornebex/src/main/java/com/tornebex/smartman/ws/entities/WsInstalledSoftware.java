/*
 * Read-only web service view of one app installed on a device, copied from InstalledApp; the
 * no-argument constructor serves JAXB, and there are no setters.
 */
package com.tornebex.smartman.ws.entities;

import com.tornebex.smartman.data.bo.InstalledApp;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public class WsInstalledSoftware implements Serializable {

	@XmlTransient
	private static final long serialVersionUID = 338123797985557221L;

	private String name;
	private String identifier;
	private String version;
	/**
	 * Boxed Integer sizes can be null, and JAXB leaves a null field out of the XML rather than
	 * writing zero.
	 */
	private Integer appSize;
	private Integer dataSize;

	public WsInstalledSoftware() {
	}

	/**
	 * org must not be null; the five values are copied exactly as returned.
	 */
	public WsInstalledSoftware(InstalledApp org) {
		name = org.getName();
		identifier = org.getIdentifier();
		version = org.getVersion();
		appSize = org.getAppSize();
		dataSize = org.getDataSize();
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the identifier
	 */
	public String getIdentifier() {
		return identifier;
	}

	/**
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @return the appSize
	 */
	public Integer getAppSize() {
		return appSize;
	}

	/**
	 * @return the dataSize
	 */
	public Integer getDataSize() {
		return dataSize;
	}

}
