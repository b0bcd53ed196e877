/*
 * Customer-owned, named set of compliance criteria with one enable flag per platform and a raw Set
 * of criteria.
 */
package com.tornebex.smartman.data.dao;

import java.util.Set;

/**
 * General interface for a ComplianceCriteriaSetDTO
 */
public interface ComplianceCriteriaSetDTO extends BaseDTO {

	public Integer getCustomerId();
	public void setCustomerId(Integer customerId);

	public String getName();
	public void setName(String name);

	public String getDescription();
	public void setDescription(String description);

	/**
	 * The platform flags are Boolean objects and may be null. Unboxing one in a condition such as
	 * if (getAndroidEnabled()) then throws NullPointerException, while Boolean.TRUE.equals(...)
	 * treats null as false.
	 */
	public Boolean getAndroidEnabled();
	public void setAndroidEnabled(Boolean androidEnabled);

	public Boolean getBlackBerryEnabled();
	public void setBlackBerryEnabled(Boolean blackBerryEnabled);

	public Boolean getIOSEnabled();
	public void setIOSEnabled(Boolean iOSEnabled);

	public Boolean getSymbianEnabled();
	public void setSymbianEnabled(Boolean symbianEnabled);

	public Boolean getWinMobileEnabled();
	public void setWinMobileEnabled(Boolean winMobileEnabled);

	public Boolean getWinPhoneEnabled();
	public void setWinPhoneEnabled(Boolean winPhoneEnabled);

	public Set getCriteria();
	public void setCriteria(Set criteria);

}
