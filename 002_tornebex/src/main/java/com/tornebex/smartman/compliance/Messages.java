/*
 * Holds message templates with numbered {n} placeholders, which formatMessage fills by position.
 */
package com.tornebex.smartman.compliance;

public class Messages
{
    public static final String EAS_PERMISSION_CHANGED_MANUAL_PERMIT = "{0}: manually set to permitted by {1}";

    public static final String EAS_PERMISSION_CHANGED_MANUAL_DENY = "{0}: manually set to denied by {1}";

    public static final String EAS_PERMISSION_CHANGED_AUTO_PERMIT = "{0}: automatically set to permitted";

    public static final String EAS_PERMISSION_CHANGED_AUTO_DENY = "{0}: automatically set to denied, reason: {1}";

    public static final String EAS_PERMISSION_CHANGED_TO_AUTO = "{0}: set to automatic mode by {1}, traffic is: {2}";

    public static final String EAS_PERMISSION_DENIED_REASON_NOT_COMPLIANT = "device is not compliant";

    public static final String EAS_PERMISSION_CHANGED_UNINSTALLATION_DENY = "{0}: set to denied, reason: uninstallation task was created";


    public static String formatMessage(final String message, final String[] values)
    {
        String ret = message;

        for (int i = 0; i < values.length; i++)
        {
            // replaceAll reads values[i] as a regex replacement, so a "$" or "\" in it is taken as
            // a group reference or escape rather than copied, and may throw; placeholders past the
            // array stay as they are.
            ret = ret.replaceAll("\\{" + i + "\\}", values[i]);
        }

        return ret;
    }
}
