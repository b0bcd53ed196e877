/*
 * Represents a customer with an internal integer id, a separate String externalId, a name and
 * description, six technical-contact text fields and a set of CustomerProperty entries. The
 * properties set serves as a key/value store. getPropertyValueByName scans it for a matching key
 * and returns that entry's value, so callers can read one setting without handling the set
 * themselves. All other members are plain getter and setter pairs for the DTO interface, and none
 * of them validates its input.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.CustomerDTO;

import java.util.Date;
import java.util.Set;

/**
 * A customer with its technical contact and key/value properties.
 */
public class Customer implements CustomerDTO {

	private static final long serialVersionUID = 8241942197983385877L;

	// Fields

	private Integer id;
	/**
	 * Kept apart from id and typed as String, so it can hold identifiers that are not numbers;
	 * nothing here ties the two ids together.
	 */
	private String externalId;
	private String name;
	private String description;
	/**
	 * If two entries share a key, getPropertyValueByName returns whichever one the set's iteration
	 * reaches first.
	 */
	private Set<CustomerProperty> properties;
	/**
	 * The six technicalContact fields are independent strings: none is required, none is
	 * format-checked, and an email or phone number is stored exactly as given.
	 */
	private String technicalContactForename;
	private String technicalContactSurname;
	private String technicalContactEmail;
	private String technicalContactPhoneNumber;
	private String technicalContactMobilePhoneNumber;
	private String technicalContactAdditionalInfo;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public Customer() {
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
	public String getExternalId() {
		return this.externalId;
	}

	@Override
	public void setExternalId(String externalId) {
		this.externalId = externalId;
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
	public String getDescription() {
		return this.description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public Set<CustomerProperty> getProperties() {
		return this.properties;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setProperties(Set properties) {
		this.properties = properties;
	}

	@Override
	public String getTechnicalContactForename() {
		return this.technicalContactForename;
	}

	@Override
	public void setTechnicalContactForename(String technicalContactForename) {
		this.technicalContactForename = technicalContactForename;
	}

	@Override
	public String getTechnicalContactSurname() {
		return this.technicalContactSurname;
	}

	@Override
	public void setTechnicalContactSurname(String technicalContactSurname) {
		this.technicalContactSurname = technicalContactSurname;
	}

	@Override
	public String getTechnicalContactEmail() {
		return this.technicalContactEmail;
	}

	@Override
	public void setTechnicalContactEmail(String technicalContactEmail) {
		this.technicalContactEmail = technicalContactEmail;
	}

	@Override
	public String getTechnicalContactPhoneNumber() {
		return this.technicalContactPhoneNumber;
	}

	@Override
	public void setTechnicalContactPhoneNumber(String technicalContactPhoneNumber) {
		this.technicalContactPhoneNumber = technicalContactPhoneNumber;
	}

	@Override
	public String getTechnicalContactMobilePhoneNumber() {
		return this.technicalContactMobilePhoneNumber;
	}

	@Override
	public void setTechnicalContactMobilePhoneNumber(String technicalContactMobilePhoneNumber) {
		this.technicalContactMobilePhoneNumber = technicalContactMobilePhoneNumber;
	}

	@Override
	public String getTechnicalContactAdditionalInfo() {
		return this.technicalContactAdditionalInfo;
	}

	@Override
	public void setTechnicalContactAdditionalInfo(String technicalContactAdditionalInfo) {
		this.technicalContactAdditionalInfo = technicalContactAdditionalInfo;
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

	/**
	 * Returns the value of the property with the given key, or null if the customer has no such
	 * property.
	 */
	@Override
	public String getPropertyValueByName(String propertyName) {
		// A null set is treated as having no properties, so the method returns null instead of
		// failing.
		if (this.properties != null) {
			for (CustomerProperty property : this.properties) {
				// String.equals is called on the stored key, so the match is case-sensitive and a
				// null propertyName never matches. A null result is returned both for a missing
				// key and for a key whose stored value is null. For example, with keys "lang" and
				// "tz", asking for "TZ" returns null.
				if (property.getPropertyKey().equals(propertyName)) {
					return property.getValue();
				}
			}
		}
		return null;
	}

	@Override
	public String toString() {
		// The properties are left out; the remaining fields print in declaration order, with null
		// fields written as null.
		StringBuffer buff = new StringBuffer();
		buff.append("Id:").append(getId());
		buff.append(", ExternalId:").append(getExternalId());
		buff.append(", Name:").append(getName());
		buff.append(", Description:").append(getDescription());
		buff.append(", TechnicalContactForename:").append(getTechnicalContactForename());
		buff.append(", TechnicalContactSurname:").append(getTechnicalContactSurname());
		buff.append(", TechnicalContactEmail:").append(getTechnicalContactEmail());
		buff.append(", TechnicalContactPhoneNumber:").append(getTechnicalContactPhoneNumber());
		buff.append(", TechnicalContactMobilePhoneNumber:").append(getTechnicalContactMobilePhoneNumber());
		buff.append(", TechnicalContactAdditionalInfo:").append(getTechnicalContactAdditionalInfo());
		buff.append(", InsertDate:").append(getInsertDate());
		buff.append(", UpdateDate:").append(getUpdateDate());
		buff.append(", Tan:").append(getTan());
		return buff.toString();
	}

}
