/*
 * Identifies a property by the pair of managed-object id and property key; two instances are equal
 * when both parts match, and the hash mixes both parts, so it can act as a map or set key and as
 * the key held by RcsManagedObjectProperty.
 */
package com.tornebex.smartman.persistence.hibernate;

import java.io.Serializable;

/**
 * RcsPropertyId
 * 
 */
public class RcsManagedObjectPropertyId implements Serializable {

    /** identifier field */
	private static final long serialVersionUID = -1776859185818226265L;
	
    /** identifier field */
    private Integer rcsobjectId;

    /** identifier field */
    private String propertyKey;

    /** default constructor */
    public RcsManagedObjectPropertyId() { }
    
    /** constructor */
    public RcsManagedObjectPropertyId(Integer id, String key) {
    	this.propertyKey = key;
        this.rcsobjectId = id;
    }
    
	/**
	 * @return the rcsobjectId
	 */
	public Integer getRcsobjectId() {
		return rcsobjectId;
	}

	/**
	 * @param rcsobjectId the rcsobjectId to set
	 */
	public void setRcsobjectId(Integer rcsobjectId) {
		this.rcsobjectId = rcsobjectId;
	}

	/**
	 * @return the propertyKey
	 */
	public String getPropertyKey() {
		return propertyKey;
	}

	/**
	 * @param propertyKey the propertyKey to set
	 */
	public void setPropertyKey(String propertyKey) {
		this.propertyKey = propertyKey;
	}

    @Override
    public boolean equals(Object other) {
        if ( (this == other ) ) return true;
        if ( (other == null ) ) return false;
        if ( !(other instanceof RcsManagedObjectPropertyId) ) return false;
        // Each component counts as equal when both sides are null or both are non-null and equal
        // by value; == is tried first, which also covers the null/null case, so (null, "a") equals
        // (null, "a"), while Integer values such as 5 and 5 still match through equals.
        RcsManagedObjectPropertyId castOther = (RcsManagedObjectPropertyId) other;
         
        // both the object id and the property key have to match
        return ( (this.getRcsobjectId()==castOther.getRcsobjectId()) || ( this.getRcsobjectId()!=null && castOther.getRcsobjectId()!=null && this.getRcsobjectId().equals(castOther.getRcsobjectId()) ) )
 && ( (this.getPropertyKey()==castOther.getPropertyKey()) || ( this.getPropertyKey()!=null && castOther.getPropertyKey()!=null && this.getPropertyKey().equals(castOther.getPropertyKey()) ) );
   }
   
    @Override
    public int hashCode() {
        int result = 17;
        
        // Both fields are dereferenced directly, so both must be non-null before hashing. For id 5
        // and key "a": 37*17+5 = 634, then 37*634+97 = 23555.
        result = 37 * result + this.getRcsobjectId().hashCode(); 
        result = 37 * result + this.getPropertyKey().hashCode(); 
        return result;
    }

    @Override
    public String toString() {
    	StringBuffer buff = new StringBuffer();
    	buff.append(new StringBuilder("RcsObjectId:").append(this.getRcsobjectId()).toString());
    	buff.append(new StringBuilder(", PropertyKey:").append(this.getPropertyKey()).toString());
        return buff.toString();
    }   

}
