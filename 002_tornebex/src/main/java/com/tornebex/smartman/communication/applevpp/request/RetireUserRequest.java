/*
 * Carries the inputs to retire a user: the session token in the inherited Request field and the
 * client user ID string, which can also be replaced through its setter.
 */
package com.tornebex.smartman.communication.applevpp.request;

/**
 * Business entity.
 * 
 */
public class RetireUserRequest extends Request {

    private String clientUserIdStr;

    public RetireUserRequest(String sToken, String clientUserIdStr) {
        super();
        this.sToken = sToken;
        this.clientUserIdStr = clientUserIdStr;
    }

    public String getClientUserIdStr() {
        return clientUserIdStr;
    }

    public void setClientUserIdStr(String clientUserIdStr) {
        this.clientUserIdStr = clientUserIdStr;
    }

}
