/*
 * Holds a record that links an action key and a value to a compliance criterion by the criterion's
 * integer id, with insert and update timestamps and a tan number. Each property is a plain field
 * behind a getter and setter pair that implement the DTO interface. No setter validates its input,
 * so any field may hold null and the getters return it as stored. Callers either use the
 * no-argument constructor and then the setters, or the one-argument constructor when only the
 * criterion id is known.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.ComplianceViolationActionDTO;

import java.util.Date;

/**
 * An action taken when a compliance criterion is violated.
 */
public class ComplianceViolationAction implements ComplianceViolationActionDTO {

	private static final long serialVersionUID = 195696354111530545L;

	// Fields

	private Integer id;
	private Integer complianceCriteriaId;
	private String actionKey;
	private String value;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public ComplianceViolationAction() {
	}

	/** minimal constructor */
	public ComplianceViolationAction(Integer complianceCriteriaId) {
		// Only the criterion id is set here; id, actionKey, value, both dates and tan stay null
		// until their setters run.
		this.complianceCriteriaId = complianceCriteriaId;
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
	public Integer getComplianceCriteriaId() {
		return this.complianceCriteriaId;
	}

	@Override
	public void setComplianceCriteriaId(Integer complianceCriteriaId) {
		this.complianceCriteriaId = complianceCriteriaId;
	}

	@Override
	public String getActionKey() {
		return this.actionKey;
	}

	@Override
	public void setActionKey(String actionKey) {
		this.actionKey = actionKey;
	}

	@Override
	public String getValue() {
		return this.value;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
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
		// StringBuffer.append writes a null field as the text null rather than failing, so a fresh
		// new ComplianceViolationAction(7) prints Id:null, ComplianceCriteriaId:7, ActionKey:null
		// and so on through Tan:null.
		StringBuffer buff = new StringBuffer();
		buff.append("Id:").append(getId());
		buff.append(", ComplianceCriteriaId:").append(getComplianceCriteriaId());
		buff.append(", ActionKey:").append(getActionKey());
		buff.append(", Value:").append(getValue());
		buff.append(", InsertDate:").append(getInsertDate());
		buff.append(", UpdateDate:").append(getUpdateDate());
		buff.append(", Tan:").append(getTan());
		return buff.toString();
	}

}
