/*
 * Stand-in for BlackBerry's BES API (com.rim.bes.bas.AutoBackupResultEnumType), which is not served.
 * Only the members that the project calls.
 */
package com.rim.bes.bas;

/**
 * The project only tests for this type, so no constant is needed.
 */
public enum AutoBackupResultEnumType {
}
