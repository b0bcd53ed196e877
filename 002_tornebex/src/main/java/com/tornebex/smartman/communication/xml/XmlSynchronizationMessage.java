/*
 * Carries one sync's device with its start and end times for logging, rendered by toString as
 * "DeviceId: <id>, SyncStart: <date>, SyncEnd: <date>".
 */
package com.tornebex.smartman.communication.xml;

import com.tornebex.smartman.data.dao.DeviceDTO;

import java.util.Date;

/**
 * This class combines the different parts of information that can be used to analyse a sync.
 *
 */
public class XmlSynchronizationMessage {

    private DeviceDTO device;
    private Date syncStart;
    private Date syncEnd;

    /**
     * Needs device set, since device.getId() is called unconditionally; unset dates print as
     * "null".
     */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();

        buf.append("DeviceId: " + device.getId());
        buf.append(", SyncStart: " + syncStart);
        buf.append(", SyncEnd: " + syncEnd);

        return buf.toString();
    }

    public Date getSyncStart() {
        return syncStart;
    }
    public void setSyncStart(Date syncStart) {
        this.syncStart = syncStart;
    }
    public Date getSyncEnd() {
        return syncEnd;
    }
    public void setSyncEnd(Date syncEnd) {
        this.syncEnd = syncEnd;
    }

    public DeviceDTO getDevice() {
        return device;
    }

    public void setDevice( DeviceDTO device ) {
        this.device = device;
    }


}
