/*
 * Holds a profile record behind OmaDmProfileDTO: an id, a foreignId, one string value, insert and
 * update dates and a tan value. Each accessor stores or returns its field as given, with no
 * validation or copying. toString prints all six fields in declaration order.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.OmaDmProfileDTO;

import java.util.Date;

public class OmaDmProfile
	implements
		OmaDmProfileDTO
{
	private static final long serialVersionUID = 4098487531805211555L;
	
	/**
	 * Set by the one-argument constructor or by setId; the no-argument constructor leaves every
	 * field null.
	 */
	private Integer id;
	private Integer foreignId;
	private String value;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;
	
	public OmaDmProfile() {
	    super();
	}
	
	public OmaDmProfile(
		Integer id)
	{
		super();
		this.id = id;
	}
	
	@Override
	public Integer getId() {
		return id;
	}
	@Override
	public void setId(Integer id) {
		this.id = id;
	}
	@Override
	public Integer getForeignId() {
		return foreignId;
	}
	@Override
	public void setForeignId(Integer foreignId) {
		this.foreignId = foreignId;
	}
	@Override
	public String getValue() {
		return value;
	}
	@Override
	public void setValue(String value) {
		this.value = value;
	}
	@Override
	public Date getInsertDate() {
		return insertDate;
	}
	@Override
	public void setInsertDate(Date insertDate) {
		this.insertDate = insertDate;
	}
	@Override
	public Date getUpdateDate() {
		return updateDate;
	}
	@Override
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}
	@Override
	public Integer getTan() {
		return tan;
	}
	@Override
	public void setTan(Integer tan) {
		this.tan = tan;
	}

    @Override
    public String toString() {
        // Prints each field as "Label:value" joined by ", "; null fields appear as the text null,
        // for example "Id:1, ForeignId:null, ...".
        StringBuffer buff = new StringBuffer();
        buff.append("Id:").append(getId());
        buff.append(", ForeignId:").append(getForeignId());
        buff.append(", Value:").append(getValue());
        buff.append(", InsertDate:").append(getInsertDate());
        buff.append(", UpdateDate:").append(getUpdateDate());
        buff.append(", Tan:").append(getTan());
        return buff.toString();
    }

}
