/*
 * Describes one installed app as getter and setter pairs over boxed values, so any field may be
 * null. It links to a customer and a device by Integer ids and holds its processes as a Set.
 */
package com.tornebex.smartman.data.dao;

import java.util.Set;

/**
 * An app installed on a device, with the processes it runs.
 */
public interface InstalledAppDTO
    extends BaseDTO
{
    public Integer getCustomerId();

    public void setCustomerId( Integer customerId );

    public Integer getDeviceId();

    public void setDeviceId( Integer deviceId );

    public String getIdentifier();

    public void setIdentifier( String identifier );

    public String getName();

    public void setName( String name );

    public String getVersion();

    public void setVersion( String version );

    public String getPlatform();

    public void setPlatform( String platform );

    public Integer getAppSize();

    public void setAppSize( Integer appSize );

    public Integer getDataSize();

    public void setDataSize( Integer dataSize );

    public Integer getManagementFlags();

    public void setManagementFlags( Integer managementFlags );

    public String getStatus();

    public void setStatus( String status );

    /**
     * The Set is raw, so its elements come back as Object and callers must cast them.
     */
    public Set getProcesses();

    public void setProcesses( Set processes );
}
