/*
 * Carries the core, GUI and web-service version strings as one value; the fields are set only
 * through the constructor and exposed only by getters.
 */
package com.tornebex.smartman.ws.entities;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public class WsVersionInfo implements Serializable{
	
	@XmlTransient
	private static final long serialVersionUID = 1116604043521635829L;
	private String coreVersion;
	private String guiVersion;
	private String wsVersion;
	
	/**
	 * Needed by JAXB to create the object before it fills the fields when unmarshalling.
	 */
	public WsVersionInfo(){	
	}
	
	public WsVersionInfo(String coreVersion,String guiVersion,String wsVersion){
		this.coreVersion=coreVersion;
		this.guiVersion=guiVersion;
		this.wsVersion=wsVersion;
	}

	public String getCoreVersion() {
		return coreVersion;
	}

	public String getGuiVersion() {
		return guiVersion;
	}

	public String getWsVersion() {
		return wsVersion;
	}
	
}
