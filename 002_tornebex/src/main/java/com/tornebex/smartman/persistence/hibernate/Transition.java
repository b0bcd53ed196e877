/*
 * Holds one transition record as a mutable bean that is used both through the TransitionDTO
 * interface and through concrete Device and DeviceGroup accessors. The DTO-typed setters and the
 * concrete setters write the same two fields, so a value set one way is read back the other way.
 * No setter validates or copies its argument. toString builds a one-line summary from the getters
 * and leaves out the download codes.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.DeviceGroupDTO;
import com.tornebex.smartman.data.dao.TransitionDTO;

import java.util.Date;
import java.util.Set;

/**
 * Transition entity. 
 */

public class Transition  implements TransitionDTO {

	/**
	 * Pins the serialization version identifier used if instances are serialized, instead of
	 * letting Java derive one from the class shape.
	 */
	private static final long serialVersionUID = -2649430947174519859L;
	private Integer id;
	private Integer customerId;
	/**
	 * Stored as the concrete Device type even though the DTO accessors expose it as DeviceDTO;
	 * both accessor pairs read and write this one field.
	 */
	private Device device;
	private Integer rcsobjectId;
	private DeviceGroup deviceGroup;
	private Boolean enforce;
	private Date scheduledDate;
	private Date executionDate;
	private String packageName;
	private String createdBy;
	private Short status;
	private Short errorCode;
	/**
	 * Handed out and replaced by reference: getDownloadCodes returns this same set, so a caller
	 * that modifies it changes the entity's contents.
	 */
	private Set<DownloadCode> downloadCodes;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public Transition() {
	}

	/** constructor with attribute */
	public Transition(Integer id) {
	
		this.id = id;
	}

	
	//Get- & Setter

	/**
	 * @return Integer
	 */
	@Override
	public Integer getId() {
		return this.id;
	}
	
	/**
	 * @param id Integer
	 */
	@Override
	public void setId(Integer id) {
		this.id = id;
	}
	
	/**
	 * @return Integer
	 */
	@Override
	public Integer getCustomerId() {
		return customerId;
	}

	/**
	 * @param customerId Integer
	 */
	@Override
	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}
	
	@Override
	public DeviceDTO getDeviceDTO() {
		return this.device;
	}

	@Override
	public void setDeviceDTO(DeviceDTO device) {
		// The cast requires a Device instance: any other DeviceDTO implementation throws
		// ClassCastException, while null passes the cast and clears the device.
		this.device = (Device) device;
	}

	/**
	 * @return Device
	 */
	public Device getDevice() {
		return this.device;
	}

	/**
	 * @param device
	 */
	public void setDevice(Device device) {
		this.device = device;
	}

	/**
	 * @return Integer
	 */
	@Override
	public Integer getRcsobjectId() {
		return rcsobjectId;
	}

	/**
	 * @param rcsobjectId Integer
	 */
	@Override
	public void setRcsobjectId(Integer rcsobjectId) {
		this.rcsobjectId = rcsobjectId;
	}
	
	@Override
	public DeviceGroupDTO getDeviceGroupDTO() {
		return this.deviceGroup;
	}

	@Override
	public void setDeviceGroupDTO(DeviceGroupDTO deviceGroup) {
		// Same rule as setDeviceDTO: only a DeviceGroup instance or null is accepted, and any
		// other DeviceGroupDTO fails with ClassCastException.
		this.deviceGroup = (DeviceGroup) deviceGroup;
	}

	/**
	 * @return DeviceGroup
	 */
	public DeviceGroup getDeviceGroup() {
		return this.deviceGroup;
	}
	
	/**
	 * @param deviceGroup DeviceGroup
	 */
	public void setDeviceGroup(DeviceGroup deviceGroup) {
		this.deviceGroup = deviceGroup;
	}

	/**
	 * @return Boolean
	 */
	@Override
	public Boolean getEnforce() {
		return this.enforce;
	}

	/**
	 * @param enforce Boolean
	 */
	@Override
	public void setEnforce(Boolean enforce) {
		this.enforce = enforce;
	}

	/**
	 * @return Date
	 */
	@Override
	public Date getScheduledDate() {
		return this.scheduledDate;
	}

	/**
	 * @param scheduledDate Date
	 */
	@Override
	public void setScheduledDate(Date scheduledDate) {
		// The Date is kept by reference, so later changes to the caller's Date object also change
		// this entity's scheduled date.
		this.scheduledDate = scheduledDate;
	}
	
	/**
	 * @return Date
	 */
	@Override
	public Date getExecutionDate() {
		return this.executionDate;
	}
	
	/**
	 * @param executionDate Date
	 */
	@Override
	public void setExecutionDate(Date executionDate) {
		this.executionDate = executionDate;
	}
	
	/**
	 * @return String
	 */
	@Override
	public String getPackageName() {
		return this.packageName;
	}

	/**
	 * @param packageName String
	 */
	@Override
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * @return String
	 */
	@Override
	public String getCreatedBy() {
		return this.createdBy;
	}

	/**
	 * @param createdBy String
	 */
	@Override
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	/**
	 * @return Short
	 */
	@Override
	public Short getStatus() {
		return this.status;
	}

	/**
	 * @param status Short
	 */
	@Override
	public void setStatus(Short status) {
		this.status = status;
	}

	/**
	 * @return Short
	 */
	@Override
	public Short getErrorCode() {
		return this.errorCode;
	}

	/**
	 * @param errorCode Short
	 */
	@Override
	public void setErrorCode(Short errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * @return Date
	 */
	@Override
	public Date getInsertDate() {
		return this.insertDate;
	}

	/**
	 * @param insertDate Date
	 */
	@Override
	public void setInsertDate(Date insertDate) {
		this.insertDate = insertDate;
	}

	/**
	 * @return Date
	 */
	@Override
	public Date getUpdateDate() {
		return this.updateDate;
	}

	/**
	 * @param updateDate Date
	 */
	@Override
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	/**
	 * @return Integer
	 */
	@Override
	public Integer getTan() {
		return this.tan;
	}

	/**
	 * @param tan Integer
	 */
	@Override
	public void setTan(Integer tan) {
		this.tan = tan;
	}

	/**
	 * @return Set
	 */
	@Override
	public Set<DownloadCode> getDownloadCodes() {
		return downloadCodes;
	}

	/**
	 * @param downloadCodes Set
	 */
	@Override
	public void setDownloadCodes(Set downloadCodes) {
		// The parameter is a raw Set, so the compiler does not check its elements; callers must
		// pass only DownloadCode instances for getDownloadCodes to be read as typed.
		this.downloadCodes = downloadCodes;
	}
	
	@Override
	public String toString() {
		StringBuffer buff = new StringBuffer();
		// Fields are concatenated in a fixed order and null values print as the text null, e.g.
		// new Transition(5) starts Id:5, CustomerId:null.
		buff.append("Id:" + this.getId());
		buff.append(", CustomerId:" + this.getCustomerId());
		// Device and DeviceGroup print their getName() result, or an empty string when unset, so a
		// transition with no device shows Device:, DeviceGroup: instead of failing on a null
		// reference.
		buff.append(", Device:" + (this.getDevice() != null ? this.getDevice().getName() : ""));
		buff.append(", DeviceGroup:" + (this.getDeviceGroup() != null ? this.getDeviceGroup().getName() : ""));
		buff.append(", RcsObjectId:" + this.getRcsobjectId());
		buff.append(", PackageName:" + this.getPackageName());
		buff.append(", CreatedBy:" + this.getCreatedBy());
		buff.append(", Enforce:" + this.getEnforce());
		buff.append(", ScheduledDate:" + this.getScheduledDate());
		buff.append(", ExecutionDate:" + this.getExecutionDate());
		buff.append(", Status:" + this.getStatus());
		buff.append(", ErrorCode:" + this.getErrorCode());
		buff.append(", InsertDate:" + this.getInsertDate());
		buff.append(", UpdateDate:" + this.getUpdateDate());
		buff.append(", Tan:" + this.getTan());
		return buff.toString();
	}
}
