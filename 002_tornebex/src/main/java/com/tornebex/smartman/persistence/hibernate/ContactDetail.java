/*
 * Stores one property of a contact, as a value, a property type and a position, keyed by a
 * ContactDetailId that combines a contact id and a property key. The DTO view exposes the two key
 * parts through getId/setId and getPropertyKey/setPropertyKey. These methods read and write the
 * composite key object directly rather than separate fields. Both setters create the key object on
 * first use, so they can run in either order on an instance built with the default constructor.
 * The getters, however, expect the key object to be present already.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.ContactDetailDTO;

import java.util.Date;

/**
 * Entity whose identity is the composite key of contact id and property key.
 */
public class ContactDetail implements ContactDetailDTO {

	private static final long serialVersionUID = 8138434818718760200L;

	// Fields

	private ContactDetailId compositeId;
	private String value;
	private String propertyType;
	private Integer position;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public ContactDetail() {
	}

	/** constructor with id */
	public ContactDetail(ContactDetailId compositeId) {
		this.compositeId = compositeId;
	}

	// Property accessors

	public ContactDetailId getCompositeId() {
		return this.compositeId;
	}

	public void setCompositeId(ContactDetailId compositeId) {
		this.compositeId = compositeId;
	}

	@Override
	public Integer getId() {
		return this.compositeId.getContactId();
	}

	@Override
	public void setId(Integer id) {
		// Lazy creation lets setId run before setPropertyKey; the new key starts with both parts
		// null, and this call then fills in the contact id.
		if (this.compositeId == null) {
			this.compositeId = new ContactDetailId();
		}
		this.compositeId.setContactId(id);
	}

	@Override
	public String getPropertyKey() {
		return this.compositeId.getPropertyKey();
	}

	@Override
	public void setPropertyKey(String propertyKey) {
		if (this.compositeId == null) {
			this.compositeId = new ContactDetailId();
		}
		this.compositeId.setPropertyKey(propertyKey);
	}

	@Override
	public String getValue() {
		return this.value;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String getPropertyType() {
		return this.propertyType;
	}

	@Override
	public void setPropertyType(String propertyType) {
		this.propertyType = propertyType;
	}

	@Override
	public Integer getPosition() {
		return this.position;
	}

	@Override
	public void setPosition(Integer position) {
		this.position = position;
	}

	@Override
	public Date getInsertDate() {
		return this.insertDate;
	}

	@Override
	public void setInsertDate(Date insertDate) {
		this.insertDate = insertDate;
	}

	@Override
	public Date getUpdateDate() {
		return this.updateDate;
	}

	@Override
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	@Override
	public Integer getTan() {
		return this.tan;
	}

	@Override
	public void setTan(Integer tan) {
		this.tan = tan;
	}

	@Override
	public String toString() {
		StringBuffer buff = new StringBuffer();
		// getId and getPropertyKey read through compositeId, so toString needs the key object set;
		// for example, new ContactDetail(new ContactDetailId(3, "phone")) prints a string that
		// starts with Id:3, PropertyKey:phone.
		buff.append("Id:").append(getId());
		buff.append(", PropertyKey:").append(getPropertyKey());
		buff.append(", Value:").append(getValue());
		buff.append(", PropertyType:").append(getPropertyType());
		buff.append(", Position:").append(getPosition());
		buff.append(", InsertDate:").append(getInsertDate());
		buff.append(", UpdateDate:").append(getUpdateDate());
		buff.append(", Tan:").append(getTan());
		return buff.toString();
	}

}
