package com.tornebex.smartman.data.dao;

/**
 * A configuration profile installed on a device; its id is the id of the device.
 */
public interface InstalledProfileDTO
    extends BaseDTO
{
    /**
     * The uuid and the identifier are separate fields; neither is the DTO id, which per the type
     * comment is the device id.
     */
    public String getUuid();

    public void setUuid( String uuid );

    public String getIdentifier();

    public void setIdentifier( String identifier );

    public String getName();

    public void setName( String name );

    public String getVersion();

    public void setVersion( String version );

    public String getDescription();

    public void setDescription( String description );

    public String getProfileData();

    public void setProfileData( String profileData );
}
