/*
 * Holds the key names of three passcode-related security properties and the string forms of true
 * and false; it has no behavior.
 */
package com.tornebex.smartman.iosmdm.commands;

public class IOSMDMCommandSecurityInfo {
	public final static String PROP_PASSCODEPRESENT = "PasscodePresent";
	public final static String PROP_PASSCODECOMPLIANT = "PasscodeCompliant";
	public final static String PROP_PASSCODECOMPLIANTWITHPROFILES = "PasscodeCompliantWithProfiles";
	
	public final static String VALUE_TRUE = "true";
	public final static String VALUE_FALSE = "false";
}
