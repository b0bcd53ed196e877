/*
 * A mutable bean whose getters and setters store and return each value as given, including the Set
 * of violation actions, which is kept as the caller's own reference rather than copied. The
 * minimal constructor fills only complianceCriteriaSetId, leaving id, platform, key, value,
 * actions, both dates and tan null.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.ComplianceCriteriaDTO;

import java.util.Date;
import java.util.Set;

/**
 * A criterion of a compliance criteria set, with the actions taken on its violation.
 */
public class ComplianceCriteria implements ComplianceCriteriaDTO {

	/**
	 * Fixed serial version; a change makes instances serialized under the old value unreadable.
	 */
	private static final long serialVersionUID = 8371725168236243797L;

	// Fields

	private Integer id;
	private Integer complianceCriteriaSetId;
	/**
	 * A free String; nothing here checks it against the per-platform Boolean flags of
	 * ComplianceCriteriaSet.
	 */
	private String platform;
	/**
	 * criteriaKey and value are two independent Strings; no pairing or format between them is
	 * checked here.
	 */
	private String criteriaKey;
	private String value;
	private Set<ComplianceViolationAction> actions;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public ComplianceCriteria() {
	}

	/** minimal constructor */
	public ComplianceCriteria(Integer complianceCriteriaSetId) {
		this.complianceCriteriaSetId = complianceCriteriaSetId;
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
	public Integer getComplianceCriteriaSetId() {
		return this.complianceCriteriaSetId;
	}

	@Override
	public void setComplianceCriteriaSetId(Integer complianceCriteriaSetId) {
		this.complianceCriteriaSetId = complianceCriteriaSetId;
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
	public String getCriteriaKey() {
		return this.criteriaKey;
	}

	@Override
	public void setCriteriaKey(String criteriaKey) {
		this.criteriaKey = criteriaKey;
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
	public Set<ComplianceViolationAction> getActions() {
		return this.actions;
	}

	/**
	 * Takes a raw Set and assigns it to the typed field without checking its elements; each is
	 * cast to ComplianceViolationAction only where read through the typed getter.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setActions(Set actions) {
		this.actions = actions;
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
		// Leaves out the actions set; only the scalar fields appear, and a null one prints as
		// null.
		StringBuffer buff = new StringBuffer();
		buff.append("Id:").append(getId());
		buff.append(", ComplianceCriteriaSetId:").append(getComplianceCriteriaSetId());
		buff.append(", Platform:").append(getPlatform());
		buff.append(", CriteriaKey:").append(getCriteriaKey());
		buff.append(", Value:").append(getValue());
		buff.append(", InsertDate:").append(getInsertDate());
		buff.append(", UpdateDate:").append(getUpdateDate());
		buff.append(", Tan:").append(getTan());
		return buff.toString();
	}

}
