/*
 * Holds a profile template record behind OmaDmProfileTemplateDTO, shaped like OmaDmProfile: an id,
 * a foreignId, one string value, insert and update dates and a tan value. Accessors pass values
 * through unchanged, so the same Date instances that are set are held and returned.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.OmaDmProfileTemplateDTO;

import java.util.Date;

public class OmaDmProfileTemplate
	implements
		OmaDmProfileTemplateDTO
{
	private static final long serialVersionUID = 6267058277015649056L;
	
	/**
	 * Only the one-argument constructor and setId assign it; nothing in this class generates it.
	 */
	private Integer id;
	private Integer foreignId;
	private String value;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;
	
	public OmaDmProfileTemplate() {
	    super();
	}
	
	public OmaDmProfileTemplate(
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
        // Builds the same "Label:value" layout as OmaDmProfile, including the full value string,
        // so the two types print identically apart from their values.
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
