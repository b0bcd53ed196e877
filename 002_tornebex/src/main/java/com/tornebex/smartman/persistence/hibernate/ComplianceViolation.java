/*
 * A mutable bean whose getters and setters store and return each field as given: the device key,
 * type and info strings, three action fields, a Set of history entries kept as the caller's own
 * reference, a resolved date next to the insert and update dates, and tan. The only constructor
 * leaves all of them null, and no setter changes any field but its own.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.ComplianceViolationDTO;

import java.util.Date;
import java.util.Set;

/**
 * A compliance violation of a device, with its history.
 */
public class ComplianceViolation implements ComplianceViolationDTO {

	/**
	 * Fixed serial version; a change makes instances serialized under the old value unreadable.
	 */
	private static final long serialVersionUID = 2013131291833967223L;

	// Fields

	private Integer id;
	private Integer deviceId;
	private String type;
	private String info;
	/**
	 * The two action flags are Boolean objects, so null is a third state besides true and false,
	 * and unboxing a null one throws a NullPointerException.
	 */
	private Boolean actionDisallowEas;
	private Boolean actionEmailAdmin;
	/**
	 * Unlike the two flags, this action is a String; nothing here checks its content.
	 */
	private String actionTransferTaskBundle;
	private Set<ComplianceViolationHistory> history;
	/**
	 * Stored as given and null until set; no setter here ties it to updateDate or any other field.
	 */
	private Date resolvedDate;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public ComplianceViolation() {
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
	public Integer getDeviceId() {
		return this.deviceId;
	}

	@Override
	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	@Override
	public String getType() {
		return this.type;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String getInfo() {
		return this.info;
	}

	@Override
	public void setInfo(String info) {
		this.info = info;
	}

	@Override
	public Boolean getActionDisallowEas() {
		return this.actionDisallowEas;
	}

	@Override
	public void setActionDisallowEas(Boolean actionDisallowEas) {
		this.actionDisallowEas = actionDisallowEas;
	}

	@Override
	public Boolean getActionEmailAdmin() {
		return this.actionEmailAdmin;
	}

	@Override
	public void setActionEmailAdmin(Boolean actionEmailAdmin) {
		this.actionEmailAdmin = actionEmailAdmin;
	}

	@Override
	public String getActionTransferTaskBundle() {
		return this.actionTransferTaskBundle;
	}

	@Override
	public void setActionTransferTaskBundle(String actionTransferTaskBundle) {
		this.actionTransferTaskBundle = actionTransferTaskBundle;
	}

	@Override
	public Set<ComplianceViolationHistory> getHistory() {
		return this.history;
	}

	/**
	 * Takes a raw Set and assigns it to the typed field without checking its elements; each is
	 * cast to ComplianceViolationHistory only where read through the typed getter.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setHistory(Set history) {
		this.history = history;
	}

	@Override
	public Date getResolvedDate() {
		return this.resolvedDate;
	}

	@Override
	public void setResolvedDate(Date resolvedDate) {
		this.resolvedDate = resolvedDate;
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
		// Includes resolvedDate but leaves out the history set; a null field prints as null.
		StringBuffer buff = new StringBuffer();
		buff.append("Id:").append(getId());
		buff.append(", DeviceId:").append(getDeviceId());
		buff.append(", Type:").append(getType());
		buff.append(", Info:").append(getInfo());
		buff.append(", ActionDisallowEas:").append(getActionDisallowEas());
		buff.append(", ActionEmailAdmin:").append(getActionEmailAdmin());
		buff.append(", ActionTransferTaskBundle:").append(getActionTransferTaskBundle());
		buff.append(", ResolvedDate:").append(getResolvedDate());
		buff.append(", InsertDate:").append(getInsertDate());
		buff.append(", UpdateDate:").append(getUpdateDate());
		buff.append(", Tan:").append(getTan());
		return buff.toString();
	}

}
