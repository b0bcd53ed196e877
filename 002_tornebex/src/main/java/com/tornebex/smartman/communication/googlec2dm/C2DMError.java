/*
 * Names the error codes that the C2DM send reply carries after "Error="; sendC2DMessage compares
 * the caught code against NOT_REGISTERED and INVALID_REGISTRATION.
 */
package com.tornebex.smartman.communication.googlec2dm;

public final class C2DMError {

	public static final String QUOTA_EXCEEDED = "QuotaExceeded";
	public static final String DEVICE_QUOTA_EXCEEDED = "DeviceQuotaExceeded";
	public static final String INVALID_REGISTRATION = "InvalidRegistration";
	public static final String NOT_REGISTERED = "NotRegistered";
	public static final String MESSAGE_TOO_BIG = "MessageTooBig";
	public static final String MISSING_COLLAPSE_KEY = "MissingCollapseKey";
}
