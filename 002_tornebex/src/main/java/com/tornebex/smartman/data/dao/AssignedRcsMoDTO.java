/*
 * Data contract for an assignment record that links a device id to an RcsObject id, with string
 * status and action values alongside BaseDTO's fields.
 */
package com.tornebex.smartman.data.dao;

/**
 * General interface for a AssignedRcsMoDTO
 */
public interface AssignedRcsMoDTO extends BaseDTO {

	public String getStatus();
	public void setStatus(String status);

	public String getAction();
	public void setAction(String action);

	public Integer getDeviceId();
	public void setDeviceId(Integer deviceId);

	public Integer getRcsObjectId();
	public void setRcsObjectId(Integer rcsObjectId);

}
