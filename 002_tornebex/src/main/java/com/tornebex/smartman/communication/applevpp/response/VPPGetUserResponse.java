/*
 * Holds the result of a single-user lookup: the user with its licenses, plus a status and error
 * details. Jackson ignores unknown JSON properties, and the values are exposed only through
 * getters.
 */
package com.tornebex.smartman.communication.applevpp.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.tornebex.smartman.communication.applevpp.entities.VPPUserWithLicenses;

/**
 * Business entity.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VPPGetUserResponse {

    private VPPUserWithLicenses user;

    private int status;

    private String errorMessage;

    private int errorNumber;

    public VPPUserWithLicenses getUser() {
        return user;
    }

    public int getStatus() {
        return status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getErrorNumber() {
        return errorNumber;
    }

    /**
     * Embeds the whole user through its own toString, unlike the listing responses, which print
     * only a count. A missing user prints as null.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("VPPGetUserResponse [user=");
        builder.append(user);
        builder.append(", status=");
        builder.append(status);
        builder.append(", errorMessage=");
        builder.append(errorMessage);
        builder.append(", errorNumber=");
        builder.append(errorNumber);
        builder.append("]");
        return builder.toString();
    }

}
