/*
 * Web service view of an operating system, built from an Os business object. It converts back only
 * by looking up an existing Os by id through OsBO for a customer, so operating systems cannot be
 * created this way.
 */
package com.tornebex.smartman.ws.entities;

import com.tornebex.smartman.data.bo.Os;
import com.tornebex.smartman.data.bo.OsBO;
import com.tornebex.smartman.ws.WsToBoConversionException;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public class WsOperatingSystem implements Serializable {

	@XmlTransient
	private static final long serialVersionUID = 6327520628772793446L;

	private Integer id;
	private String name;
	private String version;
	private WsOperatingSystemPlatform platform;
	
	public WsOperatingSystem() {
	}

	public WsOperatingSystem(Os org) {
		id = org.getId();
		name = org.getName();
		version = org.getVersion();
		// Enum.valueOf needs an exact, case-sensitive match: "iphone" maps, "iPhone" throws
		// IllegalArgumentException, and a null platform throws NullPointerException.
		platform = WsOperatingSystemPlatform.valueOf(org.getPlatform());
	}

	/**
	 * Only id is used; the name, version and platform sent by the client are ignored, and any
	 * lookup failure is wrapped.
	 */
	public Os toBoOS(Integer customerId) throws WsToBoConversionException {
		if (id == null)
			throw new WsToBoConversionException("operating systems cannot be created via Webservice");
		try {
			OsBO bo = new OsBO();
			bo.setCustomerId(customerId);
			return bo.getDetailed(id);
		} catch (Exception e) {
			throw new WsToBoConversionException("could not convert WsOperatingSystem to OS", e);
		}
	}		

	/**
	 * @return the id
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @return the platform
	 */
	public WsOperatingSystemPlatform getPlatform() {
		return platform;
	}

}
