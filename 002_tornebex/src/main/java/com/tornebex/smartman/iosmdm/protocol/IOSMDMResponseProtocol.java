package com.tornebex.smartman.iosmdm.protocol;

/**
 * IOSMDMResponseProtocol.<br />
 * Strings and identifiers necessary for response processing.
 */
public class IOSMDMResponseProtocol {
    /* response properties */

    public final static String PROPERTY_COMMAND_UUID = "CommandUUID";
    /**
     * Command and RequestType name the nested command dictionary and its type in outgoing
     * responses.
     */
    public final static String PROPERTY_COMMAND = "Command";
    public final static String PROPERTY_REQUESTTYPE = "RequestType";
    /* /response properties */
}
