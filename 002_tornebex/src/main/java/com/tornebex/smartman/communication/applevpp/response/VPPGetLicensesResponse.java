/*
 * Holds one page of a license listing: the licenses, status, total count, error details, and a
 * batchToken and sinceModifiedToken named like the fields of GetLicensesRequest. Jackson drops
 * unknown JSON properties, and callers get read-only getters.
 */
package com.tornebex.smartman.communication.applevpp.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.tornebex.smartman.communication.applevpp.entities.VPPLicenseWithUser;

import java.util.List;

/**
 * The response for a get licenses request. Contains the returned licenses.
 * 
 * 
 * Business entity.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VPPGetLicensesResponse {

    /**
     * Stays null if nothing assigns it; getLicenses returns this reference directly rather than a
     * copy.
     */
    private List<VPPLicenseWithUser> licenses;

    private int status;

    /**
     * Kept separately from the list, and nothing here ties it to licenses.size().
     */
    private int totalCount;

    private String errorMessage;

    private int errorNumber;

    private String batchToken;

    private String sinceModifiedToken;

    public List<VPPLicenseWithUser> getLicenses() {
        return licenses;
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
        builder.append("VPPGetLicensesResponse [#licenses=");
        // Prints only the number of licenses rather than each entry, and 0 when the list is null;
        // for example, three licenses give "#licenses=3".
        builder.append(licenses != null ? licenses.size() : 0);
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
