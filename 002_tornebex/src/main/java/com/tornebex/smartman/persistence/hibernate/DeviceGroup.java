/*
 * Describes a customer's device group behind DeviceGroupDTO: name, description, timestamps, a tan
 * and two compliance criteria sets, one corporate and one employee. Each set has two accessor
 * pairs over one shared field. The DTO pair works with ComplianceCriteriaSetDTO and casts on the
 * way in, and the plain pair works with the concrete ComplianceCriteriaSet. A write through either
 * pair is seen by both.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.ComplianceCriteriaSetDTO;
import com.tornebex.smartman.data.dao.DeviceGroupDTO;

import java.util.Date;

public class DeviceGroup implements DeviceGroupDTO {

	private static final long serialVersionUID = 4769856562162153887L;

	// Fields

	private Integer id;
	private Integer customerId;
	private String name;
	private String description;
	/**
	 * Read and written by both the DTO and the concrete accessors; the two views share this single
	 * field.
	 */
	private ComplianceCriteriaSet complianceCriteriaSetCorporate;
	private ComplianceCriteriaSet complianceCriteriaSetEmployee;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public DeviceGroup() {
	}

	/** constructor with id */
	public DeviceGroup(Integer Id) {
		this.id = Id;
	}

	// Property accessors

	@Override
	public Integer getId() {
		return this.id;
	}

	@Override
	public void setId(Integer Id) {
		this.id = Id;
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
	public String getName() {
		return this.name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getDescription() {
		return this.description;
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
	public void setComplianceCriteriaSetCorporateDTO(ComplianceCriteriaSetDTO complianceCriteriaSetCorporate) {
		// Only ComplianceCriteriaSet instances fit here. Any other DTO implementation throws
		// ClassCastException, and null clears the field.
		this.complianceCriteriaSetCorporate = (ComplianceCriteriaSet) complianceCriteriaSetCorporate;
	}

	public ComplianceCriteriaSet getComplianceCriteriaSetCorporate() {
		return this.complianceCriteriaSetCorporate;
	}

	public void setComplianceCriteriaSetCorporate(ComplianceCriteriaSet complianceCriteriaSetCorporate) {
		this.complianceCriteriaSetCorporate = complianceCriteriaSetCorporate;
	}

	@Override
	public ComplianceCriteriaSetDTO getComplianceCriteriaSetEmployeeDTO() {
		return this.complianceCriteriaSetEmployee;
	}

	@Override
	public void setComplianceCriteriaSetEmployeeDTO(ComplianceCriteriaSetDTO complianceCriteriaSetEmployee) {
		// The same cast rule as the corporate setter applies, here for the employee set.
		this.complianceCriteriaSetEmployee = (ComplianceCriteriaSet) complianceCriteriaSetEmployee;
	}

	public ComplianceCriteriaSet getComplianceCriteriaSetEmployee() {
		return this.complianceCriteriaSetEmployee;
	}

	public void setComplianceCriteriaSetEmployee(ComplianceCriteriaSet complianceCriteriaSetEmployee) {
		this.complianceCriteriaSetEmployee = complianceCriteriaSetEmployee;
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
		StringBuffer buff = new StringBuffer();
		buff.append("Id:").append(getId());
		buff.append(" CustomerId:").append(getCustomerId());
		buff.append(", Name:").append(getName());
		buff.append(", Description:").append(getDescription());
		// The criteria sets are appended through their own toString, or as "null" when unset.
		buff.append(", ComplianceCriteriaSetCorporate:").append(getComplianceCriteriaSetCorporate());
		buff.append(", ComplianceCriteriaSetEmployee:").append(getComplianceCriteriaSetEmployee());
		buff.append(", InsertDate:").append(getInsertDate());
		buff.append(", UpdateDate:").append(getUpdateDate());
		buff.append(", Tan:").append(getTan());
		return buff.toString();
	}
}
