package com.tornebex.ssp.jsf.component.requestcontrol;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Hands each request to the session's RequestController, which lets through only the request
 * carrying the requestId of the page last rendered and replays that page otherwise; requests of a
 * session that has no controller yet (no page with a requestId rendered) pass.
 */
public class RequestControlFilter implements Filter {
	/**
	 * Kept only to be handed to the controller.
	 */
	private FilterConfig config;

	public void init(FilterConfig config) {
		this.config = config;
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		// getSession() creates a session for every request passing here. The attribute name must
		// match the one LoopBackServlet reads.
		RequestController rc = (RequestController) httpRequest.getSession().getAttribute("requestController");
		if (rc == null) {
			chain.doFilter(request, response);
		} else {
			// From here the controller alone decides whether the chain runs; the filter does not
			// call it again.
			rc.control(httpRequest, (HttpServletResponse) response, chain, config);
		}
	}

	public void destroy() {
	}
}
