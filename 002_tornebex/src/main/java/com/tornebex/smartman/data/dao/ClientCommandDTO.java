/*
 * Positioned command record with a name, a type, a result, a foreign id and an ordered raw List of
 * parameters.
 */
package com.tornebex.smartman.data.dao;

import java.util.List;

/**
 * General interface for a ClientCommandDTO
 */
public interface ClientCommandDTO extends BaseDTO {

	/** Constants */
	public final static int TYPE_RCSOBJECT = 0;
	/**
	 * These constants are int while type is an Integer, so comparing getType() with them unboxes
	 * and throws NullPointerException when type is null.
	 */
	public final static int TYPE_RESULT = 1;
	
	public Integer getPosition();
	public void setPosition(Integer position);

	public Integer getType();
	public void setType(Integer type);

	public Integer getForeignId();
	public void setForeignId(Integer foreignId);

	public String getName();
	public void setName(String name);

	public Integer getResult();
	public void setResult(Integer result);

	public List getParameter();
	public void setParameter(List clientCommandParameters);

}
