/*
 * Key names read from plists that devices send, and the MessageType values of check-in messages.
 * processResult and the handlers read PROPERTY_STATUS to branch on the reply. handleError reads
 * ErrorChain and the three per-entry keys below it.
 */
package com.tornebex.smartman.iosmdm.protocol;

/**
 * IOSMDMRequestProtocol.<br />
 * Strings and identifiers necessary for request processing (incoming calls from
 * ios devices).
 */
public class IOSMDMRequestProtocol {

    /* response plist properties */
    public final static String PROPERTY_UDID = "UDID";
    public final static String PROPERTY_COMMAND_UUID = "CommandUUID";
    public final static String PROPERTY_STATUS = "Status";
    public final static String PROPERTY_ERROR_CHAIN = "ErrorChain";

    /**
     * Keys within each ErrorChain entry. handleError formats them as "[code] [domain] description"
     * and uses -1 when ErrorCode is missing.
     */
    public final static String PROPERTY_ERROR_CHAIN_ERRORCODE = "ErrorCode";
    public final static String PROPERTY_ERROR_CHAIN_ERRORDOMAIN =
            "ErrorDomain";
    public final static String PROPERTY_ERROR_CHAIN_ERRORDESCRIPTION =
            "USEnglishDescription";

    /* /response plist properties */

    /* checkin response properties */

    public final static String CHECKIN_PROPERTY_MESSAGETYPE = "MessageType";
    public final static String CHECKIN_PROPERTY_TOPIC = "Topic";
    public final static String CHECKIN_PROPERTY_UDID = "UDID";
    public final static String CHECKIN_PROPERTY_TOKEN = "Token";
    public final static String CHECKIN_PROPERTY_PUSHMAGIC = "PushMagic";
    public final static String CHECKIN_PROPERTY_UNLOCKTOKEN = "UnlockToken";

    /**
     * Values the MessageType key can carry in a check-in message.
     */
    public final static String CHECKIN_MESSAGETYPE_AUTHENTICATE = "Authenticate";
    public final static String CHECKIN_MESSAGETYPE_TOKENUPDATE = "TokenUpdate";
    public final static String CHECKIN_MESSAGETYPE_CHECKOUT = "CheckOut";

    /* /checkin response properties */
}
