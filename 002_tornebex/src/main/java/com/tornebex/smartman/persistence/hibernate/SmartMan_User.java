/*
 * Holds one administration user's account as a plain bean behind SmartManUserDTO: customer and
 * login data, names, a password, one role, a set of properties and insert/update timestamps. Every
 * accessor stores or returns its field directly, with no checks, copies or derived values. The
 * role is kept as the concrete SmartMan_Role, so setRoleDTO narrows the DTO it receives and
 * getRoleDTO widens it back. toString builds a one-line summary from the getters.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.SmartManRoleDTO;
import com.tornebex.smartman.data.dao.SmartManUserDTO;

import java.util.Date;
import java.util.Set;

/**
 * An administration user with its role and key/value properties.
 */
public class SmartMan_User implements SmartManUserDTO {

	/**
	 * Pinned id that Java serialization compares; changing it makes instances serialized with the
	 * old value unreadable.
	 */
	private static final long serialVersionUID = 5884057448591636253L;

	// Fields

	private Integer id;
	private Integer customerId;
	private String email;
	private String firstName;
	private String lastName;
	private String loginName;
	private String password;
	/**
	 * Typed as the concrete class even though the interface passes SmartManRoleDTO in and out; the
	 * cast in setRoleDTO is what keeps this field's type.
	 */
	private SmartMan_Role role;
	private Set<SmartMan_UserProperty> properties;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public SmartMan_User() {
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
	public String getEmail() {
		return this.email;
	}

	@Override
	public void setEmail(String email) {
		this.email = email;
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
	public String getLoginName() {
		return this.loginName;
	}

	@Override
	public void setLoginName(String loginName) {
		this.loginName = loginName;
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
	public SmartManRoleDTO getRoleDTO() {
		return this.role;
	}

	@Override
	public void setRoleDTO(SmartManRoleDTO role) {
		// A SmartManRoleDTO that is not a SmartMan_Role throws ClassCastException here; null
		// passes the cast and clears the role.
		this.role = (SmartMan_Role) role;
	}

	@Override
	public Set<SmartMan_UserProperty> getProperties() {
		return this.properties;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setProperties(Set properties) {
		// The raw Set is stored as given with its elements unchecked; a non-SmartMan_UserProperty
		// element fails only when a caller reads it through the typed set from getProperties.
		this.properties = properties;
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
		// Fields are printed in a fixed order, with nulls as "null"; password, role and properties
		// are left out.
		StringBuffer buff = new StringBuffer();
		buff.append("Id:").append(getId());
		buff.append(", CustomerId:").append(getCustomerId());
		buff.append(", Email:").append(getEmail());
		buff.append(", FirstName:").append(getFirstName());
		buff.append(", LastName:").append(getLastName());
		buff.append(", LoginName:").append(getLoginName());
		buff.append(", InsertDate:").append(getInsertDate());
		buff.append(", UpdateDate:").append(getUpdateDate());
		buff.append(", Tan:").append(getTan());
		return buff.toString();
	}

}
