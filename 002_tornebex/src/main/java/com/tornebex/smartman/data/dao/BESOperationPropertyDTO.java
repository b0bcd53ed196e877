/*
 * Key/value pair that belongs to one BES operation, tied to it through the operation's id rather
 * than an object reference.
 */
package com.tornebex.smartman.data.dao;

/**
 * General interface for a BESOperationPropertyDTO
 */
public interface BESOperationPropertyDTO extends BaseDTO {

	public Integer getBESOperationId();
	public void setBESOperationId(Integer besOperationId);

	public String getPropertyKey();
	public void setPropertyKey(String propertyKey);

	public String getValue();
	public void setValue(String value);

}
