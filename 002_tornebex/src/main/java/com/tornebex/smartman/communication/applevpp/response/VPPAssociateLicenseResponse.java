/*
 * Holds the result of a license association call: a status, an error message and number, and the
 * resulting license and user. Jackson skips unknown JSON properties, and the class has only
 * getters, so callers cannot change its values.
 */
package com.tornebex.smartman.communication.applevpp.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.tornebex.smartman.communication.applevpp.entities.VPPLicenseWithUser;
import com.tornebex.smartman.communication.applevpp.entities.VPPUser;

/**
 * Business entity.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VPPAssociateLicenseResponse {

    /**
     * No setter or constructor assigns these fields here, so an int left unset reads as 0 and an
     * object field as null.
     */
    private int status;

    private String errorMessage;

    private int errorNumber;

    private VPPLicenseWithUser license;

    private VPPUser user;

    public int getStatus() {
        return status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getErrorNumber() {
        return errorNumber;
    }

    public VPPLicenseWithUser getLicense() {
        return license;
    }

    public VPPUser getUser() {
        return user;
    }

    /**
     * Embeds the license and user through their own toString, and prints null for either one when
     * it is absent.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("VPPAssociateLicenseResponse [status=");
        builder.append(status);
        builder.append(", errorMessage=");
        builder.append(errorMessage);
        builder.append(", errorNumber=");
        builder.append(errorNumber);
        builder.append(", license=");
        builder.append(license);
        builder.append(", user=");
        builder.append(user);
        builder.append("]");
        return builder.toString();
    }

}
