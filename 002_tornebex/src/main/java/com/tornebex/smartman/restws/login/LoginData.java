/*
 * Holds one authenticated REST session: user name, customer id, a random auth token, login time
 * and the set of right names. LoginServlet creates each instance at login and keeps it under its
 * token, and LoginServlet's static methods look it up again. Instances can be written to and read
 * back from JSON with Jackson, and both directions log the error and return null on failure.
 * toString hides the token and prints only the number of rights.
 */
package com.tornebex.smartman.restws.login;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Date;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginData
{
    @JsonIgnore
    private static transient Log logger = LogFactory.getLog(LoginData.class);

    private Integer customerId;
    private String userName;
    private String authToken;
    private Date loginDate;
    private Set<String> rights;

    /**
     * Lets Jackson create an empty instance in fromJson. It then fills the private fields, which
     * have only getters.
     */
    protected LoginData()
    {

    }

    /**
     * The rights set is stored by reference, so later changes to the caller's set are seen through
     * getRights().
     */
    public LoginData(String userName, Set<String> rights, Date loginDate, String authToken,
                     Integer customerId)
    {
        this.customerId = customerId;
        this.userName = userName;
        this.authToken = authToken;
        this.loginDate = loginDate;
        this.rights = rights;
    }

    public Integer getCustomerId()
    {
        return customerId;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getAuthToken()
    {
        return authToken;
    }

    public Date getLoginDate()
    {
        return loginDate;
    }

    public Set<String> getRights()
    {
        return rights;
    }

    public String toJsonString()
    {
        // The JSON is built in memory. sw.toString() is evaluated before the finally block runs,
        // so closing the writer does not affect the returned text, and a failure to close is only
        // logged.
        StringWriter sw = new StringWriter();
        try
        {
            ObjectMapper om = new ObjectMapper();
            // Jackson writes every getter, so unlike toString the JSON contains the auth token in
            // clear. With default settings, loginDate is written as epoch milliseconds.
            om.writeValue(sw, this);
            return sw.toString();
        }
        catch (IOException e)
        {
            logger.error("cannot write rs login data", e);
            return null;
        }
        finally
        {
            try
            {
                sw.close();
            }
            catch (IOException e)
            {
                logger.error("could not close string writer", e);
            }
        }
    }

    public static LoginData fromJson(String json)
    {
        // Null or empty input returns null without a log entry. This is the same result as a parse
        // failure, so callers cannot tell the two apart.
        if (json == null || json.isEmpty()) return null;
        try
        {
            ObjectMapper om = new ObjectMapper();
            return om.readValue(json, LoginData.class);
        }
        catch (IOException e)
        {
            logger.error("cannot read rs login data", e);
            return null;
        }
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("LoginData [");
        if (customerId != null)
        {
            builder.append("customerId=");
            builder.append(customerId);
            builder.append(", ");
        }
        if (userName != null)
        {
            builder.append("userName=");
            builder.append(userName);
            builder.append(", ");
        }
        // Only asterisks are printed for a present token, so log lines built from toString, such
        // as LoginServlet's login message, never show it.
        if (authToken != null)
        {
            builder.append("authToken=");
            builder.append("*****");
            builder.append(", ");
        }
        if (loginDate != null)
        {
            builder.append("loginDate=");
            builder.append(loginDate);
            builder.append(", ");
        }
        // Rights are shown only as a count, for example "rightssize=3" for three rights, and this
        // last field has no trailing separator.
        if (rights != null)
        {
            builder.append("rightssize=");
            builder.append(rights.size());
        }
        builder.append("]");
        return builder.toString();
    }
}
