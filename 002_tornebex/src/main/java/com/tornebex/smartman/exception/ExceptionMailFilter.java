package com.tornebex.smartman.exception;

import java.util.Vector;

/**
 * Simple filter mechanism for exception mail. Ensures that no mails with exception messages containing the 
 * blacklist patterns defined in the constructor are send. 
 */
public class ExceptionMailFilter {
	
	/**
	 * Substring patterns checked in order; a message matching any one is suppressed. Fixed at
	 * construction and never changed afterwards.
	 */
	private String[] patterns;

	/**
	 * Creates an instance of ExceptionMailFilter
	 */
	public ExceptionMailFilter() {
		Vector<String> tmp = new Vector<String>();
		
		tmp.add ("Could not find dto, id=");
		tmp.add ("Row was updated or deleted by another transaction (or unsaved-value mapping was incorrect):");
		tmp.add ("could not find ios mdm profile items");
		tmp.add ("could not find ios mdm provisioning profile items");
		tmp.add ("could not connect to ldap");
		
		// Copied into a plain array so each match check walks a fixed array.
		this.patterns = tmp.toArray ( new String[tmp.size()] );
	}
	
	/**
	 * Checks whether the specified string contains any of the blacklist patterns.
	 * 
	 * @param cause
	 * 		cause to inspect
	 * @return
	 * 		true if matches else false
	 */
	public boolean matches (String cause) {
		// A null message never matches, so a cause without a message is not filtered out.
		if (cause == null)
			return false;
		
		boolean ret = false;
		
		for (int i = 0; i < this.patterns.length; i++) {
			// Plain case-sensitive substring test; differently cased text does not match.
			if (cause.indexOf (this.patterns[i]) != -1){
				ret = true;
				break;
			}
		}
		
		return ret;
	}
}
