/*
 * Composite key of three parts, an installed app id, a name and a uid, with value-based equals and
 * hashCode so two separately built keys with the same parts compare equal. It implements
 * Serializable, and InstalledAppProcess routes its id, name and uid accessors into an instance of
 * it.
 */
package com.tornebex.smartman.persistence.hibernate;

import java.io.Serializable;

public class InstalledAppProcessId
	implements
		Serializable
{
	private static final long serialVersionUID = -829140513441735328L;
	
	private Integer installedAppId;
	private String name;
	private String uid;
	
	public InstalledAppProcessId()
	{
	    super();
	}
	
	public InstalledAppProcessId(
		Integer installedAppId,
		String name,
		String uid)
	{
		super();
		this.installedAppId = installedAppId;
		this.name = name;
		this.uid = uid;
	}

	public Integer getInstalledAppId() {
		return installedAppId;
	}
	public void setInstalledAppId(Integer installedAppId) {
		this.installedAppId = installedAppId;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}

	public boolean equals(Object other) {
	    if (this == other) return true;
	    if ( (other == null ) ) return false;
	    if ( !(other instanceof InstalledAppProcessId) ) return false;
	    InstalledAppProcessId castOther = (InstalledAppProcessId) other; 
	    
	    // Each part matches when both sides are the same reference, which covers both being null,
	    // or when both are non-null and equal; e.g. (5, "a", null) equals a new (5, "a", null).
	    return ( (getInstalledAppId()==castOther.getInstalledAppId()) || ( getInstalledAppId()!=null && castOther.getInstalledAppId()!=null && getInstalledAppId().equals(castOther.getInstalledAppId()) ) )
	 && ( (getName()==castOther.getName()) || ( getName()!=null && castOther.getName()!=null && getName().equals(castOther.getName()) ) )
	 && ( (getUid()==castOther.getUid()) || ( getUid()!=null && castOther.getUid()!=null && getUid().equals(castOther.getUid()) ) );
	}
	
	public int hashCode() {
	    // Starts at 17 and folds in each part as 37 * result + part hash, with int overflow
	    // wrapping; an id of 5 gives 37 * 17 + 5 = 634 after the first step.
	    int result = 17;

	    result = 37 * result + getInstalledAppId().hashCode();
	    result = 37 * result + getName().hashCode();
	    result = 37 * result + getUid().hashCode();
	    
	    return result;
	}

}
