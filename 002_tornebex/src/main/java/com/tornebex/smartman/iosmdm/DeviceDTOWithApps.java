/*
 * Wraps an existing DeviceDTO and adds a set of installed apps to it. Every DeviceDTO getter and
 * setter simply forwards to the wrapped object, so this class holds no device data of its own.
 * Only installedApps lives in the wrapper, and getOrg hands the wrapped object back.
 */
package com.tornebex.smartman.iosmdm;

import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.DeviceGroupDTO;
import com.tornebex.smartman.data.dao.DevicePropertyDTO;
import com.tornebex.smartman.data.dao.InstalledAppDTO;
import com.tornebex.smartman.data.dao.OsDTO;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

public class DeviceDTOWithApps implements DeviceDTO, Serializable {

	private static final long serialVersionUID = -7214197252514102455L;

	/**
	 * Wrapped device that every interface method reads or writes through; if the constructor is
	 * given null, each forwarded call throws NullPointerException.
	 */
	private DeviceDTO org;
	/**
	 * Held only in the wrapper and never passed on to org; it stays null until setInstalledApps is
	 * called.
	 */
	private Set<InstalledAppDTO> installedApps;
	
	public DeviceDTOWithApps (DeviceDTO org) {
		this.org = org;
	}
	
	public Set<InstalledAppDTO> getInstalledApps() {
		return installedApps;
	}

	public void setInstalledApps(Set<InstalledAppDTO> installedApps) {
		this.installedApps = installedApps;
	}

	public Integer getId() {
		return org.getId();
	}

	public Integer getCustomerId() {
		return org.getCustomerId();
	}

	public void setCustomerId(Integer customerId) {
		org.setCustomerId(customerId);
	}

	public void setId(Integer id) {
		org.setId(id);
	}

	public String getName() {
		return org.getName();
	}

	public void setName(String name) {
		org.setName(name);
	}

	public Date getInsertDate() {
		return org.getInsertDate();
	}

	public String getDescription() {
		return org.getDescription();
	}

	public void setDescription(String description) {
		org.setDescription(description);
	}

	public void setInsertDate(Date insertDate) {
		org.setInsertDate(insertDate);
	}

	public OsDTO getOsDTO() {
		return org.getOsDTO();
	}

	public void setOsDTO(OsDTO os) {
		org.setOsDTO(os);
	}

	public Date getLastSyncDate() {
		return org.getLastSyncDate();
	}

	public Date getUpdateDate() {
		return org.getUpdateDate();
	}

	public void setLastSyncDate(Date lastSyncDate) {
		org.setLastSyncDate(lastSyncDate);
	}

	public Date getPhonebookDate() {
		return org.getPhonebookDate();
	}

	public void setUpdateDate(Date updateDate) {
		org.setUpdateDate(updateDate);
	}

	public void setPhonebookDate(Date phonebookDate) {
		org.setPhonebookDate(phonebookDate);
	}

	public Boolean getManaged() {
		return org.getManaged();
	}

	public void setManaged(Boolean managed) {
		org.setManaged(managed);
	}

	public Integer getTan() {
		return org.getTan();
	}
	
	public Boolean getCompliant() {
		return org.getCompliant();
	}

	public void setCompliant(Boolean compliant) {
		org.setCompliant(compliant);
	}
	
	public void setTan(Integer tan) {
		org.setTan(tan);
	}

	public <T extends DevicePropertyDTO> Set<T> getDeviceProperties() {
		return org.getDeviceProperties();
	}

	/**
	 * The raw Set is passed on unchanged, so its element type is not checked here.
	 */
	public void setDeviceProperties(Set properties) {
		org.setDeviceProperties(properties);
	}

	public Set getDeviceInformation() {	    
		return org.getDeviceInformation();
	}
	
	public void setDeviceInformation(Set properties) {	  
		org.setDeviceInformation(properties);
	}

	public <T extends DeviceGroupDTO> Set<T> getGroup() {
		return org.getGroup();
	}
	
	public void setGroup(Set group) {
		org.setGroup(group);
	}

	public Set getInstalledCertificates() {
		return org.getInstalledCertificates();
	}

	public void setInstalledCertificates(Set installedCertificates) {
		org.setInstalledCertificates(installedCertificates);
	}

	public Set getInstalledProfiles() {
		return org.getInstalledProfiles();
	}

	public void setInstalledProfiles(Set installedProfiles) {
		org.setInstalledProfiles(installedProfiles);
	}

	/**
	 * Returns the very instance given to the constructor, so it already shows every change made
	 * through this wrapper's setters.
	 */
	public DeviceDTO getOrg() {
		return org;
	}
	
	/**
	 * Delegates to the wrapped object, so the text leaves out installedApps.
	 */
	public String toString() {
		return org.toString ();
	}
}
