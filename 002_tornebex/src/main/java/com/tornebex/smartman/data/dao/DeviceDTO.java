package com.tornebex.smartman.data.dao;

import java.util.Date;
import java.util.Set;

/**
 * Class for associating with the table <code>device</code>.
 */
public interface DeviceDTO
    extends BaseDTO
{
    public Integer getCustomerId();

    public void setCustomerId( Integer customerId );

    public String getName();

    public void setName( String name );

    public String getDescription();

    public void setDescription( String description );

    /**
     * The operating system is held as an OsDTO object, not as an id.
     */
    public OsDTO getOsDTO();

    public void setOsDTO( OsDTO osDTO );

    public Date getLastSyncDate();

    public void setLastSyncDate( Date lastSyncDate );

    /**
     * Date tied to the device's phonebook, kept apart from the last sync date.
     */
    public Date getPhonebookDate();

    public void setPhonebookDate( Date date );

    /**
     * Boxed Boolean, so it can be null as well as true or false.
     */
    public Boolean getManaged();

    public void setManaged( Boolean isManaged );

    public Boolean getCompliant();

    public void setCompliant( Boolean isCompliant );

    /**
     * Set of DevicePropertyDTOs; an implementation may hold them as a set of its own property type.
     */
    public <T extends DevicePropertyDTO> Set<T> getDeviceProperties();

    public void setDeviceProperties( Set deviceProperties );

    public Set getDeviceInformation();

    public void setDeviceInformation( Set deviceInformation );

    /**
     * Set of DeviceGroupDTOs, despite the singular name.
     */
    public <T extends DeviceGroupDTO> Set<T> getGroup();

    public void setGroup( Set group );

    public Set getInstalledCertificates();

    public void setInstalledCertificates( Set certificates );

    public Set getInstalledProfiles();

    public void setInstalledProfiles( Set profiles );
}
