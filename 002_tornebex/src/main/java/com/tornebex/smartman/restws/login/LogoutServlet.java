/*
 * Ends a REST session. A POST that carries the auth token in LoginServlet's header removes that
 * token from the login cache and answers 200, even if the token was unknown.
 */
package com.tornebex.smartman.restws.login;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LogoutServlet extends HttpServlet
{
    private static final long serialVersionUID = 1418979347800489156L;

    private static transient Log logger = LogFactory.getLog(LogoutServlet.class);

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException,
            IOException
    {
        String authToken = req.getHeader(LoginServlet.AUTH_TOKEN_HEADER);

        // A missing or empty header leaves the response status untouched and the cache unchanged.
        // The token itself is never logged.
        if ((authToken != null) && !authToken.isEmpty())
        {
            logger.info("logout rs ws session " + "*****");
            LoginServlet.invalidateToken(authToken);

            resp.setStatus(HttpServletResponse.SC_OK);
        }
    }
}
