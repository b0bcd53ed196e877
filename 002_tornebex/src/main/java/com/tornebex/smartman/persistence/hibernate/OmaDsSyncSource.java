package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.OmaDsSyncSourceDTO;

import java.util.Date;

/**
 * Persistent record of one sync source on one device, holding the last anchors exchanged and the
 * start and end of the latest synchronization.
 */
public class OmaDsSyncSource implements OmaDsSyncSourceDTO {

    /** identifier field */
    private static final long serialVersionUID = 5849892784209642311L;
    /**
     * Null until an id is assigned, either by the minimal constructor or by setId.
     */
    private Integer id;

    /** Device ID */
    private Integer deviceId;

    /** SyncSource ID */
    private String syncSource;

    /** last server anchor */
    private String lastAnchorServer;

    /** last client anchor */
    private String lastAnchorClient;

    /** start date/time of the synchronization */
    private Date syncStart;

    /** end date/time of the synchronization */
    private Date syncEnd;

    /** field for audit logging */
    private Date insertDate;

    /** field for audit logging */
    private Date updateDate;

    /** field for optimistic locking */
    private Integer tan;

    /** default constructor */
    public OmaDsSyncSource() { }

    /** minimal constructor */
    public OmaDsSyncSource(Integer id) {
        this.id = id;
    }

    /** @return the id */
    @Override
    public Integer getId() {
        return this.id;
    }

    /** @param id the id to set */
    @Override
    public void setId(Integer id) {
        this.id = id;
    }

    /** @return the anchorServer */
    @Override
    public String getLastAnchorServer() {
        return this.lastAnchorServer;
    }

    /** @return the deviceId */
    @Override
    public Integer getDeviceId() {
        return this.deviceId;
    }

    /** @param deviceId the deviceId to set */
    @Override
    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    /** @return the syncSource */
    @Override
    public String getSyncSource() {
        return this.syncSource;
    }

    /** @param syncSource the syncSource to set */
    @Override
    public void setSyncSource(String syncSource) {
        this.syncSource = syncSource;
    }

    /** @param anchorServer the anchorServer to set */
    @Override
    public void setLastAnchorServer(String anchorServer) {
        this.lastAnchorServer = anchorServer;
    }

    /** @return the anchorClient */
    @Override
    public String getLastAnchorClient() {
        return this.lastAnchorClient;
    }

    /** @param anchorClient the anchorClient to set */
    @Override
    public void setLastAnchorClient(String anchorClient) {
        this.lastAnchorClient = anchorClient;
    }

	/** @return the syncStart */
	@Override
	public Date getSyncStart() {
		return this.syncStart;
	}

	/** @param syncStart the syncStart to set */
	@Override
	public void setSyncStart(Date syncStart) {
		this.syncStart = syncStart;
	}

	/** @return the syncEnd */
	@Override
	public Date getSyncEnd() {
		return this.syncEnd;
	}

	/** @param syncEnd the syncEnd to set */
	@Override
	public void setSyncEnd(Date syncEnd) {
		this.syncEnd = syncEnd;
	}

    /**
     * Set by the caller; nothing in this class fills the audit dates on save or update.
     */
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

    /**
     * Optimistic locking value; a caller must keep the value that was read, or a concurrent change
     * cannot be detected.
     */
    @Override
    public Integer getTan() {
        return tan;
    }

    @Override
    public void setTan(Integer tan) {
        this.tan = tan;
    }

    /**
     * Lists every field in declaration order; a null field prints as "null" instead of throwing,
     * because StringBuilder.append accepts null.
     */
    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append(new StringBuilder("Id:").append(this.getId()).toString());
        buff.append(new StringBuilder(", DeviceId:").append(this.getDeviceId()).toString());
        buff.append(new StringBuilder(", SyncSource:").append(this.getSyncSource()).toString());
        buff.append(new StringBuilder(", LastAnchorServer:").append(this.getLastAnchorServer()).toString());
        buff.append(new StringBuilder(", LastAnchorClient:").append(this.getLastAnchorClient()).toString());
        buff.append(new StringBuilder(", SyncStart:").append(this.getSyncStart()).toString());
        buff.append(new StringBuilder(", SyncEnd:").append(this.getSyncEnd()).toString());
        buff.append(new StringBuilder(", InsertDate:").append(this.getInsertDate()).toString());
        buff.append(new StringBuilder(", UpdateDate:").append(this.getUpdateDate()).toString());
        buff.append(new StringBuilder(", Tan:").append(this.getTan()).toString());
        return buff.toString();
    }
}
