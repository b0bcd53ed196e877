package com.tornebex.smartman.iosmdm.protocol;

/**
 * IOSMDMStatusCodes.<br />
 * Status codes returned from devices when answering to mdm commands. Internal
 * status codes used by smartman that are not device statuses are also
 * listed.
 */
public class IOSMDMStatusCodes {
    // processed successful
    public final static String STATUS_ACKNOWLEDGED = "Acknowledged";

    // error in processing
    public final static String STATUS_ERROR = "Error";

    // command format error
    public final static String STATUS_COMMANDFORMATERROR = "CommandFormatError";

    // there are no commands in queue
    public final static String STATUS_IDLE = "Idle";

    // the device cannot process the command right now
    public final static String STATUS_NOTNOW = "NotNow";

    // internal status used by smartman while waiting for user interaction
    public final static String INTERNAL_STATUS_WAITFORUSERINTERACTION =
            "WaitForUserInteraction";
}
