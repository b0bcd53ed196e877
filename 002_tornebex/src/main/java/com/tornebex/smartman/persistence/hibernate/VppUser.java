/*
 * Holds one user record of a customer, with a guid, first and last name, email, a status string
 * and insert/update timestamps, as a plain bean behind VppUserDTO. Each accessor stores or returns
 * its field as given, with no checks, copies or derived values. toString prints every field on one
 * line in declaration order.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.VppUserDTO;

import java.util.Date;

/**
 * A user registered with the volume purchase program.
 */
public class VppUser implements VppUserDTO {

	/**
	 * Pinned id that Java serialization compares; changing it makes earlier serialized instances
	 * unreadable.
	 */
	private static final long serialVersionUID = 443086858133041074L;

	// Fields

	private Integer id;
	private Integer customerId;
	/**
	 * Kept as a String; this class checks no format and makes no claim of uniqueness.
	 */
	private String guid;
	private String firstName;
	private String lastName;
	private String email;
	/**
	 * Free text; nothing here limits it to a fixed set of values or checks when it changes.
	 */
	private String vppStatus;
	/**
	 * Both dates are stored as the references passed in, and the getters return those same
	 * objects.
	 */
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public VppUser() {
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
	public Integer getCustomerId() {
		return this.customerId;
	}

	@Override
	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	@Override
	public String getGuid() {
		return this.guid;
	}

	@Override
	public void setGuid(String guid) {
		this.guid = guid;
	}

	@Override
	public String getFirstName() {
		return this.firstName;
	}

	@Override
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	@Override
	public String getLastName() {
		return this.lastName;
	}

	@Override
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	@Override
	public String getEmail() {
		return this.email;
	}

	@Override
	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public String getVppStatus() {
		// Returns the status exactly as last set, and null if it was never set.
		return this.vppStatus;
	}

	@Override
	public void setVppStatus(String vppStatus) {
		this.vppStatus = vppStatus;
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
		// Prints all ten fields, email included, in declaration order; null values appear as
		// "null".
		StringBuffer buff = new StringBuffer();
		buff.append("Id:").append(getId());
		buff.append(", CustomerId:").append(getCustomerId());
		buff.append(", Guid:").append(getGuid());
		buff.append(", FirstName:").append(getFirstName());
		buff.append(", LastName:").append(getLastName());
		buff.append(", Email:").append(getEmail());
		buff.append(", VppStatus:").append(getVppStatus());
		buff.append(", InsertDate:").append(getInsertDate());
		buff.append(", UpdateDate:").append(getUpdateDate());
		buff.append(", Tan:").append(getTan());
		return buff.toString();
	}

}
