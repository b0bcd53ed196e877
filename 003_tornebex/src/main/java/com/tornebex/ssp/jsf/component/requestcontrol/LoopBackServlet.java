package com.tornebex.ssp.jsf.component.requestcontrol;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The "/loopBack" servlet the RequestController forwards to: writes the response content the
 * session's controller kept, that is the page of the last request it let through.
 */
public class LoopBackServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// getSession() creates a session if none exists. Without a controller or kept content, the
		// response stays empty, and no content type is set.
		RequestController rc = (RequestController) request.getSession().getAttribute("requestController");
		if (rc != null && rc.getResponseContent() != null) {
			response.getOutputStream().write(rc.getResponseContent());
		}
	}
}
