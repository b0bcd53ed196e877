/*
 * Carries one entry linked to a compliance violation by the violation's integer id, recording who
 * created it, a free-text type and info, insert and update timestamps and a tan number. The fields
 * are independent and are reached only through getter and setter pairs that implement the DTO
 * interface. None of these methods checks its input, so any field may be null. The one-argument
 * constructor fills in only the violation id, and toString lists all eight fields in declaration
 * order.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.ComplianceViolationHistoryDTO;

import java.util.Date;

/**
 * A history entry of a compliance violation.
 */
public class ComplianceViolationHistory implements ComplianceViolationHistoryDTO {

	private static final long serialVersionUID = 466036909784463792L;

	// Fields

	private Integer id;
	private Integer complianceViolationId;
	private String createdBy;
	/**
	 * Type is a plain String and is stored exactly as given; nothing in this class limits it to a
	 * fixed set of values.
	 */
	private String type;
	private String info;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public ComplianceViolationHistory() {
	}

	/** minimal constructor */
	public ComplianceViolationHistory(Integer complianceViolationId) {
		// Leaves id, createdBy, type, info, both dates and tan null, so each of them must be set
		// through its own setter.
		this.complianceViolationId = complianceViolationId;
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
	public Integer getComplianceViolationId() {
		return this.complianceViolationId;
	}

	@Override
	public void setComplianceViolationId(Integer complianceViolationId) {
		this.complianceViolationId = complianceViolationId;
	}

	@Override
	public String getCreatedBy() {
		return this.createdBy;
	}

	@Override
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	@Override
	public String getType() {
		return this.type;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String getInfo() {
		return this.info;
	}

	@Override
	public void setInfo(String info) {
		this.info = info;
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
		// Each getter result passes through StringBuffer.append, which writes null as the text
		// null, so an entry with unset fields still prints without error.
		StringBuffer buff = new StringBuffer();
		buff.append("Id:").append(getId());
		buff.append(", ComplianceViolationId:").append(getComplianceViolationId());
		buff.append(", CreatedBy:").append(getCreatedBy());
		buff.append(", Type:").append(getType());
		buff.append(", Info:").append(getInfo());
		buff.append(", InsertDate:").append(getInsertDate());
		buff.append(", UpdateDate:").append(getUpdateDate());
		buff.append(", Tan:").append(getTan());
		return buff.toString();
	}

}
