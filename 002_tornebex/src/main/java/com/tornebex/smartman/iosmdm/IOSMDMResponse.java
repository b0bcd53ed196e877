/*
 * Declares a reply to an iOS MDM device: a property-list body held as text, plus a flag saying no
 * more commands follow.
 */
package com.tornebex.smartman.iosmdm;

public interface IOSMDMResponse {

	public abstract void setPlist(String plist);

	public abstract String getPlist();

	public abstract boolean isNoMoreCommands();

	public abstract void setNoMoreCommands(boolean noMoreCommands);

}
