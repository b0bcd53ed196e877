/*
 * Holds a record made of a composite key plus insert and update dates and a tan value, exposed
 * through InstalledAppProcessDTO. The id, name and uid accessors have no fields of their own: they
 * read and write the three parts of the InstalledAppProcessId held in compositeId. That key object
 * must therefore be in place, through the one-argument constructor or setCompositeId, before any
 * of those accessors is called.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.InstalledAppProcessDTO;

import java.util.Date;

public class InstalledAppProcess
	implements
		InstalledAppProcessDTO
{
	private static final long serialVersionUID = 6810583816320746700L;
	
	/**
	 * Shared by the id, name and uid accessors and by toString; the no-argument constructor leaves
	 * it null.
	 */
	private InstalledAppProcessId compositeId;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;
	
	public InstalledAppProcess() {
	    super();
	}
	
	public InstalledAppProcess(
		InstalledAppProcessId compositeId)
	{
		super();
		this.compositeId = compositeId;
	}

	public InstalledAppProcessId getCompositeId() {
		return compositeId;
	}
	public void setCompositeId(InstalledAppProcessId compositeId) {
		this.compositeId = compositeId;
	}
	
	public Integer getId() {
		return compositeId.getInstalledAppId();
	}
	public void setId(Integer id) {
		compositeId.setInstalledAppId(id);
	}
	
	public String getName() {
		return compositeId.getName();
	}
	public void setName(String name) {
		compositeId.setName(name);
	}
	
	public String getUid() {
		return compositeId.getUid();
	}
	public void setUid(String uid) {
		compositeId.setUid(uid);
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
        // Renders only the three key parts, for example "Id:5, Name:x, Uid:y"; the dates and tan
        // are left out.
        StringBuffer buff = new StringBuffer();
        buff.append("Id:").append(getId());
        buff.append(", Name:").append(getName());
        buff.append(", Uid:").append(getUid());
        return buff.toString();
    }

}
