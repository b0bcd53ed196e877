/*
 * Holds an iOS MDM reply as two plain fields with direct getters and setters and no checks. Until
 * a caller sets them, the plist text is null and isNoMoreCommands returns false, so a new response
 * claims nothing about command state beyond that default.
 */
package com.tornebex.smartman.iosmdm;

public class IOSMDMResponseImpl implements IOSMDMResponse {

	private String plist;
	
	private boolean noMoreCommands;
	
	/* (non-Javadoc)
	 * @see com.tornebex.smartman.iosmdm.IOSMDMResponse#setPlist(java.lang.String)
	 */
	@Override
	public void setPlist(String plist) {
		this.plist = plist;
	}
	
	/* (non-Javadoc)
	 * @see com.tornebex.smartman.iosmdm.IOSMDMResponse#getPlist()
	 */
	@Override
	public String getPlist() {
		return plist;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.iosmdm.IOSMDMResponse#isNoMoreCommands()
	 */
	@Override
	public boolean isNoMoreCommands() {
		return noMoreCommands;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.iosmdm.IOSMDMResponse#setNoMoreCommands(boolean)
	 */
	@Override
	public void setNoMoreCommands(boolean noMoreCommands) {
		this.noMoreCommands = noMoreCommands;
	}

	
}
