/*
 * Read-only web-service view of a transition. The constructor copies id, package name, both dates
 * and status from the business object and wraps its device in a WsDevice. Conversion back to a
 * business object is not supported.
 */
package com.tornebex.smartman.ws.entities;

import com.tornebex.smartman.data.bo.Transition;
import com.tornebex.smartman.ws.WsToBoConversionException;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public class WsTransition implements Serializable{
	
	@XmlTransient
	private static final long serialVersionUID = 340667261974410196L;
	private Integer id;
	private WsDevice device;
	private String packageName;
	private Date scheduledDate;
	private Date executionDate;
	private Integer status;
	
	@SuppressWarnings("unused")
	public WsTransition(){}
	
	public WsTransition(Transition org){
		this.id=org.getId();
		// The device is converted when the transition is built, so each transition carries its own
		// WsDevice.
		this.device=new WsDevice(org.getDevice());
		this.packageName=org.getPackageName();
		this.scheduledDate=org.getScheduledDate();
		this.executionDate=org.getExecutionDate();
		this.status=org.getStatus();
	}
	
	/**
	 * Always throws WsToBoConversionException, so a submitted transition can never be turned into
	 * a business object.
	 */
	public Transition toBoTransition() throws WsToBoConversionException{
		throw new WsToBoConversionException("could not convert WsTransition to Transition");
	}

	public Integer getId() {
		return id;
	}

	public WsDevice getDevice() {
		return device;
	}

	public String getPackageName() {
		return packageName;
	}

	public Date getScheduledDate() {
		return scheduledDate;
	}

	public Date getExecutionDate() {
		return executionDate;
	}

	public Integer getStatus() {
		return status;
	}

}
