package com.tornebex.smartman.winphone.enroll;

import com.tornebex.smartman.servletutil.ServletUtil;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Receives the SOAP requests of the Windows Phone enrollment services (Discovery.svc,
 * PolicyService.svc, Service.svc under the enrollment server URL); the engine tells them by the end
 * of the requested URI. GetPolicies and the following RequestSecurityToken of one phone are told by
 * the HTTP session (cookie).
 */
public class WinPhoneEnrollmentServlet extends HttpServlet {

	private static final long serialVersionUID = -6718016434402871458L;

	private static Logger logger = Logger.getLogger(WinPhoneEnrollmentServlet.class);

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// Creating the session on the first request gives the phone a cookie that ties its
		// following requests to the same handler.
		String sessionId = req.getSession(true).getId();
		try {
			WinPhoneEnrollmentSessionHandlerCache cache = WinPhoneEnrollmentSessionHandlerCache.getInstance();
			WinPhoneEnrollmentSessionHandler handler = cache.getHandler(sessionId);
			// First request of this session: a handler is created for it.
			if (handler == null) {
				handler = cache.addNewHandler(sessionId);
			}
			WinPhoneEnrollmentRequest request = new WinPhoneEnrollmentRequestImpl();
			request.setRequestedUri(req.getRequestURI());
			request.setSessionId(sessionId);
			request.setContentType(req.getContentType());
			request.setData(ServletUtil.readData(req.getInputStream()));
			WinPhoneEnrollmentResponse response = handler.processMessage(request);
			// Status and headers are set before the body is written, since the first write may
			// commit the response.
			resp.setStatus(response.getResponseCode());
			if (response.getContentType() != null) {
				resp.setContentType(response.getContentType());
			}
			// Reads the length from the data, so a handler must never return null data.
			resp.setContentLength(response.getData().length);
			resp.getOutputStream().write(response.getData());
		} catch (Exception e) {
			logger.error("could not process Windows Phone enrollment request of session " + sessionId, e);
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
}
