/*
 * A single string value attached to an owner through a foreign id, plus BaseDTO's common fields.
 */
package com.tornebex.smartman.data.dao;

/**
 * General interface for a BackupConfigDTO
 */
public interface BackupConfigDTO extends BaseDTO {

	public Integer getForeignId();
	public void setForeignId(Integer foreignId);

	public String getValue();
	public void setValue(String value);

}
