/*
 * Carries a single-user lookup request: the inherited session token plus three identifier fields,
 * userId, clientUserIdStr and itsIdHash.
 */
package com.tornebex.smartman.communication.applevpp.request;

/**
 * Business entity.
 * 
 */
public class GetUserRequest extends Request {

    private String userId;

    private String clientUserIdStr;

    private String itsIdHash;

    /**
     * Sets only the token and clientUserIdStr; userId and itsIdHash remain null unless their
     * setters are called before the request is used.
     */
    public GetUserRequest(String sToken, String clientUserIdStr) {
        super();
        this.sToken = sToken;
        this.clientUserIdStr = clientUserIdStr;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setClientUserIdStr(String clientUserIdStr) {
        this.clientUserIdStr = clientUserIdStr;
    }

    public void setItsIdHash(String itsIdHash) {
        this.itsIdHash = itsIdHash;
    }

    public String getUserId() {
        return userId;
    }

    public String getClientUserIdStr() {
        return clientUserIdStr;
    }

    public String getItsIdHash() {
        return itsIdHash;
    }

}
