/*
 * Action to take when one compliance criterion is violated, stored as an action key and a string
 * value and tied to the criterion by its id.
 */
package com.tornebex.smartman.data.dao;

/**
 * General interface for a ComplianceViolationActionDTO
 */
public interface ComplianceViolationActionDTO extends BaseDTO {

	public Integer getComplianceCriteriaId();
	public void setComplianceCriteriaId(Integer complianceCriteriaId);

	public String getActionKey();
	public void setActionKey(String actionKey);

	public String getValue();
	public void setValue(String value);

}
