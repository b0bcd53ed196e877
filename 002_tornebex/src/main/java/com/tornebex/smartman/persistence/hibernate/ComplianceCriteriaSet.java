/*
 * A mutable bean whose getters and setters store and return every field as given: a customer key,
 * a name and description, six Boolean platform flags, the Set of its criteria, and the dates and
 * tan. The criteria set is kept as the caller's own reference, not copied. The only constructor
 * leaves all of these null.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.ComplianceCriteriaSetDTO;

import java.util.Date;
import java.util.Set;

/**
 * A named set of compliance criteria of a customer, enabled per platform.
 */
public class ComplianceCriteriaSet implements ComplianceCriteriaSetDTO {

	/**
	 * Fixed serial version; a change makes instances serialized under the old value unreadable.
	 */
	private static final long serialVersionUID = 4545910855168938962L;

	// Fields

	private Integer id;
	private Integer customerId;
	private String name;
	private String description;
	/**
	 * The six flags are Boolean objects, so each can be null as well as true or false; a caller
	 * that unboxes one to boolean gets a NullPointerException while it is still null, as all are
	 * right after construction.
	 */
	private Boolean androidEnabled;
	private Boolean blackBerryEnabled;
	/**
	 * Stored as iosEnabled, but its accessors are spelled getIOSEnabled/setIOSEnabled and toString
	 * labels it IosEnabled.
	 */
	private Boolean iosEnabled;
	private Boolean symbianEnabled;
	private Boolean winMobileEnabled;
	private Boolean winPhoneEnabled;
	/**
	 * Held by reference; elements added to the caller's set later show up here too.
	 */
	private Set<ComplianceCriteria> criteria;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public ComplianceCriteriaSet() {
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
	public Boolean getAndroidEnabled() {
		return this.androidEnabled;
	}

	@Override
	public void setAndroidEnabled(Boolean androidEnabled) {
		this.androidEnabled = androidEnabled;
	}

	@Override
	public Boolean getBlackBerryEnabled() {
		return this.blackBerryEnabled;
	}

	@Override
	public void setBlackBerryEnabled(Boolean blackBerryEnabled) {
		this.blackBerryEnabled = blackBerryEnabled;
	}

	@Override
	public Boolean getIOSEnabled() {
		return this.iosEnabled;
	}

	@Override
	public void setIOSEnabled(Boolean iosEnabled) {
		this.iosEnabled = iosEnabled;
	}

	@Override
	public Boolean getSymbianEnabled() {
		return this.symbianEnabled;
	}

	@Override
	public void setSymbianEnabled(Boolean symbianEnabled) {
		this.symbianEnabled = symbianEnabled;
	}

	@Override
	public Boolean getWinMobileEnabled() {
		return this.winMobileEnabled;
	}

	@Override
	public void setWinMobileEnabled(Boolean winMobileEnabled) {
		this.winMobileEnabled = winMobileEnabled;
	}

	@Override
	public Boolean getWinPhoneEnabled() {
		return this.winPhoneEnabled;
	}

	@Override
	public void setWinPhoneEnabled(Boolean winPhoneEnabled) {
		this.winPhoneEnabled = winPhoneEnabled;
	}

	@Override
	public Set<ComplianceCriteria> getCriteria() {
		return this.criteria;
	}

	/**
	 * Takes a raw Set and assigns it to the typed field without checking its elements; each is
	 * cast to ComplianceCriteria only where read through the typed getter.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setCriteria(Set criteria) {
		this.criteria = criteria;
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
		// Prints the scalar fields and all six flags in declaration order, leaving out the
		// criteria set. A flag never set prints as null, which reads differently from false.
		StringBuffer buff = new StringBuffer();
		buff.append("Id:").append(getId());
		buff.append(", CustomerId:").append(getCustomerId());
		buff.append(", Name:").append(getName());
		buff.append(", Description:").append(getDescription());
		buff.append(", AndroidEnabled:").append(getAndroidEnabled());
		buff.append(", BlackBerryEnabled:").append(getBlackBerryEnabled());
		buff.append(", IosEnabled:").append(getIOSEnabled());
		buff.append(", SymbianEnabled:").append(getSymbianEnabled());
		buff.append(", WinMobileEnabled:").append(getWinMobileEnabled());
		buff.append(", WinPhoneEnabled:").append(getWinPhoneEnabled());
		buff.append(", InsertDate:").append(getInsertDate());
		buff.append(", UpdateDate:").append(getUpdateDate());
		buff.append(", Tan:").append(getTan());
		return buff.toString();
	}

}
