/*
 * Holds one profile installed on a device, identified by an InstalledProfileId that pairs the
 * device id with the profile uuid. The id and uuid accessors required by InstalledProfileDTO work
 * through that key object. The setters create the key lazily, so they can run in either order. The
 * identifier, name, version, description and profile data are plain fields, and toString prints
 * all of them except the profile data.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.InstalledProfileDTO;

import java.util.Date;

/**
 * Entity whose identity is the composite key of device id and profile uuid.
 */
public class InstalledProfile implements InstalledProfileDTO {

	private static final long serialVersionUID = 721943600296380705L;

	// Fields

	private InstalledProfileId compositeId;
	/**
	 * Separate from the uuid held in compositeId; only the uuid and device id take part in the
	 * key's equals.
	 */
	private String identifier;
	private String name;
	private String version;
	private String description;
	private String profileData;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public InstalledProfile() {
	}

	/** constructor with id */
	public InstalledProfile(InstalledProfileId compositeId) {
		// Keeps the given key itself, so setId and setUuid later mutate that same object.
		this.compositeId = compositeId;
	}

	// Property accessors

	public InstalledProfileId getCompositeId() {
		return this.compositeId;
	}

	public void setCompositeId(InstalledProfileId compositeId) {
		this.compositeId = compositeId;
	}

	@Override
	public Integer getId() {
		// Reads through compositeId with no null check, so one of setId, setUuid or setCompositeId
		// must run first on a default-constructed instance.
		return this.compositeId.getDeviceId();
	}

	@Override
	public void setId(Integer id) {
		// Creating the key here lets setId run before setUuid. The uuid part stays null until it
		// is set.
		if (this.compositeId == null) {
			this.compositeId = new InstalledProfileId();
		}
		this.compositeId.setDeviceId(id);
	}

	@Override
	public String getUuid() {
		return this.compositeId.getUuid();
	}

	@Override
	public void setUuid(String uuid) {
		if (this.compositeId == null) {
			this.compositeId = new InstalledProfileId();
		}
		this.compositeId.setUuid(uuid);
	}

	@Override
	public String getIdentifier() {
		return this.identifier;
	}

	@Override
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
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
	public String getVersion() {
		return this.version;
	}

	@Override
	public void setVersion(String version) {
		this.version = version;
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
	public String getProfileData() {
		return this.profileData;
	}

	@Override
	public void setProfileData(String profileData) {
		this.profileData = profileData;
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
		// profileData is not appended, so its content stays out of this output.
		StringBuffer buff = new StringBuffer();
		buff.append("Id:").append(getId());
		buff.append(", Uuid:").append(getUuid());
		buff.append(", Identifier:").append(getIdentifier());
		buff.append(", Name:").append(getName());
		buff.append(", Version:").append(getVersion());
		buff.append(", Description:").append(getDescription());
		buff.append(", InsertDate:").append(getInsertDate());
		buff.append(", UpdateDate:").append(getUpdateDate());
		buff.append(", Tan:").append(getTan());
		return buff.toString();
	}

}
