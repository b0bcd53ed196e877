/*
 * A command parameter whose identity lives in a ServerCommandParameterId holding a command id and
 * a position; getId and getPosition read through to that key object. The name, a text value, a
 * numeric value, dates and tan are stored directly on this object. The setters for the two key
 * parts build the key object the first time either is called, so a default-constructed parameter
 * can be given its id and position in either order. The getters for the key parts, and toString,
 * need the key object to exist already.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.ServerCommandParameterDTO;

import java.util.Date;

public class ServerCommandParameter implements ServerCommandParameterDTO {

	private static final long serialVersionUID = -5316256214552959698L;
	// Fields

	private ServerCommandParameterId compositeId;
	private String name;
	/**
	 * The text and numeric values are independent fields and nothing here stops both from being
	 * set; ServerCommand.toString shows the text value when both are present.
	 */
	private String textValue;
	private Integer numericValue;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public ServerCommandParameter() {
	}

	/** minimal constructor */
	public ServerCommandParameter(ServerCommandParameterId compositeId) {
		this.compositeId = compositeId;
	}

	// Property accessors

	public ServerCommandParameterId getCompositeId() {
		return this.compositeId;
	}

	public void setCompositeId(ServerCommandParameterId compositeId) {
		this.compositeId = compositeId;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.ServerCommandParameterDTO#getId()
	 */
	public Integer getId() {
		// Reads through compositeId, so the key object must already exist (from the constructor,
		// setCompositeId, setId or setPosition) or this throws NullPointerException.
		return this.compositeId.getCommandId();
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.ServerCommandParameterDTO#setId(java.lang.Integer)
	 */
	public void setId(Integer id) {
		// The key object is created on demand so setId works after the default constructor; its
		// position part stays null until setPosition is called.
		if (compositeId == null) {
			compositeId = new ServerCommandParameterId();
		}
		compositeId.setCommandId(id);
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.ServerCommandParameterDTO#getPosition()
	 */
	public Integer getPosition() {
		return this.compositeId.getPosition();
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.ServerCommandParameterDTO#setPosition(java.lang.Integer)
	 */
	public void setPosition(Integer position) {
		// Creates the key object the same way setId does and changes only its position part,
		// leaving any command id already set in place.
		if (compositeId == null) {
			compositeId = new ServerCommandParameterId();
		}
		compositeId.setPosition(position);
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.ServerCommandParameterDTO#getName()
	 */
	public String getName() {
		return this.name;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.ServerCommandParameterDTO#setName(java.lang.String)
	 */
	public void setName(String name) {
		this.name = name;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.ServerCommandParameterDTO#getTextValue()
	 */
	public String getTextValue() {
		return this.textValue;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.ServerCommandParameterDTO#setTextValue(java.lang.String)
	 */
	public void setTextValue(String textValue) {
		this.textValue = textValue;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.ServerCommandParameterDTO#getNumericValue()
	 */
	public Integer getNumericValue() {
		return this.numericValue;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.ServerCommandParameterDTO#setNumericValue(java.lang.Integer)
	 */
	public void setNumericValue(Integer numericValue) {
		this.numericValue = numericValue;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.ServerCommandParameterDTO#getInsertDate()
	 */
	public Date getInsertDate() {
		return this.insertDate;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.ServerCommandParameterDTO#setInsertDate(java.util.Date)
	 */
	public void setInsertDate(Date insertDate) {
		this.insertDate = insertDate;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.ServerCommandParameterDTO#getUpdateDate()
	 */
	public Date getUpdateDate() {
		return this.updateDate;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.ServerCommandParameterDTO#setUpdateDate(java.util.Date)
	 */
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.ServerCommandParameterDTO#getTan()
	 */
	public Integer getTan() {
		return this.tan;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.ServerCommandParameterDTO#setTan(java.lang.Integer)
	 */
	public void setTan(Integer tan) {
		this.tan = tan;
	}

	@Override
	public String toString() {
		StringBuffer buff = new StringBuffer();

		// Calls getId and getPosition first, so printing also needs compositeId to be set; for id
		// 3 and position 2 the output starts "Id:3, Position:2".
		buff.append("Id:").append(this.getId());
		buff.append(", Position:").append(this.getPosition());
		buff.append(", Name:").append(this.getName());
		buff.append(", TextValue:").append(this.getTextValue());
		buff.append(", Numeric:").append(this.getNumericValue());
		buff.append(", InsertDate:").append(this.getInsertDate());
		buff.append(", UpdateDate:").append(this.getUpdateDate());
		buff.append(", Tan:").append(this.getTan());

		return buff.toString();
	}

}
