/*
 * Holds a deleted device as get/set pairs: deviceId, customerId, name, description, osName,
 * serialNumber and phoneNumber. Unlike DeviceDTO, which holds an OsDTO, the operating system is
 * kept as a plain osName String.
 */
package com.tornebex.smartman.data.dao;

/**
 * Class for associating with the table <code>deleted_device</code>.
 */
public interface DeletedDeviceDTO
    extends BaseDTO
{
    public Integer getDeviceId();

    public void setDeviceId( Integer deviceId );

    public Integer getCustomerId();

    public void setCustomerId( Integer customerId );

    public String getName();

    public void setName( String name );

    public String getDescription();

    public void setDescription( String description );

    public String getOsName();

    public void setOsName( String osName );

    public String getSerialNumber();

    public void setSerialNumber( String subscriberId );

    public String getPhoneNumber();

    public void setPhoneNumber( String phoneNumber );
}
