/*
 * Describes a publication owned by an Integer customer id: its name, description and path, two
 * Boolean switches for pushing changes and sending a notification, the notification text, and its
 * files and devices as Sets.
 */
package com.tornebex.smartman.data.dao;

import java.util.Set;

/**
 * A publication: files that are distributed to devices.
 */
public interface PublicationDTO
    extends BaseDTO
{
    public Integer getCustomerId();

    public void setCustomerId( Integer customerId );

    public String getName();

    public void setName( String name );

    public String getDescription();

    public void setDescription( String description );

    public String getPath();

    public void setPath( String path );

    public Boolean getPushChanges();

    public void setPushChanges( Boolean pushChanges );

    public Boolean getSendNotification();

    public void setSendNotification( Boolean sendNotification );

    public String getNotificationText();

    public void setNotificationText( String notificationText );

    /**
     * Raw Set: elements come back as Object and must be cast by the caller.
     */
    public Set getFiles();

    public void setFiles( Set files );

    /**
     * Also a raw Set, so the same cast applies to its elements.
     */
    public Set getDevices();

    public void setDevices( Set devices );
}
