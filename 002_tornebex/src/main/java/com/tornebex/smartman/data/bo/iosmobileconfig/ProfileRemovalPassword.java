/*
 * Models the removal-password payload of an Apple configuration profile. The constructor fills the
 * common payload fields, initFromDict reads the password from a parsed plist dictionary, and
 * toDict writes it back next to the basic properties. The password is held as an NSString. The
 * public String setter and getter convert at the boundary and pass null through both ways.
 */
package com.tornebex.smartman.data.bo.iosmobileconfig;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;

import java.util.UUID;

public class ProfileRemovalPassword extends Payload {

    public static final String PAYLOAD_TYPE = "com.apple.profileRemovalPassword";
    protected static final String KEY_REMOVALPASSWORD = "RemovalPassword";
    private NSString removalPassword;

    public ProfileRemovalPassword() {
        setPayloadType(PAYLOAD_TYPE);
        setPayloadVersion(1);
        setPayloadDescription("");
        setPayloadOrganization("");
        setPayloadDisplayName("");
        // One random uppercase UUID serves as both the UUID and the identifier. The identifier
        // swaps each hyphen for a dot, so "AB-CD" becomes "AB.CD".
        String uuid = UUID.randomUUID().toString().toUpperCase();
        setPayloadUUID(uuid);
        setPayloadIdentifier(uuid.replaceAll("-", "."));
    }

    @Override
    protected void initFromDict(NSDictionary dict) throws Exception {
        setRemovalPassword((NSString) dict.objectForKey(KEY_REMOVALPASSWORD));
    }

    @Override
    protected String getSupportedPayloadType() {
        return PAYLOAD_TYPE;
    }

    @Override
    protected NSDictionary toDict() {
        NSDictionary dict = new NSDictionary();
        appendBasicPropsToDict(dict);
        // An unset password leaves the key out of the dictionary instead of writing an empty
        // value.
        if (removalPassword != null) {
            dict.put(KEY_REMOVALPASSWORD, removalPassword);
        }
        return dict;
    }

    private void setRemovalPassword(NSString removalPassword) {
        this.removalPassword = removalPassword;
    }

    public void setRemovalPassword(String removalPassword) {
        if (removalPassword == null) {
            this.removalPassword = null;
        } else {
            this.removalPassword = new NSString(removalPassword);
        }
    }

    public String getRemovalPassword() {
        if (this.removalPassword != null) {
            return this.removalPassword.toString();
        }
        return null;
    }
}
