/*
 * One criterion of a compliance criteria set, linked to the set by its id, that applies a key and
 * a value to one platform string. Its actions are a raw Set whose element type is unchecked.
 */
package com.tornebex.smartman.data.dao;

import java.util.Set;

/**
 * General interface for a ComplianceCriteriaDTO
 */
public interface ComplianceCriteriaDTO extends BaseDTO {

	public Integer getComplianceCriteriaSetId();
	public void setComplianceCriteriaSetId(Integer complianceCriteriaSetId);

	public String getPlatform();
	public void setPlatform(String platform);

	public String getCriteriaKey();
	public void setCriteriaKey(String criteriaKey);

	public String getValue();
	public void setValue(String value);

	public Set getActions();
	public void setActions(Set actions);

}
