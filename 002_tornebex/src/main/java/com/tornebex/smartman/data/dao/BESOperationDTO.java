/*
 * Data contract for a named operation with a type, a foreign id and an Integer result. Its
 * properties are a raw Set, so element types are unchecked and readers must cast.
 */
package com.tornebex.smartman.data.dao;

import java.util.Set;

/**
 * General interface for a BESOperationDTO
 */
public interface BESOperationDTO extends BaseDTO {

	public Integer getForeignId();
	public void setForeignId(Integer foreignId);

	public String getName();
	public void setName(String name);

	public String getOperationType();
	public void setOperationType(String operationType);

	public Set getProperties();
	public void setProperties(Set besOperationProperties);

	public Integer getResult();
	public void setResult(Integer result);

}
