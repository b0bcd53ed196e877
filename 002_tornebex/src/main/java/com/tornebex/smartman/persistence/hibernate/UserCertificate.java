/*
 * Holds one certificate record for a customer: a user name, a system id, the certificate data as a
 * string, a password, an external id and insert/update timestamps. It is a plain bean behind
 * UserCertificateDTO whose accessors store and return fields unchanged. The one-argument
 * constructor fills only customerId and leaves the rest null until the setters are called.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.UserCertificateDTO;

import java.util.Date;

/**
 * A certificate of a user of a customer.
 */
public class UserCertificate implements UserCertificateDTO {

	/**
	 * Pinned id that Java serialization compares; keep it unchanged for instances that are already
	 * serialized to stay readable.
	 */
	private static final long serialVersionUID = 6718065975569601365L;

	// Fields

	private Integer id;
	private Integer customerId;
	private String userName;
	private String systemId;
	/**
	 * Held as a String; this class does no encoding, decoding or parsing of the certificate
	 * content.
	 */
	private String data;
	private String password;
	private String externalId;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public UserCertificate() {
	}

	/** minimal constructor */
	public UserCertificate(Integer customerId) {
		// Only customerId is set; id, data, password and the timestamps stay null.
		this.customerId = customerId;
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
	public String getUserName() {
		return this.userName;
	}

	@Override
	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public String getSystemId() {
		return this.systemId;
	}

	@Override
	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	@Override
	public String getData() {
		return this.data;
	}

	@Override
	public void setData(String data) {
		this.data = data;
	}

	@Override
	public String getPassword() {
		return this.password;
	}

	@Override
	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public String getExternalId() {
		return this.externalId;
	}

	@Override
	public void setExternalId(String externalId) {
		this.externalId = externalId;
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
		// Leaves out data and password. Id, customer, user name, system id, external id, both
		// dates and tan are printed in that order, with nulls as "null".
		StringBuffer buff = new StringBuffer();
		buff.append("Id:").append(getId());
		buff.append(", CustomerId:").append(getCustomerId());
		buff.append(", UserName:").append(getUserName());
		buff.append(", SystemId:").append(getSystemId());
		buff.append(", ExternalId:").append(getExternalId());
		buff.append(", InsertDate:").append(getInsertDate());
		buff.append(", UpdateDate:").append(getUpdateDate());
		buff.append(", Tan:").append(getTan());
		return buff.toString();
	}

}
