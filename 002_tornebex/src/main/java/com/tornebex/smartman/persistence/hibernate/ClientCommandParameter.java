/*
 * A mutable bean whose id and position live in a ClientCommandParameterId object rather than
 * fields of their own. getId and getPosition read through that object, and setId and setPosition
 * create it on first use, so either setter may run first. The remaining fields are stored and
 * returned as given.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.ClientCommandParameterDTO;

import java.util.Date;

/**
 * Its identity is the composite key of command id plus position.
 */
public class ClientCommandParameter implements ClientCommandParameterDTO {

	/**
	 * Fixed serial version; a change makes instances serialized under the old value unreadable.
	 */
	private static final long serialVersionUID = 6951701273518371101L;

	// Fields

	private ClientCommandParameterId compositeId;
	private String name;
	private String textValue;
	private Integer numericValue;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public ClientCommandParameter() {
	}

	/** constructor with id */
	public ClientCommandParameter(ClientCommandParameterId compositeId) {
		// Keeps the given key object itself, so later changes made through it show here.
		this.compositeId = compositeId;
	}

	// Property accessors

	public ClientCommandParameterId getCompositeId() {
		return this.compositeId;
	}

	public void setCompositeId(ClientCommandParameterId compositeId) {
		this.compositeId = compositeId;
	}

	@Override
	public Integer getId() {
		// Requires compositeId to be set first, by the constructor, setCompositeId, setId or
		// setPosition; otherwise this throws a NullPointerException.
		return this.compositeId.getCommandId();
	}

	@Override
	public void setId(Integer id) {
		// Creates the key on first use so setId works after the default constructor; the key's
		// position stays null until setPosition runs.
		if (this.compositeId == null) {
			this.compositeId = new ClientCommandParameterId();
		}
		this.compositeId.setCommandId(id);
	}

	@Override
	public Integer getPosition() {
		return this.compositeId.getPosition();
	}

	@Override
	public void setPosition(Integer position) {
		// Same lazy creation as in setId: setId(7) then setPosition(2) yields one key with
		// commandId 7 and position 2.
		if (this.compositeId == null) {
			this.compositeId = new ClientCommandParameterId();
		}
		this.compositeId.setPosition(position);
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
	public String getTextValue() {
		return this.textValue;
	}

	@Override
	public void setTextValue(String textValue) {
		this.textValue = textValue;
	}

	@Override
	public Integer getNumericValue() {
		return this.numericValue;
	}

	@Override
	public void setNumericValue(Integer numericValue) {
		this.numericValue = numericValue;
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
		// Calls getId and getPosition first, so it too needs compositeId set.
		StringBuffer buff = new StringBuffer();
		buff.append("Id:").append(getId());
		buff.append(", Position:").append(getPosition());
		buff.append(", Name:").append(getName());
		buff.append(", TextValue:").append(getTextValue());
		buff.append(", NumericValue:").append(getNumericValue());
		buff.append(", InsertDate:").append(getInsertDate());
		buff.append(", UpdateDate:").append(getUpdateDate());
		buff.append(", Tan:").append(getTan());
		return buff.toString();
	}

}
