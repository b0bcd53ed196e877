/*
 * Holds a bootstrap record behind OmaDmBootstrapDTO: identifiers, a profile PIN, an access point
 * address, an auto-connect flag, dates and a tan value. Each value is stored and returned as
 * given, with no checks or conversion. toString prints all of them in declaration order.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.OmaDmBootstrapDTO;

import java.util.Date;

public class OmaDmBootstrap
	implements
		OmaDmBootstrapDTO
{
	private static final long serialVersionUID = 2019880027408061983L;
	
	/**
	 * Set by the one-argument constructor or by setId; the no-argument constructor leaves this and
	 * every other field null.
	 */
	private Integer id;
	private Integer foreignId;
	private String profilePin;
	private String accessPointAddress;
	/**
	 * A Boolean rather than boolean, so null stays distinct from false until a value is set.
	 */
	private Boolean initialAutoConnect;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;
	
	public OmaDmBootstrap() {
	    super();
	}
	
	public OmaDmBootstrap(
		Integer id)
	{
		super();
		this.id = id;
	}
	
	@Override
	public Integer getId() {
		return id;
	}
	@Override
	public void setId(Integer id) {
		this.id = id;
	}
	@Override
	public Integer getForeignId() {
		return foreignId;
	}
	@Override
	public void setForeignId(Integer foreignId) {
		this.foreignId = foreignId;
	}
	@Override
	public String getProfilePin() {
		return profilePin;
	}
	@Override
	public void setProfilePin(String profilePin) {
		this.profilePin = profilePin;
	}
	@Override
	public String getAccessPointAddress() {
		return accessPointAddress;
	}
	@Override
	public void setAccessPointAddress(String accessPointAddress) {
		this.accessPointAddress = accessPointAddress;
	}
	@Override
	public Boolean getInitialAutoConnect() {
		return initialAutoConnect;
	}
	@Override
	public void setInitialAutoConnect(Boolean initialAutoConnect) {
		this.initialAutoConnect = initialAutoConnect;
	}
	@Override
	public Date getInsertDate() {
		return insertDate;
	}
	@Override
	public void setInsertDate(Date insertDate) {
		this.insertDate = insertDate;
	}
	@Override
	public Date getUpdateDate() {
		return updateDate;
	}
	@Override
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}
	@Override
	public Integer getTan() {
		return tan;
	}
	@Override
	public void setTan(Integer tan) {
		this.tan = tan;
	}

    @Override
    public String toString() {
        // Includes every field, profilePin too, so the returned string carries the PIN as stored;
        // null fields appear as the text null.
        StringBuffer buff = new StringBuffer();
        buff.append("Id:").append(getId());
        buff.append(", ForeignId:").append(getForeignId());
        buff.append(", ProfilePin:").append(getProfilePin());
        buff.append(", AccessPointAddress:").append(getAccessPointAddress());
        buff.append(", InitialAutoConnect:").append(getInitialAutoConnect());
        buff.append(", InsertDate:").append(getInsertDate());
        buff.append(", UpdateDate:").append(getUpdateDate());
        buff.append(", Tan:").append(getTan());
        return buff.toString();
    }

}
