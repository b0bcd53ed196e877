/*
 * Integer codes that TransitionWizard and its subclasses record per device that got no transition.
 * ERROR_NONE (0) is the only success value and every failure code is negative, so callers can test
 * for failure with a negative check.
 */
package com.tornebex.smartman.data.bo;

/**
 * 
 * Represents the error codes used throughout the TransitionWizard 
 *
 */
public class TransitionWizardError {

	/**
	 * The value insertWizardSpecificData must return for the transition to be inserted.
	 */
	public final static int ERROR_NONE = 0;
	public final static int ERROR_SOFTWARE_NOT_INSTALLED = -1;
	public final static int ERROR_SAVING_SPECIFIC_RCSMO = -2;
	public final static int ERROR_WRONG_PARAMETER = -3;
	public final static int ERROR_NO_SMARTMANCLIENT = -4;
	public final static int ERROR_CREATE_INITIAL_DATA = -5;
	public final static int ERROR_CREATE_DOWNLOAD_DIRECTORY = -6;
	/**
	 * Set when insertWizardSpecificData throws or the insert itself fails.
	 */
	public final static int ERROR_CREATING_TRANSITION = -7;
	public final static int ERROR_SOFTWARE_ALREADY_INSTALLED = -8;
	public final static int ERROR_WRONG_OS = -9;
	public final static int ERROR_CREATING_DTOFACTORY = -10;
	public final static int ERROR_REQUESTING_SPECIFIC_RCSMO = -11;
	/**
	 * Set when reloading the device throws something other than a find failure.
	 */
	public final static int ERROR_UNKNOWN = -12;

	public final static int ERROR_OMADM_NOT_BOOTSTRAPPED = -13;
	public final static int ERROR_OMADM_ALREADY_BOOTSTRAPPED = -14;
	public final static int ERROR_OMADM_ALREADY_TARMED = -15;
	public final static int ERROR_NO_FILES_TO_RESTORE = -16;
	public final static int ERROR_IOSMDM_NOT_CONFIGURED = -17;

	public final static int ERROR_IOSMDM_ALREADY_BOOTSTRAPPED = -18;
	/**
	 * Set by createTransitions when the device cannot be reloaded.
	 */
	public final static int ERROR_DEVICE_NOT_FOUND = -19;
	/**
	 * Set when an explicitly chosen device reports no group.
	 */
	public final static int ERROR_DEVICE_GROUP_NOT_FOUND = -20;
	/**
	 * Set when the RcsMo has no id or is not related to the device's customer.
	 */
	public final static int ERROR_RCSMO_NOT_FOUND = -21;

	public final static int ERROR_NO_BES_RELATION = -22;
	public final static int ERROR_IOSMDM_OPERATION_NOT_SUPPORTED = -23;

	public final static int ERROR_FEATURE_UNSUPPORTED_BY_CLIENT = -24;

	public final static int ERROR_WINPHONE_ALREADY_ENROLLED = -25;
	
	public final static int ERROR_NO_APP_LICENSES_AVAILABLE = -26;
	public final static int ERROR_DEVICE_NOT_LINKED_TO_USER = -27;
}
