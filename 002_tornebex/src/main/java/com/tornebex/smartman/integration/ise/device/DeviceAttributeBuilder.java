/*
 * Builds an Attributes object for one device, filling only the attributes whose names appear in a
 * filter list fixed at construction. The constructor takes the caller's names or, for null, a
 * default set of eleven. getAttributesForDevice then tests each known name in turn, reading
 * platform-specific values from DeviceInfo2 and the OS name and managed flag from DeviceDTO.
 * Filter names matching none of these checks are ignored.
 */
package com.tornebex.smartman.integration.ise.device;

import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.dao.DeviceDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceAttributeBuilder {


    /**
     * Names are matched with case-sensitive List.contains, so "IMEI" would not select the imei
     * attribute.
     */
    List<String> attributeFilterList;

    /**
     * Constructor.
     *
     * @param attributeFilters attributes to report; null selects the default filter list
     */
    public DeviceAttributeBuilder(String[] attributeFilters) {
        if (attributeFilters != null) {
            // Arrays.asList returns a fixed-size view backed by the caller's array, so later
            // writes to that array change which attributes are reported.
            attributeFilterList = Arrays.asList(attributeFilters);
        } else {
            // Only a null argument selects the defaults; an empty array yields an empty filter and
            // an Attributes object with nothing set.
            attributeFilterList = generateDefaultAttributeFilterList();
        }
    }

    /**
     * Generates the Attributes-Object based on the attribute-filter list and the DeviceInfo object of
     * the current device.
     *
     * @param deviceInfo DeviceInfo2 containing all basic information about device
     * @param deviceDTO  DeviceDTO containing information about the os-version
     * @return Attributes-object for current device based on attributeFilterList
     */
    public Attributes getAttributesForDevice(DeviceInfo2 deviceInfo, DeviceDTO deviceDTO) {
        Attributes attributes = new Attributes();

        if (attributeFilterList.contains("compliance")) {
            Compliance compliance = new Compliance();
            // Compliance status is taken straight from the device's NAC-allowed flag.
            compliance.setStatus(deviceInfo.isNacAllowed());

            // Only an explicit false clears the failure reason and remediation; a null status
            // skips this, since unboxing it would throw.
            if (compliance.isStatus() != null && !compliance.isStatus()) {
                compliance.setFailureReason(null);
                compliance.setRemediation(null);
            }

            attributes.setCompliance(compliance);
        }

        if (attributeFilterList.contains("disk_encryption_on")) {
            // Each platform branch starts at true and drops to false unless its status string is
            // an accepted value, e.g. iOS "Block-level encryption" stays true while null or any
            // other text gives false. Devices of none of the three platforms get no encryption
            // value.
            if (deviceInfo.isIOSDevice()) {
                final String encryptionStatus = deviceInfo.getIOSEncryptionStatus();
                attributes.setDiskEncryptionOn(true);
                if (encryptionStatus == null) {
                    attributes.setDiskEncryptionOn(false);
                } else if (!encryptionStatus.equals("File-level encryption")
                        && !encryptionStatus.equals("Block-level encryption")
                        && !encryptionStatus.equals("Block-level and file-level encryption")) {
                    attributes.setDiskEncryptionOn(false);
                }
            } else if (deviceInfo.isAndroidDevice()) {
                final String encryptionStatus = deviceInfo.getAndroidEncryptionStatus();
                attributes.setDiskEncryptionOn(true);
                if (encryptionStatus == null) {
                    attributes.setDiskEncryptionOn(false);
                } else if (!encryptionStatus.equals("Active")) {
                    attributes.setDiskEncryptionOn(false);
                }
            } else if (deviceInfo.isWinPhoneDevice()){
                final String encryptionStatus = deviceInfo.getWinPhoneEncryptionStatus();
                attributes.setDiskEncryptionOn(true);
                if(encryptionStatus == null){
                    attributes.setDiskEncryptionOn(false);
                }else if(!encryptionStatus.equals("1")){
                    attributes.setDiskEncryptionOn(false);
                }
            }
        }

        if (attributeFilterList.contains("imei")) {
            // An IMEI of "0" is treated as absent and left out; any other value is copied as is.
            if (!deviceInfo.getImei().equals("0")){
                attributes.setImei(deviceInfo.getImei());
            }
        }

        if (attributeFilterList.contains("jail_broken")) {
            // Windows phones always report null here; for other devices a null root status gives
            // false, "rooted" or "maybe rooted" gives true, and any other status leaves
            // jail_broken unset.
            if(deviceInfo.isWinPhoneDevice()){
                attributes.setJailBroken(null);
            }else {
                final String rootStatus = deviceInfo.getRootStatus();
                if (rootStatus == null) {
                    attributes.setJailBroken(false);
                } else if (rootStatus.equals("rooted") || rootStatus.equals("maybe rooted")) {
                    attributes.setJailBroken(true);
                }
            }
        }

        if (attributeFilterList.contains("manufacturer")){
            if (deviceInfo.isAndroidDevice()) {
                attributes.setManufacturer(deviceInfo.getAndroidManufacturer());
            } else if (deviceInfo.isIOSDevice()){
                // iOS devices report a fixed manufacturer rather than a value read from the
                // device.
                attributes.setManufacturer("Apple");
            } else if (deviceInfo.isWinPhoneDevice()){
                attributes.setManufacturer(deviceInfo.getWinPhoneManufacturer());
            }
        }

        if (attributeFilterList.contains("model")) {
            if (deviceInfo.isAndroidDevice()) {
                attributes.setModel(deviceInfo.getAndroidModelName());
            } else if (deviceInfo.isIOSDevice()) {
                attributes.setModel(deviceInfo.getIOSModelName());
            } else if (deviceInfo.isWinPhoneDevice()){
                attributes.setModel(deviceInfo.getWinPhoneModelName());
            }

        }

        if (attributeFilterList.contains("os_version")) {
            // This is the only attribute besides register_status taken from DeviceDTO, so
            // deviceDTO and its OS object must be non-null whenever os_version is in the filter.
            attributes.setOsVersion(deviceDTO.getOsDTO().getName());
        }

        if (attributeFilterList.contains("phone_number")) {
            attributes.setPhoneNumber(deviceInfo.getPhoneNumber());
        }

        if (attributeFilterList.contains("pin_lock_on")) {
            // Stays null for platforms other than iOS and Windows phone, which then fall through
            // to false below.
            String codePresent = null;
            if (deviceInfo.isIOSDevice()) {
                codePresent = deviceInfo.getIOSPasscodePresent();
            } else if (deviceInfo.isWinPhoneDevice()){
                codePresent = deviceInfo.getWinPhonePasscodePresent();
            }

            // Android devices get no pin_lock_on value at all; every other device is true only
            // when the passcode flag is exactly "1".
            if (!deviceInfo.isAndroidDevice()) {
                if (codePresent == null) {
                    attributes.setPinLockOn(false);
                } else if (codePresent.equals("1")) {
                    attributes.setPinLockOn(true);
                } else {
                    attributes.setPinLockOn(false);
                }
            }
        }

        if (attributeFilterList.contains("register_status")) {
            // Register status mirrors the DTO's managed flag.
            attributes.setRegisterStatus(deviceDTO.getManaged());
        }

        if (attributeFilterList.contains("serial_number")) {
            // As with model and manufacturer, a device of none of the three platforms gets no
            // serial number.
            if (deviceInfo.isAndroidDevice()) {
                attributes.setSerialNumber(deviceInfo.getAndroidSerialNumber());
            } else if (deviceInfo.isIOSDevice()) {
                attributes.setSerialNumber(deviceInfo.getIOSSerialNumber());
            } else if (deviceInfo.isWinPhoneDevice()){
                attributes.setSerialNumber(deviceInfo.getWinPhoneSerialNumber());
            }
        }

        return attributes;
    }

    /**
     * Builds the default attribute filter list, used when no filter is given.
     *
     * @return List of strings containing attributes as filter
     */
    private List<String> generateDefaultAttributeFilterList() {
        // A local list shadows the field; order here does not affect output, since each name is
        // checked separately with contains.
        List<String> attributeFilterList = new ArrayList<String>();
        attributeFilterList.add("register_status");
        attributeFilterList.add("compliance");
        attributeFilterList.add("disk_encryption_on");
        attributeFilterList.add("pin_lock_on");
        attributeFilterList.add("jail_broken");
        attributeFilterList.add("manufacturer");
        attributeFilterList.add("model");
        attributeFilterList.add("imei");
        attributeFilterList.add("serial_number");
        attributeFilterList.add("os_version");
        attributeFilterList.add("phone_number");
        return attributeFilterList;
    }
}
