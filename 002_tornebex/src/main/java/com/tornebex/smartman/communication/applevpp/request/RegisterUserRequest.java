/*
 * Carries the inputs to register a user: the inherited session token, a client user ID string and
 * an email, each replaceable through a setter.
 */
package com.tornebex.smartman.communication.applevpp.request;

/**
 * Business entity.
 * 
 */
public class RegisterUserRequest extends Request {

    private String clientUserIdStr;

    private String email;

    /**
     * Neither the ID nor the email is checked here, so null or empty values are stored as given.
     */
    public RegisterUserRequest(String sToken, String clientUserIdStr, String email) {
        super();
        this.sToken = sToken;
        this.clientUserIdStr = clientUserIdStr;
        this.email = email;
    }

    public void setClientUserIdStr(String clientUserIdStr) {
        this.clientUserIdStr = clientUserIdStr;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getClientUserIdStr() {
        return clientUserIdStr;
    }

    public String getEmail() {
        return email;
    }

}
