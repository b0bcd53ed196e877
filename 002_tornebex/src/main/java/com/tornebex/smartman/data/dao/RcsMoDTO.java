/*
 * Describes a customer's managed object by internal name and version, display name, description,
 * version, object type and a visibility flag. Its operating systems, related customers, properties
 * and redemption codes are kept as Sets.
 */
package com.tornebex.smartman.data.dao;

import java.util.Set;

/**
 * A managed object of a customer (package, profile, command bundle, ...).
 */
public interface RcsMoDTO
    extends BaseDTO
{
    public Integer getCustomerId();

    public void setCustomerId( Integer customerId );

    public String getInternalName();

    public void setInternalName( String internalName );

    /**
     * An Integer, unlike the String version below.
     */
    public Integer getInternalVersion();

    public void setInternalVersion( Integer internalVersion );

    public String getName();

    public void setName( String name );

    public String getDescription();

    public void setDescription( String description );

    public String getVersion();

    public void setVersion( String version );

    public String getObjectType();

    public void setObjectType( String objectType );

    public Boolean getInvisible();

    public void setInvisible( Boolean invisible );

    /**
     * Every Set in this type is raw, so elements return as Object and callers must cast them.
     */
    public Set getOs();

    public void setOs( Set os );

    public Set getRelatedCustomers();

    public void setRelatedCustomers( Set relatedCustomers );

    public Set getRcsmoProperties();

    public void setRcsmoProperties( Set rcsmoProperties );

    public Set getRedemptionCodes();

    public void setRedemptionCodes( Set redemptionCodes );
}
