/*
 * Carries bootstrap settings tied to another object by an Integer foreign id: a profile PIN, an
 * access point address and an initial auto-connect flag.
 */
package com.tornebex.smartman.data.dao;

/**
 * OMA DM bootstrap data of a managed object.
 */
public interface OmaDmBootstrapDTO
    extends BaseDTO
{
    public Integer getForeignId();

    public void setForeignId( Integer foreignId );

    public String getProfilePin();

    public void setProfilePin( String profilePin );

    public String getAccessPointAddress();

    public void setAccessPointAddress( String accessPointAddress );

    public Boolean getInitialAutoConnect();

    public void setInitialAutoConnect( Boolean initialAutoConnect );
}
