/*
 * Integer error codes numbered 9600 through 9619 in sequence, each named for the failure it stands
 * for, so a numeric error can be compared with a named constant instead of a bare number.
 */
package com.tornebex.smartman.communication.applevpp;

/**
 * All twenty members are public static final ints, which makes them compile-time constants that
 * can serve as switch case labels.
 */
public class ErrorNumber {
	public static final int MISSING_REQUIRED_ARGUMENT	= 9600;
	public static final int LOGIN_REQUIRED	= 9601;
	public static final int INVALID_ARGUMENT	= 9602;
	public static final int INTERNAL_ERROR	= 9603;
	public static final int RESULT_NOT_FOUND	= 9604;
	public static final int ACCOUNT_STOREFRONT_INCORRECT	= 9605;
	public static final int ERROR_CONSTRUCTING_TOKEN	= 9606;
	public static final int LICENSE_IS_IRREVOCABLE	= 9607;
	public static final int	EMPTY_RESPONSE_FROM_SHAREDDATA_SERVICE	= 9608;
	public static final int REGISTERED_USER_NOT_FOUND	= 9609;
	public static final int LICENSE_NOT_FOUND	= 9610;
	public static final int ADMIN_USER_NOT_FOUND	= 9611;
	public static final int FAILED_TO_CREATE_CLAIM_JOB	= 9612;
	public static final int FAILED_TO_CREATE_UNCLAIM_JOB	= 9613;
	public static final int INVALID_DATE_FORMAT	= 9614;
	public static final int ORGCOUNTRY_NOT_FOUND	= 9615;
	public static final int LICENSE_ALREADY_ASSIGNED	= 9616;
	public static final int URL_HAS_MOVED	= 9617;
	public static final int USER_ALREADY_RETIRED	= 9618;
	public static final int LICENSE_NOT_ASSOCIATED	= 9619;
}
