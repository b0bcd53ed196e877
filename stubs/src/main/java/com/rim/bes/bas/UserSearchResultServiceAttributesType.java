/*
 * Stand-in for BlackBerry's BES API (com.rim.bes.bas.UserSearchResultServiceAttributesType), which is not served.
 * Only the members that the project calls.
 */
package com.rim.bes.bas;

/**
 * Base of the attribute blocks that each BES service adds to a found user.
 */
public abstract class UserSearchResultServiceAttributesType {
}
