package com.tornebex.smartman.communication.prop;

import com.tornebex.smartman.communication.prop.protocol.request.PropCommRequest;
import com.tornebex.smartman.communication.prop.protocol.response.PropCommResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Receives the property updates of the device agents: form parameters deviceId, auth (the
 * credential of the XML client communication) and the properties, each by its name. Answers the
 * status code and the next nonce as plain text.
 */
public class PropCommServlet extends HttpServlet {

	private static final long serialVersionUID = 4518027314690128846L;

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		Map<String, String> props = new HashMap<String, String>();
		for (Map.Entry<String, String[]> param : req.getParameterMap().entrySet()) {
			// Only the first value of a repeated parameter is kept.
			props.put(param.getKey(), param.getValue()[0]);
		}
		// auth goes to the request on its own, so it must not also appear among the properties.
		props.remove("auth");
		// remove takes deviceId out of the properties; a missing or non-numeric deviceId makes
		// Integer.valueOf throw before the engine runs.
		PropCommResponse response = new PropCommEngineImpl().processMessage(new PropCommRequest(Integer.valueOf(props.remove("deviceId")), req.getParameter("auth"), props));
		resp.setStatus(response.getStatusCode());
		resp.setContentType("text/plain");
		// The body stays empty when the engine gives no next nonce.
		if (response.getNextNonce() != null) {
			resp.getWriter().write(response.getNextNonce());
		}
	}
}
