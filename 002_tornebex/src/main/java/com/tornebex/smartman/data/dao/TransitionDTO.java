/*
 * Declares the bean-style contract for one transition record. It holds a customer id, the target
 * device, an Rcsobject id, a device group, an enforce flag, scheduled and execution dates, a
 * package name, its creator, a status and an error code, and a set of download codes. Every value
 * is a wrapper type, so any field can be null.
 */
package com.tornebex.smartman.data.dao;

import java.util.Date;
import java.util.Set;

public interface TransitionDTO extends BaseDTO  {

	public Integer getCustomerId();

    public void setCustomerId(final Integer theCustomerId);

	/**
	 * Device and device group are held here as whole DTOs, while TransitionHistoryDTO keeps only
	 * their Integer ids.
	 */
	public DeviceDTO getDeviceDTO();

    public void setDeviceDTO(final DeviceDTO theDeviceDTO);

	public Integer getRcsobjectId();

    public void setRcsobjectId(final Integer theRcsobjectId);

	public DeviceGroupDTO getDeviceGroupDTO();

    public void setDeviceGroupDTO(final DeviceGroupDTO theDeviceGroupDTO);

	public Boolean getEnforce();

    public void setEnforce(final Boolean theEnforce);

	public Date getScheduledDate();

    public void setScheduledDate(final Date theScheduledDate);

	public Date getExecutionDate();

    public void setExecutionDate(final Date theExecutionDate);

	public String getPackageName();

    public void setPackageName(final String thePackageName);

	public String getCreatedBy();

    public void setCreatedBy(final String theCreatedBy);

	public Short getStatus();

    public void setStatus(final Short theStatus);

	public Short getErrorCode();

    public void setErrorCode(final Short theErrorCode);
	
	/**
	 * The Set is raw, so the interface fixes no element type and callers must cast what they read.
	 */
	public Set getDownloadCodes();
	
	public void setDownloadCodes(Set download_codes);

}
