package com.tornebex.smartman.data.bo.complianceviolationxml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Non persistent object containing all information about an actual mda compliance violation of a device.
 * 
 */
@Root(name = "ComplianceViolation")
public class ComplianceViolation {
    /**
     * Written as an XML attribute and required, so a null type makes the Simple serializer fail
     * when the list is written.
     */
    @Attribute
    private String type;

    /**
     * Optional attribute, so a null info is left out instead of failing; the generator still
     * passes an empty string for null.
     */
    @Attribute(required = false)
    private String info;

    /**
     * Holds the detection time as text, filled by the generator with epoch milliseconds, e.g.
     * "1300000000000".
     */
    @Attribute
    private String detected;

    /**
     * A primitive, so it is always written and defaults to false when never set.
     */
    @Attribute
    private boolean easDisallowed;

    /**
     * Creates an empty compliance violation.
     */
    public ComplianceViolation() {
    }

    /**
     * Constructor for compliance violation object.
     * 
     * @param type
     *            Type of the violation.
     * @param info
     *            Additional information about the compliance violation.
     * @param detectedTimestamp
     *            The detection timestamp of the violation.
     * @param easDisallowed
     *            Indicator if the compliance violation disallowed the eas of the device.
     */
    public ComplianceViolation(String type, String info, String detectedTimestamp, boolean easDisallowed) {
        // The no-argument constructor is kept because the Simple serializer creates instances
        // through it when reading.
        super();
        this.type = type;
        this.info = info;
        this.detected = detectedTimestamp;
        this.easDisallowed = easDisallowed;
    }

    /**
     * @return the compliance violation type.
     */
    public String getType() {
        return this.type;
    }

    /**
     * @param type
     *            the compliance violation type to set.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the additional information of the compliance violation.
     */
    public String getInfo() {
        return this.info;
    }

    /**
     * @param info
     *            the additional information of the compliance violation to set.
     */
    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * @return the detection timestamp of the compliance violation.
     */
    public String getDetected() {
        return this.detected;
    }

    /**
     * @param detected
     *            the detection timestamp of the compliance violation to set.
     */
    public void setDetected(String detected) {
        this.detected = detected;
    }

    /**
     * @return the indicator if the compliance violation disallowed the eas of the device.
     */
    public boolean isEasDisallowed() {
        return this.easDisallowed;
    }

    /**
     * @param easDisallowed
     *            the indicator if the compliance violation disallowed the eas of the device to set.
     */
    public void setEasDisallowed(boolean easDisallowed) {
        this.easDisallowed = easDisallowed;
    }
}
