/*
 * Holds a device template as get/set pairs: customerId, name, description, an OsDTO and a raw Set
 * of template properties. The first four mirror the same fields on DeviceDTO.
 */
package com.tornebex.smartman.data.dao;

import java.util.Set;

/**
 * Class for associating with the table <code>device_template</code>.
 */
public interface DeviceTemplateDTO
    extends BaseDTO
{
    public Integer getCustomerId();

    public void setCustomerId( Integer customerId );

    public String getName();

    public void setName( String name );

    public String getDescription();

    public void setDescription( String description );

    public OsDTO getOsDTO();

    public void setOsDTO( OsDTO osDTO );

    public Set getDeviceTemplateProperties();

    public void setDeviceTemplateProperties( Set deviceTemplateProperties );

}
