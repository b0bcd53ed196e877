/*
 * Common fields shared by every DTO here: id, insert and update dates, and a tan value. Extending
 * Serializable makes each implementing class a Serializable type.
 */
package com.tornebex.smartman.data.dao;

import java.io.Serializable;
import java.util.Date;

/**
 * General interface for a BaseDTO
 */
public interface BaseDTO extends Serializable {

	public Integer getId();
	public void setId(Integer id);

	public Date getInsertDate();
	public void setInsertDate(Date insertDate);

	public Date getUpdateDate();
	public void setUpdateDate(Date updateDate);

	public Integer getTan();
	public void setTan(Integer tan);

}
