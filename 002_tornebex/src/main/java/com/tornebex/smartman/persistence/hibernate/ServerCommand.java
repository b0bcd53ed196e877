/*
 * A mutable record of a server command: a few Integer and String fields describing the command,
 * insert and update dates, and an ordered list of ServerCommandParameter entries. Every accessor
 * stores or returns its value unchanged, with no validation, defaults or copying. The only logic
 * is toString, which writes the scalar fields first and then flattens the parameter list into
 * name=value pairs on the same line.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.ServerCommandDTO;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ServerCommand implements ServerCommandDTO {

	private static final long serialVersionUID = -6399490911770872851L;
	// Fields

	private Integer id;
	private Integer position;
	private Integer type;
	private Integer foreignId;
	private String name;
	private Integer result;
	/**
	 * A List keeps the parameters in the order and with the duplicates they were supplied in, and
	 * toString walks them in that same order.
	 */
	private List<ServerCommandParameter> parameter;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public ServerCommand() {
	}

	/** minimal constructor */
	public ServerCommand(Integer id) {
		// Only the id is set; every other field, including the parameter list, stays null until
		// its setter is called.
		this.id = id;
	}

	// Property accessors

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.ServerCommandDTO#getId()
	 */
	public Integer getId() {
		return this.id;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.ServerCommandDTO#setId(java.lang.Integer)
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.ServerCommandDTO#getPosition()
	 */
	public Integer getPosition() {
		return position;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.ServerCommandDTO#setPosition(java.lang.Integer)
	 */
	public void setPosition(Integer position) {
		this.position = position;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.ServerCommandDTO#getType()
	 */
	public Integer getType() {
		return this.type;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.ServerCommandDTO#setType(java.lang.Integer)
	 */
	public void setType(Integer type) {
		this.type = type;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.ServerCommandDTO#getForeignId()
	 */
	public Integer getForeignId() {
		return this.foreignId;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.ServerCommandDTO#setForeignId(java.lang.Integer)
	 */
	public void setForeignId(Integer foreignId) {
		this.foreignId = foreignId;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.ServerCommandDTO#getName()
	 */
	public String getName() {
		return this.name;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.ServerCommandDTO#setName(java.lang.String)
	 */
	public void setName(String name) {
		this.name = name;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.ServerCommandDTO#getResult()
	 */
	public Integer getResult() {
		return this.result;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.ServerCommandDTO#setResult(java.lang.Integer)
	 */
	public void setResult(Integer result) {
		this.result = result;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.ServerCommandDTO#getInsertDate()
	 */
	public Date getInsertDate() {
		return this.insertDate;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.ServerCommandDTO#setInsertDate(java.util.Date)
	 */
	public void setInsertDate(Date insertDate) {
		this.insertDate = insertDate;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.ServerCommandDTO#getUpdateDate()
	 */
	public Date getUpdateDate() {
		return this.updateDate;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.ServerCommandDTO#setUpdateDate(java.util.Date)
	 */
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.ServerCommandDTO#getTan()
	 */
	public Integer getTan() {
		return this.tan;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.ServerCommandDTO#setTan(java.lang.Integer)
	 */
	public void setTan(Integer tan) {
		this.tan = tan;
	}

	@Override
	public List<ServerCommandParameter> getParameter() {
		return this.parameter;
	}

	/**
	 * The raw List is stored by reference without copying or element checks, so later changes to
	 * the caller's list show here; toString treats each element as a ServerCommandParameter when
	 * it iterates.
	 */
	@Override
	public void setParameter(List parameter) {
		this.parameter = parameter;
	}
	
	@Override
	public String toString() {
		StringBuffer buff = new StringBuffer();

		buff.append("Id:").append(this.getId());
		buff.append(", Position:").append(this.getPosition());
		buff.append(", Type:").append(this.getType());
		buff.append(", ForeignId:").append(this.getForeignId());
		buff.append(", Name:").append(this.getName());
		buff.append(", Result:").append(this.getResult());
		buff.append(", InsertDate:").append(this.getInsertDate());
		buff.append(", UpdateDate:").append(this.getUpdateDate());
		buff.append(", Tan:").append(this.getTan());
		// No space follows "Parameter:", and when the list is null or empty nothing is written
		// after it.
		buff.append(", Parameter:");
		if (this.getParameter() != null) {
			for (Iterator<ServerCommandParameter> iter = this.getParameter().iterator(); iter.hasNext();) {
				ServerCommandParameter param = iter.next();
				// Null entries in the list are skipped, so they add neither a pair nor a
				// separator.
				if (param == null) {
					continue;
				}
				buff.append(param.getName());
				buff.append("=");
				// The text value wins over the numeric one; if both are null nothing follows "=".
				// For parameter a with text "x" and parameter b with only numeric 7, the tail
				// reads "Parameter:a=x, b=7".
				if (param.getTextValue() != null) {
					buff.append(param.getTextValue());
				} else if (param.getNumericValue() != null) {
					buff.append(param.getNumericValue());
				}
				// The separator depends only on whether another element follows, so it is written
				// after each pair except the one for the last element.
				if (iter.hasNext()) {
					buff.append(", ");
				}
			}
		}

		return buff.toString();
	}

}
