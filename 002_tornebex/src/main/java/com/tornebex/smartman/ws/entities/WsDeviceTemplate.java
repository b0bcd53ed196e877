/*
 * Refers to a device template for the web service: the constructor exposes id, name and operating
 * system for output, while toBoDeviceTemplate only resolves an existing template by id. Name and
 * operatingSystem in a request are not applied, and a null id is rejected, so this type can
 * reference templates but not create or edit them.
 */
package com.tornebex.smartman.ws.entities;

import com.tornebex.smartman.data.bo.DeviceTemplate;
import com.tornebex.smartman.data.bo.DeviceTemplateBO;
import com.tornebex.smartman.ws.WsToBoConversionException;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public class WsDeviceTemplate implements Serializable {

	@XmlTransient
	private static final long serialVersionUID = 2215555556237393336L;
	
	private Integer id;
	private String name;
	private WsOperatingSystem operatingSystem;
	
	public WsDeviceTemplate() {
	}

	public WsDeviceTemplate(DeviceTemplate org) {
		this.id = org.getId();
		this.name = org.getName();
		this.operatingSystem = new WsOperatingSystem(org.getOs());
	}
	
	public DeviceTemplate toBoDeviceTemplate() throws WsToBoConversionException {
		if(this.id == null)
		{
			// A null id always ends here; no DeviceTemplateBO is created.
			throw new WsToBoConversionException("device templates cannot be created via Webservice");
		}
		else {
			try {
				DeviceTemplateBO bo = new DeviceTemplateBO();
				// Returns the stored template exactly as loaded, with no request fields applied.
				return bo.getDetailed(this.id);
			} catch (Exception e) {
				// Any lookup failure is wrapped with its cause kept.
				throw new WsToBoConversionException("could not convert WsDeviceTemplate to DeviceTemplate", e);
			}
		}
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public WsOperatingSystem getOperatingSystem() {
		return operatingSystem;
	}
}
