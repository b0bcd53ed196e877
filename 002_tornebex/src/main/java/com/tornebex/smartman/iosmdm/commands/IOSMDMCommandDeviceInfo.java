/*
 * Builds a DeviceInformation request that asks the device for a fixed set of properties. The query
 * list is not passed in. Instead, the constructor scans the class by reflection and collects the
 * value of every public static final String field whose name starts with PROP_, so adding or
 * removing such a constant changes what is queried. requestToPlistXml then writes those names as
 * the Queries array next to the RequestType.
 */
package com.tornebex.smartman.iosmdm.commands;

import com.tornebex.plist.Dict;
import com.tornebex.plist.KeyObjectElement;
import com.tornebex.plist.Plist;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IOSMDMCommandDeviceInfo extends IOSMDMAbstractCommand {

    private static final Log logger = LogFactory.getLog(IOSMDMCommandDeviceInfo.class);

    private static final String PARAM_QUERIES = "Queries";

    /**
     * Filled only by the constructor; each entry is one property name, such as "DeviceName".
     */
    private List<String> queries = new ArrayList<String>();

    /**
     * Name prefix that marks a constant as a property to query.
     */
    private static final String PREFIX_PROP = "PROP_";

    /**
     * Each PROP_ constant is picked up by the constructor's scan and sent as one query; its value
     * is the name the device reports under.
     */
    public static final String PROP_DEVICENAME = "DeviceName";

    public static final String PROP_OSVERSION = "OSVersion";

    public static final String PROP_BUILDVERSION = "BuildVersion";

    public static final String PROP_MODELNAME = "ModelName";

    public static final String PROP_MODEL = "Model";

    public static final String PROP_PRODUCTNAME = "ProductName";

    public static final String PROP_SERIALNUMBER = "SerialNumber";

    public static final String PROP_DEVICECAPACITY = "DeviceCapacity";

    public static final String PROP_AVAILABLEDEVICECAPACITY = "AvailableDeviceCapacity";

    public static final String PROP_IMEI = "IMEI";

    public static final String PROP_MEID = "MEID";

    public static final String PROP_MODEMFIRMWAREVERSION = "ModemFirmwareVersion";

    public static final String PROP_ICCID = "ICCID";

    public static final String PROP_BLUETOOTHMAC = "BluetoothMAC";

    public static final String PROP_WIFIMAC = "WiFiMAC";

    public static final String PROP_CURRENTCARRIERNETWORK = "CurrentCarrierNetwork";

    public static final String PROP_SIMCARRIERNETWORK = "SIMCarrierNetwork";

    public static final String PROP_CARRIERSETTINGSVERSION = "CarrierSettingsVersion";

    public static final String PROP_PHONENUMBER = "PhoneNumber";

    public static final String PROP_DATAROAMINGENABLED = "DataRoamingEnabled";

    public static final String PROP_SIMMCC = "SIMMCC";

    public static final String PROP_SIMMNC = "SIMMNC";

    public static final String PROP_SUBSCRIBERMCC = "SubscriberMCC";

    public static final String PROP_SUBSCRIBERMNC = "SubscriberMNC";

    public static final String PROP_CURRENTMCC = "CurrentMCC";

    public static final String PROP_CURRENTMNC = "CurrentMNC";

    public static final String PROP_ISROAMING = "IsRoaming";

    public static final String PROP_CELLULAR_TECHNOLOGY = "CellularTechnology";

    public static final String PROP_BATTERY_LEVEL = "BatteryLevel";

    public static final String PROP_SUBSCRIBERCARRIERNETWORK = "SubscriberCarrierNetwork";

    public static final String PROP_VOICE_ROAMING_ENABLED = "VoiceRoamingEnabled";

    public static final String PROP_ISSUPERVISED = "IsSupervised";

    public static final String PROP_ISDEVICELOCATORSERVICEENABLED = "IsDeviceLocatorServiceEnabled";

    public static final String PROP_ISDONOTDISTURBINEFFECT = "IsDoNotDisturbInEffect";

    public static final String PROP_ETHERNETMACS = "EthernetMACs";

    public static final String PROP_PERSONALHOTSPOTENABLED = "PersonalHotspotEnabled";

    public static final String PROP_EASDEVICEIDENTIFIER = "EASDeviceIdentifier";

    public IOSMDMCommandDeviceInfo(String commandUUID) {
        super(commandUUID);

        // this.getClass() is the runtime class, so for a subclass only that subclass's own
        // declared fields are scanned. getDeclaredFields promises no particular order, so the
        // order of the queries is not fixed.
        Field[] fields = this.getClass().getDeclaredFields();
        for (Field field : fields) {
            int modifiers = field.getModifiers();
            // All four tests must pass. A private, non-static or non-final field is skipped, and
            // so is a name without the prefix, such as PARAM_QUERIES or PREFIX_PROP.
            if (Modifier.isPublic(modifiers) &&
                    Modifier.isStatic(modifiers) &&
                    Modifier.isFinal(modifiers) &&
                    field.getName().startsWith(PREFIX_PROP)) {
                try {
                    // For a static field the instance argument is ignored, so passing this reads
                    // the class constant.
                    Object obj = field.get(this);
                    // A prefixed field that holds something other than a String is dropped without
                    // logging.
                    if (obj instanceof String) {
                        queries.add((String) obj);
                    }
                } catch (IllegalAccessException e) {
                    // If a field cannot be read, it is logged and skipped, and construction goes
                    // on with a shorter query list.
                    logger.warn("could not access field \"" + field.getName() + "\"",
                            e);
                }
            }
        }
    }

    public String requestToPlistXml() {
        Plist plist = createPlistTemplate();

        // With the constants shown, the list holds 37 property names.
        KeyObjectElement arrayElement = new KeyObjectElement(PARAM_QUERIES, queries);
        KeyObjectElement requestTypeElement = new KeyObjectElement("RequestType", "DeviceInformation");
        Dict commandDict = new Dict("Command", null);
        commandDict.addChild(requestTypeElement);
        commandDict.addChild(arrayElement);
        plist.getRootDict().addChild(commandDict);

        return plist.toXml();
    }

    /**
     * Prints the XML for a command with a sample UUID, which shows the full query list built by
     * the reflection scan.
     */
    public static void main(String[] args) throws Exception {

        List<String> q = new ArrayList<String>();
        q.add("DeviceName");
        q.add("OSVersion");
        IOSMDMCommandDeviceInfo command = new IOSMDMCommandDeviceInfo("123-456-789");
        System.out.println(command.requestToPlistXml());

    }

}
