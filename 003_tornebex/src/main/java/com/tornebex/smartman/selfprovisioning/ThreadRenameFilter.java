/*
 * Servlet filter that, for each request, renames the handling thread to "customer.user", replaces
 * the session cookie header with one marked HttpOnly (and secure when enabled), sets
 * X-FRAME-OPTIONS to DENY, and then passes the request on. init reads the secure-cookie setting
 * once into a static field shared by all instances.
 */
package com.tornebex.smartman.selfprovisioning;

import com.tornebex.jaas.SmPrincipal;
import com.tornebex.smartman.data.bo.BoUtil;

import java.io.IOException;
import java.security.Principal;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ThreadRenameFilter implements Filter {

	/**
	 * Static, so the value from the last init call applies to every instance; it stays false until
	 * init runs.
	 */
	private static boolean applyCookieSecureFlag = false;

	public void init(FilterConfig filterConfig) {
		applyCookieSecureFlag = BoUtil.getInstance().isCoreSecureCookiesEnabled();
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws ServletException, IOException {


			// Placeholders used when there is no SmPrincipal. Example: an anonymous request names
			// the thread "[customer].[user]".
			String user = "[user]";
			String customer = "[customer]";

			if (request != null) {
				
				HttpServletRequest httpServletRequest = (HttpServletRequest) request;
				
				
				Principal principal = httpServletRequest.getUserPrincipal();
				// instanceof is false for a null principal, so unauthenticated requests keep the
				// placeholders.
				if (principal instanceof SmPrincipal) {
					SmPrincipal smp = (SmPrincipal) principal;
					user = smp.getUserName();
					customer = smp.getCustomerName();
				}

				// thread name "customer.user" for logging
				Thread.currentThread().setName(customer + "." + user);
			}
			
			// getSession() with no argument creates a session when none exists, so the cookie
			// below always carries an id.
			String sessionid = ((HttpServletRequest)request).getSession().getId();

			// setHeader replaces any earlier SET-COOKIE value on this response. Example: id "abc"
			// with the flag on gives "JSESSIONID=abc; HttpOnly; secure".
			if (applyCookieSecureFlag) {
				((HttpServletResponse)response).setHeader("SET-COOKIE", "JSESSIONID=" + sessionid + "; HttpOnly; secure");
			} else {
				((HttpServletResponse)response).setHeader("SET-COOKIE", "JSESSIONID=" + sessionid + "; HttpOnly");
			}

			((HttpServletResponse)response).setHeader("X-FRAME-OPTIONS", "DENY");

			// The headers are set before the chain runs, so they are in place before downstream
			// code writes the body.
			filterChain.doFilter(request, response);
		}

	public void destroy() {
	}

}
