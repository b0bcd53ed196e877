/*
 * Describes one app found on a device, tied to a customer id and a device id. It records the app's
 * identifier, name, version, platform, app and data sizes, management flags and status, plus the
 * set of InstalledAppProcess entries under it. The scalar accessors pass values straight through
 * to the fields. The process set is kept by reference, so getProcesses returns exactly the
 * collection last given to setProcesses, or null if none was given. toString covers every field
 * except the process set.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.InstalledAppDTO;

import java.util.Date;
import java.util.Set;

/**
 * An app installed on a device, with the processes it runs.
 */
public class InstalledApp implements InstalledAppDTO {

	private static final long serialVersionUID = 8522259304457302156L;

	// Fields

	private Integer id;
	private Integer customerId;
	private Integer deviceId;
	private String identifier;
	private String name;
	private String version;
	private String platform;
	/**
	 * Both sizes are Integer, so each may be null and is bounded by Integer.MAX_VALUE.
	 */
	private Integer appSize;
	private Integer dataSize;
	/**
	 * Held as a single Integer; this class neither reads nor combines its bits.
	 */
	private Integer managementFlags;
	private String status;
	/**
	 * Shared with callers, so adding or removing elements through the returned set changes this
	 * app's processes directly.
	 */
	private Set<InstalledAppProcess> processes;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public InstalledApp() {
	}

	// Property accessors

	@Override
	public Integer getId() {
		return this.id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
	}

	@Override
	public Integer getCustomerId() {
		return this.customerId;
	}

	@Override
	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	@Override
	public Integer getDeviceId() {
		return this.deviceId;
	}

	@Override
	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	@Override
	public String getIdentifier() {
		return this.identifier;
	}

	@Override
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getVersion() {
		return this.version;
	}

	@Override
	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public String getPlatform() {
		return this.platform;
	}

	@Override
	public void setPlatform(String platform) {
		this.platform = platform;
	}

	@Override
	public Integer getAppSize() {
		return this.appSize;
	}

	@Override
	public void setAppSize(Integer appSize) {
		this.appSize = appSize;
	}

	@Override
	public Integer getDataSize() {
		return this.dataSize;
	}

	@Override
	public void setDataSize(Integer dataSize) {
		this.dataSize = dataSize;
	}

	@Override
	public Integer getManagementFlags() {
		return this.managementFlags;
	}

	@Override
	public void setManagementFlags(Integer managementFlags) {
		this.managementFlags = managementFlags;
	}

	@Override
	public String getStatus() {
		return this.status;
	}

	@Override
	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public Set<InstalledAppProcess> getProcesses() {
		return this.processes;
	}

	/**
	 * The raw Set parameter makes the assignment unchecked, so element types are not verified
	 * here. A set holding other types fails only where its elements are read as
	 * InstalledAppProcess.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setProcesses(Set processes) {
		this.processes = processes;
	}

	@Override
	public Date getInsertDate() {
		return this.insertDate;
	}

	@Override
	public void setInsertDate(Date insertDate) {
		this.insertDate = insertDate;
	}

	@Override
	public Date getUpdateDate() {
		return this.updateDate;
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

	@Override
	public String toString() {
		// The process set is not appended, so toString never iterates it and works even when it is
		// null.
		StringBuffer buff = new StringBuffer();
		buff.append("Id:").append(getId());
		buff.append(", CustomerId:").append(getCustomerId());
		buff.append(", DeviceId:").append(getDeviceId());
		buff.append(", Identifier:").append(getIdentifier());
		buff.append(", Name:").append(getName());
		buff.append(", Version:").append(getVersion());
		buff.append(", Platform:").append(getPlatform());
		buff.append(", AppSize:").append(getAppSize());
		buff.append(", DataSize:").append(getDataSize());
		buff.append(", ManagementFlags:").append(getManagementFlags());
		buff.append(", Status:").append(getStatus());
		buff.append(", InsertDate:").append(getInsertDate());
		buff.append(", UpdateDate:").append(getUpdateDate());
		buff.append(", Tan:").append(getTan());
		return buff.toString();
	}

}
