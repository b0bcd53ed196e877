package com.tornebex.smartman.oma;

/**
 * allows to check whether a given sessionSlot was already used.
 */
public interface SessionSlotProvider {

	/**
	 * check whether the given orNR is valid and if the current message can be processed.
	 * 
	 * @param orNr the orNr from the current message
	 * @return <code>true</code> if this orNr was not used till now for this session.
	 */
	boolean isSessionSlotAvailable(String orNr);
	
}
