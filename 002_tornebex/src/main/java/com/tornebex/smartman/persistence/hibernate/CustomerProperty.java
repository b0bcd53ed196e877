/*
 * Holds one keyed value for a customer, with insert and update timestamps and a tan, behind the
 * CustomerPropertyDTO interface. The identity is kept in a CustomerPropertyId object, not in
 * fields of this class. getId, setId, getPropertyKey and setPropertyKey all read and write through
 * that object, so changing the key on a held instance changes its composite id in place.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.CustomerPropertyDTO;

import java.util.Date;

public class CustomerProperty implements CustomerPropertyDTO {

	private static final long serialVersionUID = 1499638393131784168L;

	// Fields

	private CustomerPropertyId compositeId;
	private String value;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public CustomerProperty() {
	}

	/** constructor with id */
	public CustomerProperty(CustomerPropertyId compositeId) {
		this.compositeId = compositeId;
	}

	// Property accessors

	public CustomerPropertyId getCompositeId() {
		return this.compositeId;
	}

	public void setCompositeId(CustomerPropertyId compositeId) {
		this.compositeId = compositeId;
	}

	@Override
	public Integer getId() {
		// The DTO id is the customer id part of the composite key, not a separate row id.
		return compositeId.getCustomerId();
	}

	@Override
	public void setId(Integer id) {
		compositeId.setCustomerId(id);
	}

	@Override
	public String getPropertyKey() {
		return compositeId.getPropertyKey();
	}

	@Override
	public void setPropertyKey(String propertyKey) {
		compositeId.setPropertyKey(propertyKey);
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
		// Each part is appended as it is, so unset values print as "null".
		StringBuffer buff = new StringBuffer();
		buff.append("Id:").append(getId());
		buff.append(", PropertyKey:").append(getPropertyKey());
		buff.append(", Value:").append(getValue());
		buff.append(", InsertDate:").append(getInsertDate());
		buff.append(", UpdateDate:").append(getUpdateDate());
		buff.append(", Tan:").append(getTan());
		return buff.toString();
	}

}
