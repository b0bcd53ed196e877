/*
 * Holds the result of a license disassociation call: a status, an error message and number, and
 * the affected license. Jackson skips unknown JSON properties, and only getters are exposed.
 */
package com.tornebex.smartman.communication.applevpp.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.tornebex.smartman.communication.applevpp.entities.VPPLicense;

/**
 * Business entity.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VPPDisassociateLicenseResponse {

    private int status;

    private String errorMessage;

    private int errorNumber;

    /**
     * Typed as VPPLicense, not the VPPLicenseWithUser used by the association response.
     */
    private VPPLicense license;

    public int getStatus() {
        return status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getErrorNumber() {
        return errorNumber;
    }

    public VPPLicense getLicense() {
        return license;
    }

    /**
     * Builds a single line; a missing license or error message appears as the text null.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("VPPDisassociateLicenseResponse [status=");
        builder.append(status);
        builder.append(", errorMessage=");
        builder.append(errorMessage);
        builder.append(", errorNumber=");
        builder.append(errorNumber);
        builder.append(", license=");
        builder.append(license);
        builder.append("]");
        return builder.toString();
    }

}
