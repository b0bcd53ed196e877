/*
 * Carries a user listing request with the inherited session token, a retired-users flag and the
 * paging tokens sinceModifiedToken and batchToken.
 */
package com.tornebex.smartman.communication.applevpp.request;

/**
 * Business entity.
 * 
 */
public class GetUsersRequest extends Request {

    private String includeRetired;

    private String batchToken;

    private String sinceModifiedToken;

    public GetUsersRequest(String sToken, boolean includeRetired, String sinceModifiedToken, String batchToken) {
        super();
        this.sToken = sToken;
        this.sinceModifiedToken = sinceModifiedToken;
        this.batchToken = batchToken;

        // The boolean is stored as the string "1" for true and "0" for false, so
        // includeRetired=true yields getIncludeRetired() returning "1".
        if (includeRetired) {
            this.includeRetired = "1";
        } else {
            this.includeRetired = "0";
        }
    }

    /**
     * Unlike the constructor, this setter stores any string as given, without mapping it to "1" or
     * "0".
     */
    public void setIncludeRetired(String includeRetired) {
        this.includeRetired = includeRetired;
    }

    public void setBatchToken(String batchToken) {
        this.batchToken = batchToken;
    }

    public void setSinceModifiedToken(String sinceModifiedToken) {
        this.sinceModifiedToken = sinceModifiedToken;
    }

    public String getIncludeRetired() {
        return includeRetired;
    }

    public String getBatchToken() {
        return batchToken;
    }

    public String getSinceModifiedToken() {
        return sinceModifiedToken;
    }

}
