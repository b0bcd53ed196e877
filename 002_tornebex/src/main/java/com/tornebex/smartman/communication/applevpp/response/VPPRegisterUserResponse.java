/*
 * Holds the result of registering a user: the returned user record, a status and error details.
 * Jackson skips unknown JSON properties, and the class offers only getters.
 */
package com.tornebex.smartman.communication.applevpp.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.tornebex.smartman.communication.applevpp.entities.VPPUser;

/**
 * Business entity.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VPPRegisterUserResponse {

    /**
     * Typed as plain VPPUser, unlike the VPPUserWithLicenses held by VPPGetUserResponse.
     */
    private VPPUser user;

    private int status;

    private String errorMessage;

    private int errorNumber;

    public VPPUser getUser() {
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
     * Embeds the user through its own toString, printing null when the user is absent.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("VPPRegisterUserResponse [user=");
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
