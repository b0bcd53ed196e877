/*
 * Holds the result of retiring a user, which carries no entity, only a status, an error message
 * and an error number. Unknown JSON properties are ignored and the values are read-only.
 */
package com.tornebex.smartman.communication.applevpp.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Business entity.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VPPRetireUserResponse {

    /**
     * As an int it reads 0 when never assigned, and so does errorNumber.
     */
    private int status;

    private String errorMessage;

    private int errorNumber;

    public int getStatus() {
        return status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getErrorNumber() {
        return errorNumber;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("VPPRetireUserResponse [status=");
        builder.append(status);
        builder.append(", errorMessage=");
        builder.append(errorMessage);
        builder.append(", errorNumber=");
        builder.append(errorNumber);
        builder.append("]");
        return builder.toString();
    }

}
