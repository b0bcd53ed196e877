/*
 * Value holder for one product module's entry in a usage report: name, version, trial flag, device
 * count and license count, set once in the constructor and exposed through getters.
 */
package com.tornebex.smartman.maintenance.usagereport;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UsageReportModule {

    public static final String MODULE_SMC = "SMC";
    public static final String MODULE_SMC_ADVANCED = "SMCAdv";
    public static final String MODULE_SMSEC = "SMSec";
    public static final String MODULE_SME = "SME";

    private String name;
    private String version;
    /**
     * Boxed, so the SMSec and SME entries can leave it null.
     */
    private Boolean trial;
    private long usedLicenses;
    private long usedDevices;

    /**
     * Device count comes before license count here, the reverse of the field order, so callers
     * must keep the arguments in this order.
     */
    public UsageReportModule(String name, String version, Boolean trial, long usedDevices, long usedLicenses) {
        this.name = name;
        this.version = version;
        this.trial = trial;
        this.usedDevices = usedDevices;
        this.usedLicenses = usedLicenses;
    }

    public String getName() {
        return name;
    }

    public Boolean isTrial() {
        return trial;
    }

    public long getUsedDevices() {
        return usedDevices;
    }

    public long getUsedLicenses() {
        return usedLicenses;
    }

    public String getVersion() {
        return version;
    }

}
