package com.tornebex.smartman.data.dao;

/**
 * A process of an installed app; its id is the id of the app.
 */
public interface InstalledAppProcessDTO
    extends BaseDTO
{
    public String getName();

    public void setName( String name );

    /**
     * The uid is kept as a String; no numeric form is assumed.
     */
    public String getUid();

    public void setUid( String uid );
}
