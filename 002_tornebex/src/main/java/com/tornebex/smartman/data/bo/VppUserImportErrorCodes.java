/*
 * Defines short codes for import outcomes: zero is OK, and each negative value names one distinct
 * error.
 */
package com.tornebex.smartman.data.bo;

public class VppUserImportErrorCodes {

    public final static short OK = 0;
    public final static short UNKNOWN_ERROR = -1;
    public final static short TOKEN_COUNT_INVALID = -2;
    public final static short MANDATORY_VALUE_MISSING = -3;
    public final static short DUPLICATE_EMAIL_IN_IMPORT = -4;
    public final static short EMAIL_INVALID = -5;

}
