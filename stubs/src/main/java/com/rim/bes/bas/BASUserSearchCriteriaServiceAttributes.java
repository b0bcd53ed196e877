/*
 * Stand-in for BlackBerry's BES API (com.rim.bes.bas.BASUserSearchCriteriaServiceAttributes), which is not served.
 * Only the members that the project calls.
 */
package com.rim.bes.bas;

public class BASUserSearchCriteriaServiceAttributes extends BASUserSearchCriteriaServiceAttributesType {
}
