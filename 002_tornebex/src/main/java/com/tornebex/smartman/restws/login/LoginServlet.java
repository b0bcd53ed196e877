/*
 * Handles REST login over HTTP. A POST with customer, user and password parameters is checked
 * through the JAAS configuration named smartManJaas. On success, a random UUID token is issued,
 * mapped to a LoginData in a static cache, and returned to the client as a JSON LoginResponse.
 * Callers present the token later (LogoutServlet reads it from the X-SMCRS-Auth-Session header)
 * and use the static methods to check rights, expiry and session data. Rights are the member names
 * of the subject's group called "Roles". GET serves only as a liveness answer.
 */
package com.tornebex.smartman.restws.login;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tornebex.jaas.SimpleGroup;
import com.tornebex.jaas.SmPrincipal;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.ws.JaasCallbackHandler;

import java.io.IOException;
import java.security.Principal;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoginServlet extends HttpServlet
{
    private static final long serialVersionUID = -5385646901594261852L;

    private static transient Log logger = LogFactory.getLog(LoginServlet.class);

    private static final String JAAS_DOMAIN = "smartManJaas";

    private static final String PARAM_USER = "user";
    private static final String PARAM_PASSWORD = "password";
    private static final String PARAM_CUSTOMER = "customer";

    public static final String AUTH_TOKEN_HEADER = "X-SMCRS-Auth-Session";

    /**
     * Sessions live only in this in-memory map, keyed by token; they are lost on restart and are
     * not shared between servers. Entries leave through invalidateToken, and expired entries are
     * also removed whenever a new login is stored. Every access locks
     * on the map because HashMap is not thread-safe.
     */
    private static Map<String, LoginData> loginDataCache;

    static
    {
        loginDataCache = new HashMap<String, LoginData>();
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException,
            IOException
    {
        // Answers any GET with a fixed text followed by the current epoch milliseconds, without
        // checking credentials.
        resp.getWriter().write("smc rs running " + System.currentTimeMillis());

    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException,
            IOException
    {
        String customerName = req.getParameter(PARAM_CUSTOMER);
        String userName = req.getParameter(PARAM_USER);
        String password = req.getParameter(PARAM_PASSWORD);

        // All three parameters must be non-null and non-empty. Otherwise the response is 401 with
        // no body, and JAAS is never called.
        if (customerName != null && !customerName.isEmpty() && userName != null
                && !userName.isEmpty() && password != null && !password.isEmpty())
        {

            try
            {
                // The callback handler receives the three request values. login() throws
                // LoginException when authentication fails, and that is handled below as a 401.
                LoginContext lc = new LoginContext(JAAS_DOMAIN, new JaasCallbackHandler(customerName, userName,
                    password));

                lc.login();

                Set<String> rights = new HashSet<String>();

                Subject subject = lc.getSubject();
                Set<SimpleGroup> groups = subject.getPrincipals(SimpleGroup.class);

                Iterator<SimpleGroup> it = groups.iterator();
                while (it.hasNext())
                {
                    SimpleGroup simpleGroup = it.next();
                    // Only SimpleGroup principals named exactly "Roles" contribute. Their member
                    // names go into a HashSet, so duplicates collapse, and a subject without that
                    // group gets an empty, non-null rights set.
                    if (simpleGroup.getName().equals("Roles"))
                    {
                        Enumeration<Principal> principals = simpleGroup.members();
                        while (principals.hasMoreElements())
                        {
                            Principal principal = principals.nextElement();
                            rights.add(principal.getName());
                        }
                    }
                }

                // the customer id is taken from the last SmPrincipal of the subject
                Integer customerId = null;
                Set<SmPrincipal> principals = subject.getPrincipals(SmPrincipal.class);
                Iterator<SmPrincipal> principalIt = principals.iterator();
                // The last id seen depends on the set's iteration order. With no SmPrincipal,
                // customerId stays null.
                while (principalIt.hasNext())
                {
                    SmPrincipal smPrincipal = principalIt.next();
                    customerId = smPrincipal.getId();
                }

                String authToken = UUID.randomUUID().toString();
                LoginData data = new LoginData(userName, rights, new Date(), authToken, customerId);

                // Expired entries are purged before the new one is stored. The nested lock taken
                // inside isSessionExpired is on the same monitor, which Java allows because locks
                // are reentrant. Removing through the iterator avoids a
                // ConcurrentModificationException.
                synchronized (loginDataCache)
                {
                    Iterator<String> cacheIt = loginDataCache.keySet().iterator();
                    while (cacheIt.hasNext())
                    {
                        if (isSessionExpired(cacheIt.next()))
                        {
                            cacheIt.remove();
                        }
                    }
                    loginDataCache.put(authToken, data);
                }
                LoginResponse responseObject = new LoginResponse(data);

                logger.info(data + " successfully logged in");

                resp.setStatus(HttpServletResponse.SC_OK);
                resp.setContentType("application/json");
                resp.setCharacterEncoding("UTF-8");

                ObjectMapper om = new ObjectMapper();
                // The session is already cached at this point. An IOException while writing is not
                // a LoginException, so it propagates out of doPost.
                om.writeValue(resp.getWriter(), responseObject);
                return;
            }
            catch (LoginException e)
            {
                // The password is masked in the log, while the customer and user names are logged
                // as given.
                logger.info("could not login customer=\"" + customerName + "\", username=\""
                        + userName + "\", password=\"" + "******" + "\"");
                // A failed authentication stores nothing in the cache and returns 401 with an
                // empty body.
                resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                return;
            }
        }
        else
        {
            resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }
    }

    /**
     * Removing a token that is not in the map changes nothing and reports nothing. LogoutServlet
     * uses this on logout.
     */
    public static void invalidateToken(String token)
    {
        synchronized (loginDataCache)
        {
            logger.debug("invalidating token \"" + "*****" + "\"");
            loginDataCache.remove(token);
        }
    }

    public static boolean hasRight(String authToken, String right)
    {
        synchronized (loginDataCache)
        {
            // An unknown token, or an entry with null rights, gives false. Expiry is not checked
            // here, so callers must call isSessionExpired separately.
            LoginData ld = loginDataCache.get(authToken);

            if ((ld == null) || (ld.getRights() == null))
            {
                return false;
            }
            else
            {
                return ld.getRights().contains(right);
            }
        }
    }

    /**
     * An unknown token counts as expired. The timeout from BoUtil is in seconds; for example, 1800
     * gives 1,800,000 ms after the login date. Expired entries stay in the map until the token is
     * invalidated or the next login removes them.
     */
    public static boolean isSessionExpired(String authToken)
    {
        synchronized (loginDataCache)
        {
            LoginData ld = loginDataCache.get(authToken);

            if ((ld == null) || (ld.getLoginDate() == null))
            {
                return true;
            }
            else
            {
                // The comparison is strict, so a session whose age equals the timeout exactly
                // still counts as valid.
                return (System.currentTimeMillis() - ld.getLoginDate().getTime()) > (BoUtil.getInstance()
                        .getWsSessionTimeout() * 1000);
            }
        }
    }

    /**
     * Returns null for an unknown token and returns the cached entry even if it has expired. The
     * lock covers only the lookup, and the returned object is the instance held in the cache.
     */
    public static LoginData getLoginDataFromCache(String authToken)
    {
        LoginData data;
        synchronized (loginDataCache)
        {
            data = loginDataCache.get(authToken);
        }

        return data;
    }
}
