/*
 * Builds a DeviceLock request as plist XML. The optional Message and PhoneNumber entries are added
 * only when they are non-empty.
 */
package com.tornebex.smartman.iosmdm.commands;

import com.tornebex.plist.Dict;
import com.tornebex.plist.KeyObjectElement;
import com.tornebex.plist.Plist;

public class IOSMDMCommandLockDevice extends IOSMDMAbstractCommand {

    private static final String PARAM_MESSAGE = "Message";
    private static final String PARAM_PHONENUMBER = "PhoneNumber";

    private String message;
    private String phonenumber;

    /**
     * Leaves message and phone number null, so the request carries only the RequestType.
     */
    protected IOSMDMCommandLockDevice(String commandUUID) {
        super(commandUUID);
    }

    public IOSMDMCommandLockDevice(String commandUUID, String message, String phonennumber) {
        super(commandUUID);
        this.message = message;
        this.phonenumber = phonennumber;
    }

    public String requestToPlistXml() {
        Plist plist = createPlistTemplate();

        Dict commandDict = new Dict("Command", null);

        KeyObjectElement requestTypeElement = new KeyObjectElement("RequestType", "DeviceLock");
        commandDict.addChild(requestTypeElement);

        // Null and empty are treated alike. For example, message "" with phone "123" gives a
        // Command dict holding only RequestType and PhoneNumber.
        if (this.message != null && !this.message.isEmpty()) {
            KeyObjectElement payloadMessage = new KeyObjectElement(PARAM_MESSAGE, this.message);
            commandDict.addChild(payloadMessage);
        }

        // Same rule as the message: a null or empty number is left out, not written as an empty
        // string.
        if (this.phonenumber != null && !this.phonenumber.isEmpty()) {
            KeyObjectElement payloadPhonennumber = new KeyObjectElement(PARAM_PHONENUMBER, this.phonenumber);
            commandDict.addChild(payloadPhonennumber);
        }

        plist.getRootDict().addChild(commandDict);

        return plist.toXml();
    }

}
