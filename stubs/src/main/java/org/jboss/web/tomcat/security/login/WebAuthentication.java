/*
 * Stand-in for JBoss AS 5's web login (org.jboss.web.tomcat.security.login.WebAuthentication of
 * jboss-as-tomcat), which is served but logs in only inside JBoss AS 5's own web container.
 * Only the members that the project calls, plus the part of that container which kept the login in
 * the session: login runs the web application's JAAS security domain (context parameter
 * "securityDomain") for the current request, and WebAuthentication.Filter makes the caller
 * principal the user principal of the session's later requests.
 */
package org.jboss.web.tomcat.security.login;

import java.io.IOException;
import java.security.Principal;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginContext;
import javax.security.jacc.PolicyContext;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

public class WebAuthentication
{
	private static final String PRINCIPAL = WebAuthentication.class.getName() + ".principal";

	/**
	 * Logs the user in for the session of the current request; the caller principal is the first
	 * principal that the login modules gave the subject. False if the domain refuses the login.
	 */
	public boolean login(final String username, final Object credential)
	{
		try
		{
			HttpServletRequest request = (HttpServletRequest) PolicyContext.getContext(HttpServletRequest.class.getName());
			LoginContext login = new LoginContext(request.getServletContext().getInitParameter("securityDomain"), callbacks -> {
				for (Callback callback : callbacks)
				{
					if (callback instanceof NameCallback)
					{
						((NameCallback) callback).setName(username);
					}
					else if (callback instanceof PasswordCallback && credential != null)
					{
						((PasswordCallback) callback).setPassword(credential.toString().toCharArray());
					}
				}
			});
			login.login();
			// Unlike JBoss AS 5, which also registers the principal with the container for the
			// current request, this stub only stores it in the session, where only
			// WebAuthentication.Filter reads it.
			request.getSession().setAttribute(PRINCIPAL, login.getSubject().getPrincipals().iterator().next());
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/** Makes the principal of a logged in session the user principal of its requests. */
	public static class Filter implements javax.servlet.Filter
	{
		public void init(FilterConfig config)
		{
		}

		public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
		{
			HttpSession session = ((HttpServletRequest) request).getSession(false);
			final Principal principal = session == null ? null : (Principal) session.getAttribute(PRINCIPAL);
			chain.doFilter(principal == null ? request : new HttpServletRequestWrapper((HttpServletRequest) request)
			{
				@Override
				public Principal getUserPrincipal()
				{
					return principal;
				}

				@Override
				public String getRemoteUser()
				{
					return principal.getName();
				}
			}, response);
		}

		public void destroy()
		{
		}
	}
}
