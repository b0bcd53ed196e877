/*
 * Declares a flat record of a transition, with its own transition id, the customer, device,
 * Rcsobject and device group ids, the enforce flag, scheduled and execution dates, package name,
 * creator, status and error code. Unlike TransitionDTO it stores plain ids instead of nested DTOs
 * and has no download codes.
 */
package com.tornebex.smartman.data.dao;

import java.util.Date;

public interface TransitionHistoryDTO extends BaseDTO  {

	/**
	 * This is the value TransitionHistoryDAO takes as its key for find and delete.
	 */
	public Integer getTransitionId();

    public void setTransitionId(final Integer theTransitionId);

	public Integer getCustomerId();

    public void setCustomerId(final Integer theCustomerId);

	public Integer getDeviceId();

    public void setDeviceId(final Integer theDeviceId);

	public Integer getRcsobjectId();

    public void setRcsobjectId(final Integer theRcsobjectId);

	public Integer getDeviceGroupId();

    public void setDeviceGroupId(final Integer theDeviceGroupId);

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

}
