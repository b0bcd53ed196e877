/*
 * Holds only static string constants: keys that name compliance actions, and the strings "1" and
 * "0" used as their true and false values.
 */
package com.tornebex.smartman.compliance;

public abstract class ComplianceCriteriaActionConstants
{
    public static final String VALUE_TRUE = "1";

    public static final String VALUE_FALSE = "0";

    public static final String KEY_DISALLOW_EAS_TRAFFIC = "disallow_eas_traffic";
    public static final String KEY_EMAIL_ADMIN = "email_admin";
    public static final String KEY_TRANSFER_TASKBUNDLE = "transfer_taskbundle";
    public static final String KEY_DISALLOW_NETWORK_ACCESS = "disallow_network_access";
    public static final String KEY_DISALLOW_SME = "disallow_sme";
}
