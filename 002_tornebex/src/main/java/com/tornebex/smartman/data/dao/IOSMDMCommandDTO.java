/*
 * Adds to BaseDTO paired getters and setters for a command's foreign id, position, name, plist,
 * rcs object id, result, error chain and command UUID, each held as an Integer or String value.
 */
package com.tornebex.smartman.data.dao;

/**
 * <p>
 * Java bean for an iOS MDM command
 * </p>
 */
public interface IOSMDMCommandDTO extends BaseDTO {
    public abstract void setForeignId(Integer foreignId);
    public abstract Integer getForeignId();
    public abstract void setPosition(Integer position);
    public abstract Integer getPosition();
    public abstract void setName(String name);
    public abstract String getName();
    public abstract void setPlist(String plist);
    public abstract String getPlist();
    public abstract Integer getRcsObjectId();
	public abstract void setRcsObjectId(Integer rcsObjectId);
	public abstract void setResult(String result);
	public abstract String getResult();
	public abstract void setErrorChain(String errorChain);
	public abstract String getErrorChain();
	public abstract void setCommandUUID(String commandUUID);
	public abstract String getCommandUUID();
}
