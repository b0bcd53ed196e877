/*
 * Holds three optional on/off settings (voice roaming, data roaming and personal hotspot) for one
 * payload type and converts them to and from a plist NSDictionary. initFromDict fills the fields
 * from a parsed dictionary, and toDict writes them back after the base properties. A null field
 * means "not specified" throughout: getters return null and toDict omits that key.
 */
package com.tornebex.smartman.data.bo.iosmobileconfig;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;

import java.util.UUID;

public class ExtendedConfiguration extends Payload {
    protected static final String KEY_VOICEROAMING = "voiceRoaming";
    protected static final String KEY_DATAROAMING = "dataRoaming";
    protected static final String KEY_PERSONALHOTSPOT = "personalHotspot";
    public static final String PAYLOAD_TYPE = "com.dalvavio.extendedconfig";
    private NSNumber voiceRoaming;
    private NSNumber dataRoaming;
    private NSNumber personalHotspot;

    public ExtendedConfiguration() {
        setPayloadType(PAYLOAD_TYPE);
        setPayloadVersion(1);
        setPayloadDescription("Extended iOS configuration");
        setPayloadOrganization("");
        setPayloadDisplayName("Extended iOS configuration");
        // The identifier is derived from the same UUID with dashes turned into dots, so
        // "0A1B-2C3D" gives "0A1B.2C3D".
        String uuidString = UUID.randomUUID().toString().toUpperCase();
        setPayloadUUID(uuidString);
        setPayloadIdentifier(uuidString.replaceAll("-", "."));
    }

    @Override
    protected void initFromDict(NSDictionary dict) throws Exception {
        // A key that is absent leaves the field null. A key holding a non-number value makes the
        // cast throw, which escapes through the declared Exception.
        setVoiceRoaming((NSNumber) dict.objectForKey(KEY_VOICEROAMING));
        setDataRoaming((NSNumber) dict.objectForKey(KEY_DATAROAMING));
        setPersonalHotspot((NSNumber) dict.objectForKey(KEY_PERSONALHOTSPOT));
    }

    protected String getSupportedPayloadType() {
        return PAYLOAD_TYPE;
    }

    @Override
    protected NSDictionary toDict() {
        NSDictionary dict = new NSDictionary();
        appendBasicPropsToDict(dict);
        // Unset fields are skipped, so a payload built with the constructor alone carries only the
        // base properties.
        if (dataRoaming != null)
            dict.put(KEY_DATAROAMING, dataRoaming);
        if (voiceRoaming != null)
            dict.put(KEY_VOICEROAMING, voiceRoaming);
        if (personalHotspot != null)
            dict.put(KEY_PERSONALHOTSPOT, personalHotspot);
        return dict;
    }

    /**
     * Keeps initFromDict able to store null, which the boolean overload below cannot express.
     */
    private void setVoiceRoaming(NSNumber voiceRoaming) {
        this.voiceRoaming = voiceRoaming;
    }

    /**
     * Set Voice roaming
     */
    public void setVoiceRoaming(boolean voiceRoaming) {
        this.voiceRoaming = new NSNumber(voiceRoaming);
    }

    /**
     * The result is boxed and may be null, so callers must check it before unboxing.
     */
    public Boolean getVoiceRoaming() {
        if (voiceRoaming != null) {
            return voiceRoaming.boolValue();
        } else {
            return null;
        }
    }

    private void setDataRoaming(NSNumber dataRoaming) {
        this.dataRoaming = dataRoaming;
    }

    /**
     * Set Data roaming
     */
    public void setDataRoaming(boolean dataRoaming) {
        this.dataRoaming = new NSNumber(dataRoaming);
    }

    public Boolean getDataRoaming() {
        if (dataRoaming != null) {
            return dataRoaming.boolValue();
        } else {
            return null;
        }
    }

    /**
     * Passing null here clears the setting, so toDict drops its key.
     */
    public void setPersonalHotspot(NSNumber personalHotspot) {
        this.personalHotspot = personalHotspot;
    }

    /**
     * Set personal hotspot
     */
    public void setPersonalHotspot(boolean personalHotspot) {
        this.personalHotspot = new NSNumber(personalHotspot);
    }

    public Boolean getPersonalHotspot() {
        if (personalHotspot != null) {
            return personalHotspot.boolValue();
        } else {
            return null;
        }
    }
}
