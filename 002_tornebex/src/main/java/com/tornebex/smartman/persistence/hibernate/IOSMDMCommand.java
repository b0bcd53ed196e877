/*
 * Holds one iOS MDM command recorded for the object identified by rcsObjectId. It stores the
 * command's name, its plist as text, a position, a foreign id, the command UUID, the result and
 * error chain strings, insert and update dates and a tan value. Every accessor reads or writes one
 * field directly, with no parsing or validation of the plist or UUID text. toString prints every
 * field except the plist.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.IOSMDMCommandDTO;

import java.util.Date;

/**
 * An iOS MDM command of a managed object.
 */
public class IOSMDMCommand implements IOSMDMCommandDTO {

	private static final long serialVersionUID = 4449634434294638175L;

	// Fields

	private Integer id;
	private Integer foreignId;
	/**
	 * An Integer, so null is allowed; nothing here checks or renumbers it.
	 */
	private Integer position;
	private String name;
	/**
	 * Stored as a String. The class never parses it, so malformed plist text is kept as given.
	 */
	private String plist;
	private Integer rcsObjectId;
	private String result;
	private String errorChain;
	/**
	 * Kept as plain text rather than java.util.UUID, so setting it runs no format check.
	 */
	private String commandUUID;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public IOSMDMCommand() {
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
	public Integer getPosition() {
		return this.position;
	}

	@Override
	public void setPosition(Integer position) {
		this.position = position;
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
	public String getPlist() {
		return this.plist;
	}

	@Override
	public void setPlist(String plist) {
		this.plist = plist;
	}

	@Override
	public Integer getRcsObjectId() {
		return this.rcsObjectId;
	}

	@Override
	public void setRcsObjectId(Integer rcsObjectId) {
		this.rcsObjectId = rcsObjectId;
	}

	@Override
	public String getResult() {
		return this.result;
	}

	@Override
	public void setResult(String result) {
		this.result = result;
	}

	@Override
	public String getErrorChain() {
		return this.errorChain;
	}

	@Override
	public void setErrorChain(String errorChain) {
		this.errorChain = errorChain;
	}

	@Override
	public String getCommandUUID() {
		return this.commandUUID;
	}

	@Override
	public void setCommandUUID(String commandUUID) {
		this.commandUUID = commandUUID;
	}

	@Override
	public Date getInsertDate() {
		// Returns the same Date object held in the field, so changes made to it by a caller show
		// up in this command.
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
		// The plist is left out, so the command body never appears in this output; the other
		// eleven fields do.
		StringBuffer buff = new StringBuffer();
		buff.append("Id:").append(getId());
		buff.append(", ForeignId:").append(getForeignId());
		buff.append(", Position:").append(getPosition());
		buff.append(", Name:").append(getName());
		buff.append(", RcsObjectId:").append(getRcsObjectId());
		buff.append(", Result:").append(getResult());
		buff.append(", ErrorChain:").append(getErrorChain());
		buff.append(", CommandUUID:").append(getCommandUUID());
		buff.append(", InsertDate:").append(getInsertDate());
		buff.append(", UpdateDate:").append(getUpdateDate());
		buff.append(", Tan:").append(getTan());
		return buff.toString();
	}

}
