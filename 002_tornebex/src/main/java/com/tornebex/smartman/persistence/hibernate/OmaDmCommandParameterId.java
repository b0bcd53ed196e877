/*
 * Two-part key of a command id and a position, with content-based equals and hashCode so keys
 * built separately with the same numbers compare equal; OmaDmCommandParameter stores its id and
 * position in one of these.
 */
package com.tornebex.smartman.persistence.hibernate;

import java.io.Serializable;

public class OmaDmCommandParameterId
	implements
		Serializable
{
	private static final long serialVersionUID = 6194702772830937654L;
	
	private Integer commandId;
	private Integer position;
	
	public OmaDmCommandParameterId()
	{
	    super();
	}
	
	public OmaDmCommandParameterId(
		Integer commandId,
		Integer position)
	{
		super();
		this.commandId = commandId;
		this.position = position;
	}
	
	public Integer getCommandId() {
		return commandId;
	}
	public void setCommandId(Integer commandId) {
		this.commandId = commandId;
	}
	
	public Integer getPosition() {
		return position;
	}
	public void setPosition(Integer position) {
		this.position = position;
	}
	
	

	public boolean equals(Object other) {
	    if (this == other) return true;
	    if ( (other == null ) ) return false;
	    if ( !(other instanceof OmaDmCommandParameterId) ) return false;
	    OmaDmCommandParameterId castOther = (OmaDmCommandParameterId) other; 
	    
	    // Each part matches on the same reference, including both null, or on Integer.equals when
	    // both are set; e.g. (3, 1) equals a new (3, 1).
	    return 	( (getCommandId()==castOther.getCommandId()) || ( getCommandId()!=null && castOther.getCommandId()!=null && getCommandId().equals(castOther.getCommandId()) ) )
	 && ( (getPosition()==castOther.getPosition()) || ( getPosition()!=null && castOther.getPosition()!=null && getPosition().equals(castOther.getPosition()) ) );
	}
	
	public int hashCode() {
	    // With commandId 3 and position 1: 37 * 17 + 3 = 632, then 37 * 632 + 1 = 23385.
	    int result = 17;

	    result = 37 * result + getCommandId().hashCode();
	    result = 37 * result + getPosition().hashCode();
	    
	    return result;
	}
	
}
