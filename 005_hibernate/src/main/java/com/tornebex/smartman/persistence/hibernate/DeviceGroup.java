/*
 * A mutable entity that holds one device group's customer id, name, description, auto-enrollment
 * settings, two compliance criteria sets, insert and update dates and a tan value, and exposes
 * them through the DeviceGroupDTO interface. Each compliance set has two pairs of accessors: the
 * DTO-typed pair that the interface requires and a pair typed to the concrete
 * ComplianceCriteriaSet. Both pairs read and write the same field, so a value set through one pair
 * is returned by the other. toString joins every field into one line.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.ComplianceCriteriaSetDTO;
import com.tornebex.smartman.data.dao.DeviceGroupDTO;

import java.util.Date;

public class DeviceGroup implements DeviceGroupDTO {

	/** The serialVersionUID. */
	private static final long	serialVersionUID	= 4769856562162153887L;

	private Integer				id;
	private Integer				customerId;
	private String				name;
	private String				description;
	/**
	 * Boolean wrapper, so null marks an unset value, which is distinct from false.
	 */
	private Boolean				autoEnrollmentEnabled;
	private String				autoEnrollmentUrl;
	private ComplianceCriteriaSet	complianceCriteriaSetCorporate;
	private ComplianceCriteriaSet	complianceCriteriaSetEmployee;
	private Date				insertDate;
	private Date				updateDate;
	private Integer				tan;

	/**
	 * Leaves every field null until setters fill them in.
	 */
	public DeviceGroup() {

	}

	/**
	 * Sets only the id; all other fields stay null.
	 */
	public DeviceGroup(Integer Id) {
		this.id = Id;
	}

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public void setId(final Integer Id) {
		this.id = Id;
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

	@Override
	public ComplianceCriteriaSetDTO getComplianceCriteriaSetCorporateDTO() {
		return this.complianceCriteriaSetCorporate;
	}

	@Override
	public void setComplianceCriteriaSetCorporateDTO(final ComplianceCriteriaSetDTO complianceCriteriaSetCorporate) {
		// The cast throws ClassCastException for any DTO implementation other than
		// ComplianceCriteriaSet; null passes the cast and clears the field.
		this.complianceCriteriaSetCorporate = (ComplianceCriteriaSet) complianceCriteriaSetCorporate;
	}

	public ComplianceCriteriaSet getComplianceCriteriaSetCorporate() {
		return this.complianceCriteriaSetCorporate;
	}

	/**
	 * Writes the same field as setComplianceCriteriaSetCorporateDTO, so
	 * getComplianceCriteriaSetCorporateDTO then returns this value.
	 */
	public void setComplianceCriteriaSetCorporate(final ComplianceCriteriaSet complianceCriteriaSetCorporate) {
		this.complianceCriteriaSetCorporate = complianceCriteriaSetCorporate;
	}

	@Override
	public ComplianceCriteriaSetDTO getComplianceCriteriaSetEmployeeDTO() {
		return this.complianceCriteriaSetEmployee;
	}

	@Override
	public void setComplianceCriteriaSetEmployeeDTO(final ComplianceCriteriaSetDTO complianceCriteriaSetEmployee) {
		// Same cast rule as the corporate setter: a foreign DTO type throws ClassCastException,
		// and null clears the field.
		this.complianceCriteriaSetEmployee = (ComplianceCriteriaSet) complianceCriteriaSetEmployee;
	}

	public ComplianceCriteriaSet getComplianceCriteriaSetEmployee() {
		return this.complianceCriteriaSetEmployee;
	}

	/**
	 * Shares its field with the employee DTO accessors.
	 */
	public void setComplianceCriteriaSetEmployee(final ComplianceCriteriaSet complianceCriteriaSetEmployee) {
		this.complianceCriteriaSetEmployee = complianceCriteriaSetEmployee;
	}

	@Override
	public Boolean getAutoEnrollmentEnabled() {
		return this.autoEnrollmentEnabled;
	}

	@Override
	public void setAutoEnrollmentEnabled(final Boolean autoEnrollmentEnabled) {
		this.autoEnrollmentEnabled = autoEnrollmentEnabled;
	}

	@Override
	public String getAutoEnrollmentUrl() {
		return this.autoEnrollmentUrl;
	}

	@Override
	public void setAutoEnrollmentUrl(final String autoEnrollmentUrl) {
		this.autoEnrollmentUrl = autoEnrollmentUrl;
	}

	@Override
	public Date getInsertDate() {
		return this.insertDate;
	}

	@Override
	public void setInsertDate(final Date insertDate) {
		this.insertDate = insertDate;
	}

	@Override
	public Date getUpdateDate() {
		return this.updateDate;
	}

	@Override
	public void setUpdateDate(final Date updateDate) {
		this.updateDate = updateDate;
	}

	@Override
	public Integer getTan() {
		return this.tan;
	}

	@Override
	public void setTan(final Integer tan) {
		this.tan = tan;
	}

	@Override
	public String toString() {
		// A null field is appended as the text "null", so the output always contains all eleven
		// labels.
		final StringBuffer buff = new StringBuffer();

		buff.append("Id:").append(getId());
		buff.append(" CustomerId:").append(getCustomerId());
		buff.append(", Name:").append(getName());
		buff.append(", Description:").append(getDescription());
		// The nested sets are rendered with their own toString.
		buff.append(", ComplianceCriteriaSetCorporate:").append(getComplianceCriteriaSetCorporate());
		buff.append(", ComplianceCriteriaSetEmployee:").append(getComplianceCriteriaSetEmployee());
		buff.append(", AutoEnrollmentEnabled:").append(getAutoEnrollmentEnabled());
		buff.append(", AutoEnrollmentUrl:").append(getAutoEnrollmentUrl());
		buff.append(", InsertDate:").append(getInsertDate());
		buff.append(", UpdateDate:").append(getUpdateDate());
		buff.append(", Tan:").append(getTan());

		return buff.toString();
	}

}
