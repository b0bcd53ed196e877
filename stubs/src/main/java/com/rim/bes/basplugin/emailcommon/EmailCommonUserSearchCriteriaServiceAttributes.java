/*
 * Stand-in for BlackBerry's BES API (com.rim.bes.basplugin.emailcommon.EmailCommonUserSearchCriteriaServiceAttributes), which is not served.
 * Only the members that the project calls.
 */
package com.rim.bes.basplugin.emailcommon;

public class EmailCommonUserSearchCriteriaServiceAttributes extends EmailCommonUserSearchCriteriaServiceAttributesType {
}
