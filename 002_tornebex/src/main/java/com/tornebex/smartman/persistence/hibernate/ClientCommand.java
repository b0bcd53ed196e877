/*
 * A mutable bean of scalar fields plus an ordered List of parameter objects. Getters and setters
 * store and return each value as given, and the list is kept as the very reference passed in, not
 * a copy. The only constructor leaves every field null.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.ClientCommandDTO;

import java.util.Date;
import java.util.List;

/**
 * A command with an ordered list of parameters.
 */
public class ClientCommand implements ClientCommandDTO {

	/**
	 * Fixed serial version; a change makes instances serialized under the old value unreadable.
	 */
	private static final long serialVersionUID = 2627026760411789847L;

	// Fields

	private Integer id;
	/**
	 * A plain Integer; nothing here checks its range or keeps it unique across commands.
	 */
	private Integer position;
	private Integer type;
	private Integer foreignId;
	private String name;
	private Integer result;
	/**
	 * A List, so parameters keep the order they were given in; nothing here ties an element's own
	 * position to its index in the list.
	 */
	private List<ClientCommandParameter> parameter;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public ClientCommand() {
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
	public Integer getPosition() {
		return this.position;
	}

	@Override
	public void setPosition(Integer position) {
		this.position = position;
	}

	@Override
	public Integer getType() {
		return this.type;
	}

	@Override
	public void setType(Integer type) {
		this.type = type;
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
	public Integer getResult() {
		return this.result;
	}

	@Override
	public void setResult(Integer result) {
		this.result = result;
	}

	@Override
	public List<ClientCommandParameter> getParameter() {
		return this.parameter;
	}

	/**
	 * Accepts a raw List and assigns it to the typed field without checking its elements; each is
	 * cast to ClientCommandParameter only where read through the typed getter.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setParameter(List parameter) {
		this.parameter = parameter;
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
		// The parameter list is left out of the string; only the scalar fields appear.
		StringBuffer buff = new StringBuffer();
		buff.append("Id:").append(getId());
		buff.append(", Position:").append(getPosition());
		buff.append(", Type:").append(getType());
		buff.append(", ForeignId:").append(getForeignId());
		buff.append(", Name:").append(getName());
		buff.append(", Result:").append(getResult());
		buff.append(", InsertDate:").append(getInsertDate());
		buff.append(", UpdateDate:").append(getUpdateDate());
		buff.append(", Tan:").append(getTan());
		return buff.toString();
	}

}
