package com.tornebex.smartman.data.dao;

/**
 * Class for associating with the table <code>device_information</code>.
 */
public interface DeviceInformationDTO
    extends BaseDTO
{
    /**
     * Key naming which piece of device information this row holds.
     */
    public String getInformationKey();

    public void setInformationKey( String informationKey );

    public String getValue();

    public void setValue( String value );

}
