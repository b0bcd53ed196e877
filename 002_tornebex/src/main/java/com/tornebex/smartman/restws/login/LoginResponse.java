package com.tornebex.smartman.restws.login;

import java.util.Set;

/**
 * Answer to a successful login: the auth token to send in the session header of later requests,
 * the user name and the rights of the user.
 */
public class LoginResponse
{
    private String authToken;
    private String userName;
    private Set<String> rights;

    public LoginResponse(LoginData data)
    {
        this.authToken = data.getAuthToken();
        this.userName = data.getUserName();
        this.rights = data.getRights();
    }

    public String getAuthToken()
    {
        return authToken;
    }

    public String getUserName()
    {
        return userName;
    }

    public Set<String> getRights()
    {
        return rights;
    }
}
