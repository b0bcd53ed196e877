/*
 * Holds one page of a user listing: the users, status, total count, error details, and a
 * batchToken and sinceModifiedToken named like the fields of GetUsersRequest. Jackson skips
 * unknown JSON properties, and callers cannot change the values.
 */
package com.tornebex.smartman.communication.applevpp.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.tornebex.smartman.communication.applevpp.entities.VPPUser;

import java.util.List;

/**
 * Business entity.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VPPGetUsersResponse {

    /**
     * Stays null if nothing assigns it; getUsers hands out this reference directly.
     */
    private List<VPPUser> users;

    private int status;

    /**
     * Nothing here ties this value to users.size().
     */
    private int totalCount;

    private String errorMessage;

    private int errorNumber;

    private String batchToken;

    private String sinceModifiedToken;

    public List<VPPUser> getUsers() {
        return users;
    }

    public int getStatus() {
        return status;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getErrorNumber() {
        return errorNumber;
    }

    public String getBatchToken() {
        return batchToken;
    }

    public String getSinceModifiedToken() {
        return sinceModifiedToken;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("VPPGetUsersResponse [users size=");
        // Prints the user count rather than the users, and 0 for a null list; for example, two
        // users give "users size=2".
        builder.append(users != null ? users.size() : 0);
        builder.append(", status=");
        builder.append(status);
        builder.append(", totalCount=");
        builder.append(totalCount);
        builder.append(", errorMessage=");
        builder.append(errorMessage);
        builder.append(", errorNumber=");
        builder.append(errorNumber);
        builder.append(", batchToken=");
        builder.append(batchToken);
        builder.append(", sinceModifiedToken=");
        builder.append(sinceModifiedToken);
        builder.append("]");
        return builder.toString();
    }

}
