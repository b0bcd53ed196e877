package com.tornebex.smartman.data.bo;

import java.io.Serializable;

public class ProcessItem implements Serializable{
	private String uid;
	private String processName;
	private Boolean isSystem;
	static final long serialVersionUID = -4735436195361818881L;
	
	public ProcessItem(String uid, String processName, Boolean system) {
		
		this.uid = uid;
		this.processName = processName;
		this.isSystem = system;
	}
	
	/**
	 * Processes built from an installed app are always marked as non-system.
	 */
	public ProcessItem(InstalledAppProcess iproc) {
		this.uid = iproc.getUid();
		this.processName = iproc.getName();
		this.isSystem = false;
	}

	public Boolean isSystem() {
		return this.isSystem;
	}
	
	public String getProcessName() {
		return this.processName;
	}
	
	public String getUid() {
		return this.uid;
	}	
	
	public String toString() {
		StringBuffer sb = new StringBuffer();		
		sb.append("uid: ");
		sb.append(this.getUid());
		sb.append(", processName: ");
		sb.append(this.getProcessName());
		sb.append(", isSystem: ");
		// A null system flag prints as "[undefined]" instead of throwing.
		sb.append(this.isSystem()!=null ? this.isSystem().toString() : "[undefined]");		
		
		return sb.toString();
	}
	
    @Override
    /**
     * <p>Compares two ProcessItems. Two ProcessItems are considered equal if they are the same object, or if all of the following conditions are true:
     * <ul>
     * <li>neither object is null</li>
     * <li>both objects are ProcessItems</li>
     * <li>none of the items getUid(), getProcessName(), isSystem() of this object are null</li>
     * <li>getUid() of both items are equal (ignore case sensitivity)</li>
     * <li>getProcessName() of both items are equal (ignore case sensitivity)</li>
     * <li>isSystem() of both items are equal</li>     
     * </ul>
     */
    public boolean equals(Object obj) {        
    	if(obj == null)	{
        	return false;
        } else if(!(obj instanceof ProcessItem)) {
        	return false;
        } else if(obj == this) {
        	return true;
        } else {            
        	 ProcessItem procItem = (ProcessItem) obj;
        	 // An item with a null uid, name or system flag never equals another item, not even an
        	 // equal copy; only the same instance matches then. Uid and name compare without
        	 // regard to case.
        	 if(this.getUid()!=null 
        		&& this.getUid().equalsIgnoreCase(procItem.getUid())
        		&& this.getProcessName()!=null
        		&& this.getProcessName().equalsIgnoreCase(procItem.getProcessName())
        		&& this.isSystem()!=null
        		&& this.isSystem().equals(procItem.isSystem())) {
        		 
                return true;
            }
            return false;
        }
    }

    @Override
    /**
     * Returns a hashcode with a start value of 17, to which in a two step process the
     * multiplication of the objects hashcode with a prime interval is added.<br/>
     * Objects hashcodes take the following order:
     * first getUid() (Required)
     * second getProcessName() (Required)
     */
    public int hashCode() {
        int result = 17;
        // Throws NullPointerException when uid or processName is null. The hash ignores case
        // like equals does, so "A" and "a" hash the same.
        result = 37 * result + caseInsensitiveHash(getUid());
        result = 37 * result + caseInsensitiveHash(getProcessName());
        return result;
    }

    private static int caseInsensitiveHash(String s) {
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        }
        return h;
    }
	
}
