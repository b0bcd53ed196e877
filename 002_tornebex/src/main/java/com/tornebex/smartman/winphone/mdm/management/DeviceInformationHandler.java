/*
 * Turns the results a managed device sends back in a SyncML message into stored device properties.
 * On the first update it builds a lookup from node URIs to property names, plus the set of
 * properties saved with the "server" type. That lookup includes one node URI built from the
 * device's stored OmaDmServerId. Each result item that carries data and has a mapped source URI is
 * written to the device through DeviceUtils and kept in an in-memory map, which
 * getDeviceInformation exposes. Items without data or with an unmapped URI are skipped, and two
 * values (password-enabled and the device id) get extra handling first.
 */
package com.tornebex.smartman.winphone.mdm.management;

import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.tools.DeviceUtils;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Item;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Results;
import com.tornebex.smartman.winphone.mdm.protocol.elements.SyncML;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class DeviceInformationHandler {

    private static final Logger logger = Logger.getLogger(DeviceInformationHandler.class);

    /* device information relevant node URI's */
    public static final String NODE_DEV_DETAIL_EXT_MICROSOFT_DEVICE_NAME = "./DevDetail/Ext/Microsoft/DeviceName";
    public static final String NODE_DEV_DETAIL_EXT_MICROSOFT_PROCESSOR_ARCHITECTURE = "./DevDetail/Ext/Microsoft/ProcessorArchitecture";
    public static final String NODE_DEV_DETAIL_EXT_MICROSOFT_COMMERCIALIZATION_OPERATOR = "./DevDetail/Ext/Microsoft/CommercializationOperator";
    public static final String NODE_DEV_DETAIL_EXT_MICROSOFT_RESOLUTION = "./DevDetail/Ext/Microsoft/Resolution";
    public static final String NODE_DEV_DETAIL_EXT_MICROSOFT_RADIO_SW_V = "./DevDetail/Ext/Microsoft/RadioSwV";
    public static final String NODE_DEV_DETAIL_EXT_MICROSOFT_PROCESSOR_TYPE = "./DevDetail/Ext/Microsoft/ProcessorType";
    public static final String NODE_DEV_DETAIL_EXT_MICROSOFT_OS_PLATFORM = "./DevDetail/Ext/Microsoft/OSPlatform";
    public static final String NODE_DEV_DETAIL_EXT_MICROSOFT_LOCAL_TIME = "./DevDetail/Ext/Microsoft/LocalTime";
    public static final String NODE_DEV_DETAIL_EXT_MICROSOFT_MOBILE_ID = "./DevDetail/Ext/Microsoft/MobileID";
    public static final String NODE_DEV_DETAIL_EXT_WLANMAC_ADDRESS = "./DevDetail/Ext/WLANMACAddress";
    public static final String NODE_DEV_DETAIL_LRG_OBJ = "./DevDetail/LrgObj";
    public static final String NODE_DEV_DETAIL_HW_V = "./DevDetail/HwV";
    public static final String NODE_DEV_DETAIL_SW_V = "./DevDetail/SwV";
    public static final String NODE_DEV_DETAIL_FW_V = "./DevDetail/FwV";
    public static final String NODE_DEV_DETAIL_OEM = "./DevDetail/OEM";
    public static final String NODE_DEV_DETAIL_DEV_TYP = "./DevDetail/DevTyp";
    public static final String NODE_DEV_INFO_LANG="./DevInfo/Lang";
    public static final String NODE_DEV_INFO_DM_V="./DevInfo/DmV";
    public static final String NODE_DEV_INFO_DEV_ID="./DevInfo/DevId";

    // passcode policy node URIs
    public static final String NODE_DEVICE_LOCK_DEVICEVALUE_DEVICE_PASSWORD_ENABLED = "./Vendor/MSFT/DeviceLock/DeviceValue/DevicePasswordEnabled";
    public static final String NODE_DEVICE_LOCK_DEVICEVALUE_ALLOW_SIMPLE_DEVICE_PASSWORD = "./Vendor/MSFT/DeviceLock/DeviceValue/AllowSimpleDevicePassword";
    public static final String NODE_DEVICE_LOCK_DEVICEVALUE_MIN_DEVICE_PASSWORD_LENGTH = "./Vendor/MSFT/DeviceLock/DeviceValue/MinDevicePasswordLength";
    public static final String NODE_DEVICE_LOCK_DEVICEVALUE_ALPHANUMERIC_DEVICE_PASSWORD_REQUIRED = "./Vendor/MSFT/DeviceLock/DeviceValue/AlphanumericDevicePasswordRequired";
    public static final String NODE_DEVICE_LOCK_DEVICEVALUE_DEVICE_PASSWORD_EXPIRATION = "./Vendor/MSFT/DeviceLock/DeviceValue/DevicePasswordExpiration";
    public static final String NODE_DEVICE_LOCK_DEVICEVALUE_DEVICE_PASSWORD_HISTORY = "./Vendor/MSFT/DeviceLock/DeviceValue/DevicePasswordHistory";
    public static final String NODE_DEVICE_LOCK_DEVICEVALUE_MAX_DEVICE_PASSWORD_FAILED_ATTEMPTS = "./Vendor/MSFT/DeviceLock/DeviceValue/MaxDevicePasswordFailedAttempts";
    public static final String NODE_DEVICE_LOCK_DEVICEVALUE_MAX_INACTIVITY_TIME_DEVICE_LOCK = "./Vendor/MSFT/DeviceLock/DeviceValue/MaxInactivityTimeDeviceLock";
    public static final String NODE_DEVICE_LOCK_DEVICEVALUE_MIN_DEVICE_PASSWORD_COMPLEX_CHARS = "./Vendor/MSFT/DeviceLock/DeviceValue/MinDevicePasswordComplexCharacters";

    // device encryption status
    public static final String NODE_REGISTRY_HKLM_SOFTWARE_MICROSOFT = "./Vendor/MSFT/Registry/HKLM/Software/Microsoft";
    public static final String NODE_REGISTRY_DEVICE_ENCRYPTION_ENABLED = "./Vendor/MSFT/Registry/HKLM/Software/Microsoft/DeviceEncryption/Enabled";

    // omadm retry node
    public static final String NODE_REGISTRY_OMADMRETRY_AUX2RETRYINTERVAL = "./Vendor/MSFT/Registry/HKLM/Software/Microsoft/Enrollment/OmaDmRetry/Aux2RetryInterval";

    private static final String NODE_VENDOR_MSFT_DM_CLIENT_PROVIDER = "./Vendor/MSFT/DMClient/Provider";

    /**
     * Format for the per-provider ExchangeID node; the %s is filled with the device's
     * OmaDmServerId, so provider "X" gives "./Vendor/MSFT/DMClient/Provider/X/ExchangeID".
     */
    private static final String NODE_FMT_DM_CLIENT_EXCHANGEID = NODE_VENDOR_MSFT_DM_CLIENT_PROVIDER + "/%s/ExchangeID";

    /**
     * Mapping between device nodes and properties
     */
    private Map<String, String> nodePropertyMapping;

    /**
     * Current device information
     */
    private Map<String, String> deviceInformation;

    /**
     * set of internal properties, stored with the server property type
     */
    private Set<String> internalProperties;

    /**
     * Case-sensitive prefix checked by normalizeDeviceId; only ids starting with exactly this text
     * are stripped of non-hex characters.
     */
    private final static String DEVICE_ID_PREFIX = "urn:uuid:";

    private final DeviceDTO device;

    private final DeviceUtils deviceUtils;

    /**
     * The constructor only stores its arguments. The node mapping is built later, on the first
     * update, because building it reads a device property through deviceUtils.
     */
    public DeviceInformationHandler(DeviceDTO device, DeviceUtils deviceUtils) {
        this.device = device;
        this.deviceUtils = deviceUtils;
    }

    public void updateDevicePropertiesFromResponse(SyncML message) {
        // Lazy setup on the first call: createNodePropertyMapping also creates internalProperties,
        // which the type check further down depends on, so both are always created together.
        if (nodePropertyMapping == null) {
            createNodePropertyMapping();
        }
        if (deviceInformation == null) {
            deviceInformation = new HashMap<>();
        }

        // A message can hold several Results, each with several Items; every item is matched on
        // its own, so one message may update many properties.
        List<Results> results = message.getSyncBody().getResultList();

        for (Results result : results) {
            List<Item> items = result.getItems();
            for (Item item : items) {
                if (item.getData() == null) {
                    continue;
                }
                // The source LocURI must match a mapped node string exactly, including the leading
                // "./", or the item is skipped.
                String node = item.getSource().getLocURI();
                String nodeValue = item.getData().getContent();
                String propertyKey = nodePropertyMapping.get(node);
                if (propertyKey == null) {
                    // not found, nothing to do
                    continue;
                }
                // very special handling of passcode present
                if (propertyKey.equals("PasscodePresent")) {
                    // Only the exact string "0" becomes "1"; any other reported value, such as "1"
                    // or "true", is stored as "0".
                    if (nodeValue.equals("0")) {
                        nodeValue = "1";
                    } else {
                        nodeValue = "0";
                    }
                }
                // Udid property is saved in two forms, normalized and as reported by the device
                if (propertyKey.equals("Unique device id")) {
                    // The normalized id goes under "UDID" here, while the generic put below also
                    // stores the raw value under "Unique device id". That gives two entries for
                    // one item, for example "urn:uuid:AB12-CD34" yields UDID "ab12cd34" and the
                    // raw string unchanged.
                    String normalizedDeviceId = normalizeDeviceId(nodeValue);
                    deviceInformation.put("UDID", normalizedDeviceId);
                    logger.info("updating device UDID to \"" + normalizedDeviceId + "\"");
                    deviceUtils.setProperty(device, "UDID", normalizedDeviceId, "device");
                }
                if (propertyKey != null) {
                    deviceInformation.put(propertyKey, nodeValue);
                    String propertyType = "device";
                    // Properties in internalProperties are saved with type "server"; all others
                    // use type "device". As built, only OmaDmRetryInterval is "server".
                    if (internalProperties.contains(propertyKey)) {
                        propertyType = "server";
                    }
                    deviceUtils.setProperty(device, propertyKey, nodeValue, propertyType);
                    logger.debug("result for cmdId=\"" + result.getCmdRef() + "\" found, setting result value=\"" + nodeValue + "\" for item locUri=\"" + node + "\"" + "assigned to mapped property \"" + propertyKey + "\"");
                }
            }
        }
    }

    /**
     * Strips the "urn:uuid:" prefix and every non-hex character, then lowercases, e.g.
     * "urn:uuid:AB12-CD34" becomes "ab12cd34". An unprefixed id is only lowercased, so "ABC-1"
     * becomes "abc-1" with its dash kept.
     */
    private String normalizeDeviceId(String deviceId) {
        // prefixed device ids are in form urn:uuid:XXXXXXXXXXXXXXXX - which are HEX digits, may contain also dashes between blocks
        if (deviceId.startsWith(DEVICE_ID_PREFIX)) {
            deviceId = deviceId.substring(DEVICE_ID_PREFIX.length());
            deviceId = deviceId.replaceAll("[^0-9A-Fa-f]", "");
        }
        return deviceId.toLowerCase();
    }

    /**
     * Builds the lookup from node URI to property name used by updateDevicePropertiesFromResponse.
     * It runs once per handler, so the provider id read here is fixed for the handler's lifetime;
     * a later change to OmaDmServerId is not picked up.
     */
    private void createNodePropertyMapping() {
        Map<String, String> map = new HashMap<>();
        internalProperties = new HashSet<>();

        // handled by DeviceInformationHandler
        map.put(NODE_DEV_INFO_DEV_ID, "Unique device id");
        map.put(NODE_DEV_INFO_DM_V, "Management client revision");
        map.put(NODE_DEV_INFO_LANG, "Device language");
        map.put(NODE_DEV_DETAIL_DEV_TYP, "Device model name");
        map.put(NODE_DEV_DETAIL_OEM, "OEM");
        map.put(NODE_DEV_DETAIL_FW_V, "Firmware version");
        map.put(NODE_DEV_DETAIL_SW_V, "WinPhoneVersion");
        map.put(NODE_DEV_DETAIL_HW_V, "Hardware version");
        map.put(NODE_DEV_DETAIL_LRG_OBJ, "Supports OMADM large object handling");
        map.put(NODE_DEV_DETAIL_EXT_WLANMAC_ADDRESS, "MAC address");
        map.put(NODE_DEV_DETAIL_EXT_MICROSOFT_MOBILE_ID, "Mobile device id");
        map.put(NODE_DEV_DETAIL_EXT_MICROSOFT_LOCAL_TIME, "Client local time");
        map.put(NODE_DEV_DETAIL_EXT_MICROSOFT_OS_PLATFORM, "OS platform");
        map.put(NODE_DEV_DETAIL_EXT_MICROSOFT_PROCESSOR_TYPE, "Processor type");
        map.put(NODE_DEV_DETAIL_EXT_MICROSOFT_RADIO_SW_V, "Radiostack software version number");
        map.put(NODE_DEV_DETAIL_EXT_MICROSOFT_RESOLUTION, "Display resolution");
        map.put(NODE_DEV_DETAIL_EXT_MICROSOFT_COMMERCIALIZATION_OPERATOR, "Mobile operator name");
        map.put(NODE_DEV_DETAIL_EXT_MICROSOFT_PROCESSOR_ARCHITECTURE, "Processor architecture");
        map.put(NODE_DEV_DETAIL_EXT_MICROSOFT_DEVICE_NAME, "User specified device name");
        map.put(NODE_DEVICE_LOCK_DEVICEVALUE_DEVICE_PASSWORD_ENABLED, "PasscodePresent");
        map.put(NODE_DEVICE_LOCK_DEVICEVALUE_ALLOW_SIMPLE_DEVICE_PASSWORD, "PasscodeSimpleDevicePassword");
        map.put(NODE_DEVICE_LOCK_DEVICEVALUE_MIN_DEVICE_PASSWORD_LENGTH, "PasscodeMinDevicePasswordLength");
        map.put(NODE_DEVICE_LOCK_DEVICEVALUE_ALPHANUMERIC_DEVICE_PASSWORD_REQUIRED, "PasscodeAlphanumericPasswordRequired");
        map.put(NODE_DEVICE_LOCK_DEVICEVALUE_DEVICE_PASSWORD_EXPIRATION, "PasscodeExpiration");
        map.put(NODE_DEVICE_LOCK_DEVICEVALUE_DEVICE_PASSWORD_HISTORY, "PasscodeHistory");
        map.put(NODE_DEVICE_LOCK_DEVICEVALUE_MAX_DEVICE_PASSWORD_FAILED_ATTEMPTS, "PasscodeFailedAttempts");
        map.put(NODE_DEVICE_LOCK_DEVICEVALUE_MAX_INACTIVITY_TIME_DEVICE_LOCK, "PasscodeInactivityTimeLockDevice");
        map.put(NODE_DEVICE_LOCK_DEVICEVALUE_MIN_DEVICE_PASSWORD_COMPLEX_CHARS, "PasscodeMinPasswordComplexCharacters");
        map.put(NODE_REGISTRY_DEVICE_ENCRYPTION_ENABLED, "Device encryption status");
        map.put(NODE_REGISTRY_OMADMRETRY_AUX2RETRYINTERVAL, "OmaDmRetryInterval");

        // dynamically create the ExchangeID node for the device's OMA DM provider
        String providerId = deviceUtils.getProperty(device, "OmaDmServerId");
        String dynamicNode = String.format(NODE_FMT_DM_CLIENT_EXCHANGEID, providerId);
        map.put(dynamicNode, "ActiveSync ID");

        // The finished map is assigned only after every entry is in place, and the non-null check
        // in the update method relies on that assignment to decide whether setup has already run.
        nodePropertyMapping = map;
        // Marks the retry interval as a "server" property; add other property names here to store
        // them with that type.
        internalProperties.add("OmaDmRetryInterval");
    }


    /**
     * Returns the handler's own live map rather than a copy. It is null until
     * updateDevicePropertiesFromResponse has run once, and then holds the latest value seen for
     * each property name.
     */
    public Map<String, String> getDeviceInformation() {
        return deviceInformation;
    }
}
