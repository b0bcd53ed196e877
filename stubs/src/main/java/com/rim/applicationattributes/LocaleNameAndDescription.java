/*
 * Stand-in for BlackBerry's BES API (com.rim.applicationattributes.LocaleNameAndDescription), which is not served.
 * Only the members that the project calls.
 */
package com.rim.applicationattributes;

/**
 * A localized name and description; the project only tests for this type.
 */
public class LocaleNameAndDescription {
}
