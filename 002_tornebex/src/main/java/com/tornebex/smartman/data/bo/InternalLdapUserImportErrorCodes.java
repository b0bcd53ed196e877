package com.tornebex.smartman.data.bo;

/**
 * Result codes of an LDAP user import: 0 means success and every failure is negative.
 */
public class InternalLdapUserImportErrorCodes {

	public static final short OK = 0;					//kein Fehler
	public static final short UNKNOWN_ERROR = -1; 		//alles andere
	public static final short TOKEN_COUNT_INVALID = -2; //Anzahl der gesplitteten Daten ist falsch
	public static final short MANDATORY_VALUE_MISSING = -3;	//fehlende Pflichtfelder
	public static final short DUPLICATE_NAME_IN_IMPORT = -4; //mehrfache Benutzer
	public static final short PHONENUMBER_INVALID = -5; //ungültige Rufnummer
	public static final short EMAIL_INVALID = -6; //ungültige email-Adresse
}
