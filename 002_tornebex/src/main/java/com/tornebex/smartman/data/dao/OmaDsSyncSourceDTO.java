/*
 * Tracks one sync source of a device: the source name, the last anchors kept for server and
 * client, and the start and end of a sync as java.util.Date values.
 */
package com.tornebex.smartman.data.dao;

import java.util.Date;

/**
 * The sync state of one OMA DS sync source of a device.
 */
public interface OmaDsSyncSourceDTO
    extends BaseDTO
{
    public Integer getDeviceId();

    public void setDeviceId( Integer deviceId );

    public String getSyncSource();

    public void setSyncSource( String syncSource );

    public String getLastAnchorServer();

    public void setLastAnchorServer( String lastAnchorServer );

    public String getLastAnchorClient();

    public void setLastAnchorClient( String lastAnchorClient );

    /**
     * Both sync dates are objects and may be null.
     */
    public Date getSyncStart();

    public void setSyncStart( Date syncStart );

    public Date getSyncEnd();

    public void setSyncEnd( Date syncEnd );
}
