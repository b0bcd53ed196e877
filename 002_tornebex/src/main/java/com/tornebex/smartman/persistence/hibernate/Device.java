/*
 * Carries one customer's device record behind DeviceDTO: name, description, operating system, sync
 * and phonebook dates, managed and compliant flags, timestamps, a tan and five sets of related
 * rows. The operating system is held as the concrete Os type. getOsDTO and setOsDTO convert
 * between it and OsDTO, while the package-private getOs and setOs expose the concrete type within
 * this package. The setters for the sets take raw Set values and store them unchecked, so element
 * types are not checked when a set is assigned.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.OsDTO;

import java.util.Date;
import java.util.Set;

public class Device implements DeviceDTO {

	private static final long serialVersionUID = 1594419208442372313L;

	private Integer id;
	private Integer customerId;
	private String name;
	private String description;
	private Os os;
	private Date lastSyncDate;
	private Date phonebookDate;
	/**
	 * Both flags start as false rather than null, so a newly built device reads as unmanaged and
	 * non-compliant until set. setManaged and setCompliant can still store null.
	 */
	private Boolean managed = false;
	private Boolean compliant = false;
	/**
	 * All five collections start null; nothing here creates empty sets, so callers must check for
	 * null before iterating.
	 */
	private Set<DeviceProperty> deviceProperties;
	private Set<DeviceInformation> deviceInformation;
	private Set<InstalledCertificate> installedCertificates;
	private Set<InstalledProfile> installedProfiles;
	private Set<DeviceGroup> group;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;
	
	/** default constructor */
	public Device() {
	}

	public Device(Integer deviceId) {
		this.id = deviceId;
	}

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
	}

	@Override
	public Integer getCustomerId() {
		return customerId;
	}

	@Override
	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Package-private, so callers outside this package go through the OsDTO accessors instead.
	 */
	Os getOs() {
		return os;
	}

	void setOs(Os os) {
		this.os = os;
	}

	@Override
	public OsDTO getOsDTO() {
		return getOs();
	}

	@Override
	public void setOsDTO(OsDTO os) {
		// The cast accepts only Os instances. Any other OsDTO implementation throws
		// ClassCastException, while null passes through and clears the os.
		setOs((Os) os);
	}

	@Override
	public Date getLastSyncDate() {
		return lastSyncDate;
	}

	@Override
	public void setLastSyncDate(Date lastSyncDate) {
		this.lastSyncDate = lastSyncDate;
	}

	@Override
	public Date getPhonebookDate() {
		return phonebookDate;
	}

	@Override
	public void setPhonebookDate(Date phonebookDate) {
		this.phonebookDate = phonebookDate;
	}

	@Override
	public Boolean getManaged() {
		return managed;
	}

	@Override
	public void setManaged(Boolean managed) {
		this.managed = managed;
	}

	@Override
	public Boolean getCompliant() {
		return compliant;
	}

	@Override
	public void setCompliant(Boolean compliant) {
		this.compliant = compliant;
	}

	@Override
	public Date getInsertDate() {
		return insertDate;
	}

	@Override
	public void setInsertDate(Date insertDate) {
		this.insertDate = insertDate;
	}

	@Override
	public Date getUpdateDate() {
		return updateDate;
	}

	@Override
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	@Override
	public Integer getTan() {
		return this.tan;
	}

	@Override
	public void setTan(Integer tan) {
		this.tan = tan;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Set<DeviceProperty> getDeviceProperties() {
		return this.deviceProperties;
	}

	/**
	 * The raw parameter lets callers pass any Set; its elements are only checked when they are
	 * later read back as DeviceProperty.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setDeviceProperties(Set properties) {
		this.deviceProperties = properties;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Set<DeviceInformation> getDeviceInformation() {
		return this.deviceInformation;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setDeviceInformation(Set properties) {
		this.deviceInformation = properties;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Set<InstalledCertificate> getInstalledCertificates() {
		return this.installedCertificates;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setInstalledCertificates(Set installedCertificates) {
		this.installedCertificates = installedCertificates;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Set<InstalledProfile> getInstalledProfiles() {
		return this.installedProfiles;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setInstalledProfiles(Set installedProfiles) {
		this.installedProfiles = installedProfiles;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Set<DeviceGroup> getGroup() {
		return this.group;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setGroup(Set group) {
		this.group = group;
	}

	@Override
	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append("Id:").append(getId());
		buff.append(", CustomerId:").append(getCustomerId());
		buff.append(", Name:").append(getName());
		// Prints the operating system name, or an empty string when no os is set, so getName is
		// never called on null.
		buff.append(", Os:").append((getOs() != null) ? getOs().getName() : "");
		// Dates, description, the tan and the related sets are left out, so building this string
		// never touches the collections.
		buff.append(", Managed:").append(getManaged());
		buff.append(", Compliant:").append(getCompliant());
		return buff.toString();
	}
}
