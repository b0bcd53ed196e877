/*
 * Holds a flattened snapshot of a transition: the same scheduling, package, status and audit
 * fields as Transition, but with device and device group kept as plain Integer ids and with an
 * added transitionId pointing back to the source record. It has no download codes and no object
 * references, so each field is set and read through the TransitionHistoryDTO accessors without
 * casts or checks. toString lists every field in a fixed order and prints null for any unset one.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.TransitionHistoryDTO;

import java.util.Date;

/**
 * TransitionHistory entity. 
 */

public class TransitionHistory  implements TransitionHistoryDTO {

	 /**
	  * Pins the serialization version identifier instead of letting Java derive one from the class
	  * shape.
	  */
	 private static final long serialVersionUID = -7552489154098120308L;
	    private Integer id;
	    /**
	     * Only the number is stored; nothing in this class loads or verifies the referenced
	     * transition.
	     */
	    private Integer transitionId;
	    private Integer customerId;
	    /**
	     * Stored as an id rather than a Device reference, so reading it needs no loaded device and
	     * toString can print it directly.
	     */
	    private Integer deviceId;
	    private Integer rcsobjectId;
	    /**
	     * Same as deviceId: a bare group id in place of the DeviceGroup object that Transition
	     * holds.
	     */
	    private Integer deviceGroupId;
	    private Boolean enforce;
	    private Date scheduledDate;
	    private Date executionDate;
	    private String packageName;
	    private String createdBy;
	    private Short status;
	    private Short errorCode;
	    private Date insertDate;
	    private Date updateDate;
	    private Integer tan;

	    // Constructors

	    /** default constructor */
	    public TransitionHistory() {
	    }

	    /** constructor with attribute */
	    public TransitionHistory(Integer id) {
	        // Only the id is set; every other field stays null until its setter is called.
	        this.id = id;
	    }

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
	    public Integer getTransitionId() {
	        return transitionId;
	    }

	    /**
	     * @param transitionId Integer
	     */
	    @Override
	    public void setTransitionId(Integer transitionId) {
	        this.transitionId = transitionId;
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

	    /**
	     * @return Integer
	     */
	    @Override
	    public Integer getDeviceId() {
	        return this.deviceId;
	    }

	    /**
	    * @param deviceId Integer
	     */
	    @Override
	    public void setDeviceId(Integer deviceId) {
	        // Accepts any Integer, null included, without checking that a device with this id
	        // exists.
	        this.deviceId = deviceId;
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

	    /**
	     * @return Integer
	     */
	    @Override
	    public Integer getDeviceGroupId() {
	        return this.deviceGroupId;
	    }

	    /**
	     * @param deviceGroupId Integer
	     */
	    @Override
	    public void setDeviceGroupId(Integer deviceGroupId) {
	        this.deviceGroupId = deviceGroupId;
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
	     * @return Date
	     */
	    @Override
	    public Date getExecutionDate() {
	        return this.executionDate;
	    }

	    /**
	     * @param scheduledDate Date
	     */
	    @Override
	    public void setScheduledDate(Date scheduledDate) {
	        // Dates are kept by reference, so mutating the passed Date later also changes the
	        // stored scheduled date; the same holds for the other Date setters.
	        this.scheduledDate = scheduledDate;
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
	        // Stores the status code as given; no range or allowed-value check is made.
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
	        // This class never sets insertDate or updateDate itself, so they stay null until their
	        // setters are called.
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
	 * Builds the summary by plain concatenation, so unset fields appear as null, e.g. new
	 * TransitionHistory(7) yields Id:7, TransitionId:null, and so on up to Tan:null.
	 */
	@Override
	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append("Id:" + this.getId());
		buff.append(", TransitionId:" + this.getTransitionId());
		buff.append(", CustomerId:" + this.getCustomerId());
		buff.append(", DeviceId:" + this.getDeviceId());
		// The group id is printed under the label DeviceGroup, not DeviceGroupId, so readers see a
		// number here where Transition's output shows a name.
		buff.append(", DeviceGroup:" + this.getDeviceGroupId());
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
