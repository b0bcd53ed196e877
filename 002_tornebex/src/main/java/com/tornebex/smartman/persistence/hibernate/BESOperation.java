/*
 * A mutable bean whose getters and setters store and return each field as given, with no checks or
 * defaults. Besides its scalar fields it holds a Set of property objects, kept as the very
 * reference the caller passes in, not a copy. The only constructor leaves every field null.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.BESOperationDTO;

import java.util.Date;
import java.util.Set;

/**
 * A BlackBerry server operation with its key/value properties.
 */
public class BESOperation implements BESOperationDTO {

	/**
	 * Fixed serial version; a change makes instances serialized under the old value unreadable.
	 */
	private static final long serialVersionUID = 3503230034614172998L;

	// Fields

	private Integer id;
	private Integer foreignId;
	private String name;
	private String operationType;
	/**
	 * Held by reference: no copy is made on set or get, so changes made through the caller's set
	 * show here too.
	 */
	private Set<BESOperationProperty> properties;
	private Integer result;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public BESOperation() {
	}

	// Property accessors

	@Override
	public Integer getId() {
		return this.id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
	}

	@Override
	public Integer getForeignId() {
		return this.foreignId;
	}

	@Override
	public void setForeignId(Integer foreignId) {
		this.foreignId = foreignId;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getOperationType() {
		return this.operationType;
	}

	@Override
	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}

	@Override
	public Set<BESOperationProperty> getProperties() {
		return this.properties;
	}

	/**
	 * Takes a raw Set and assigns it to the typed field without checking its elements; each is
	 * cast to BESOperationProperty only where a caller reads it through the typed getter. The
	 * annotation silences the compiler warning for that assignment.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setProperties(Set properties) {
		this.properties = properties;
	}

	@Override
	public Integer getResult() {
		return this.result;
	}

	@Override
	public void setResult(Integer result) {
		this.result = result;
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
		// Lists the scalar fields only; the properties set is left out, so printing never walks
		// its elements.
		StringBuffer buff = new StringBuffer();
		buff.append("Id:").append(getId());
		buff.append(", ForeignId:").append(getForeignId());
		buff.append(", Name:").append(getName());
		buff.append(", OperationType:").append(getOperationType());
		buff.append(", Result:").append(getResult());
		buff.append(", InsertDate:").append(getInsertDate());
		buff.append(", UpdateDate:").append(getUpdateDate());
		buff.append(", Tan:").append(getTan());
		return buff.toString();
	}

}
