/*
 * Holds one file entry of an object identified by rcsObjectId, with the file string, its size and
 * MIME type, plus insert and update dates and a tan value. The accessors pass values straight to
 * and from the fields, and toString renders all eight fields as label:value pairs. The simple name
 * matches java.io.File, so code that needs both must write one of them fully qualified.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.FileDTO;

import java.util.Date;

/**
 * A file entry of a managed object.
 */
public class File implements FileDTO {

	private static final long serialVersionUID = 5144312646359811143L;

	// Fields

	private Integer id;
	private Integer rcsObjectId;
	private String file;
	/**
	 * An Integer, so it may be null and cannot exceed Integer.MAX_VALUE, 2147483647.
	 */
	private Integer size;
	private String mimeType;
	/**
	 * Nothing in this class sets the dates. They hold whatever the setters last received and stay
	 * null until then.
	 */
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public File() {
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
	public Integer getRcsObjectId() {
		return this.rcsObjectId;
	}

	@Override
	public void setRcsObjectId(Integer rcsObjectId) {
		this.rcsObjectId = rcsObjectId;
	}

	@Override
	public String getFile() {
		return this.file;
	}

	@Override
	public void setFile(String file) {
		this.file = file;
	}

	@Override
	public Integer getSize() {
		return this.size;
	}

	@Override
	public void setSize(Integer size) {
		this.size = size;
	}

	@Override
	public String getMimeType() {
		return this.mimeType;
	}

	@Override
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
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
		// Fields are appended in declaration order, so the output starts with Id and ends with
		// Tan.
		StringBuffer buff = new StringBuffer();
		buff.append("Id:").append(getId());
		buff.append(", RcsObjectId:").append(getRcsObjectId());
		buff.append(", File:").append(getFile());
		buff.append(", Size:").append(getSize());
		buff.append(", MimeType:").append(getMimeType());
		buff.append(", InsertDate:").append(getInsertDate());
		buff.append(", UpdateDate:").append(getUpdateDate());
		buff.append(", Tan:").append(getTan());
		return buff.toString();
	}

}
