/*
 * Handles each PUT from a device. It reads the body and the Mdm-Signature header into a request
 * holder, parses the body as a UTF-8 plist and takes the UDID from it, then passes the request to
 * the handler that the shared handler cache keeps for the HTTP session. A check-in from a serial
 * number with a redirect rule is redirected instead; any other check-in only gets a status. Other
 * paths get the handler's command plist unless it reports no more commands. Refused devices get
 * 401, protocol and parse errors get 400, and any other failure removes the session's handler
 * before answering 500.
 */
package com.tornebex.smartman.iosmdm;

import com.tornebex.smartman.data.bo.exception.DeviceNotFoundException;
import com.tornebex.smartman.data.bo.exception.MultipleDevicesFoundException;
import com.tornebex.smartman.data.bo.exception.UnauthorizedDeviceException;
import com.tornebex.smartman.iosmdm.exception.ProtocolException;
import com.tornebex.smartman.iosmdm.exception.RequestParseException;
import com.tornebex.smartman.iosmdm.protocol.IOSMDMRequestProtocol;
import com.tornebex.smartman.servletutil.ServletUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.plist.XMLPropertyListConfiguration;
import org.apache.log4j.Logger;

/**
 * The iOS MDM endpoint of the devices: the server URL (commands and their results) and, at a path
 * ending in "/checkin", the check-in URL. Each HTTP session has its own session handler (and bean).
 */
public class IOSMDMServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static Logger logger = Logger.getLogger(IOSMDMServlet.class);

	@Override
	protected void doPut(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws IOException {
		// getSession() creates a session when there is none, so every request has an id to key the
		// handler cache with.
		String sessionId = httpRequest.getSession().getId();
		IOSMDMRequest request = new IOSMDMRequestImpl();
		request.setRawContent(ServletUtil.readData(httpRequest.getInputStream()));
		request.setSignature(httpRequest.getHeader("Mdm-Signature"));
		// Declared outside the try so the catch-all can remove the handler; it stays null if the
		// failure comes before the cache is fetched.
		IOSMDMSessionHandlerCache cache = null;
		try {
			XMLPropertyListConfiguration plist = new XMLPropertyListConfiguration();
			try {
				plist.load(new ByteArrayInputStream(request.getRawContent()), "UTF-8");
			} catch (ConfigurationException e) {
				// A body that is not a readable plist becomes a RequestParseException, which is
				// answered with 400 below.
				throw new RequestParseException("could not parse request plist", e);
			}
			request.setPlist(plist);
			request.setDeviceUDID(plist.getString(IOSMDMRequestProtocol.PROPERTY_UDID));

			cache = IOSMDMSessionHandlerCache.getInstance();
			// a check-in of a device with a redirect rule is only sent on to the rule's target
			String redirectUrl = cache.getRedirectUrlForSerialNumber(plist.getString("SerialNumber"));
			// The redirect is checked on every request but used only on the check-in path; the
			// same device on the server path goes on to its handler.
			if (redirectUrl != null && httpRequest.getServletPath().endsWith("/checkin")) {
				httpResponse.sendRedirect(redirectUrl);
				return;
			}
			IOSMDMSessionHandler handler = cache.getHandler(sessionId);
			if (handler == null) {
				handler = cache.addNewHandler(sessionId);
			}
			if (httpRequest.getServletPath().endsWith("/checkin")) {
				Integer status = handler.processCheckInMessage(request);
				// A status equal to MDM_CHECKOUT_STATUS_OK is sent as 200; any other status the
				// handler returns is used as the HTTP status itself.
				httpResponse.setStatus(IOSMDMEngine.MDM_CHECKOUT_STATUS_OK.equals(status) ? HttpServletResponse.SC_OK : status);
			} else {
				IOSMDMResponse response = handler.processMessage(request);
				// With no more commands nothing is written, so the device gets an empty answer
				// with the default 200 status.
				if (!response.isNoMoreCommands()) {
					httpResponse.setContentType("application/xml; charset=UTF-8");
					httpResponse.getOutputStream().write(response.getPlist().getBytes("UTF-8"));
				}
			}
		} catch (DeviceNotFoundException | MultipleDevicesFoundException | UnauthorizedDeviceException e) {
			logger.info("refusing iOS MDM request of session \"" + sessionId + "\": " + e.getMessage());
			httpResponse.sendError(HttpServletResponse.SC_UNAUTHORIZED);
		} catch (ProtocolException | RequestParseException e) {
			logger.info("refusing iOS MDM request of session \"" + sessionId + "\": " + e.getMessage());
			httpResponse.sendError(HttpServletResponse.SC_BAD_REQUEST);
		} catch (Exception e) {
			// the bean may be gone after a failure, the next request of the session gets a new one
			logger.error("could not process iOS MDM request of session \"" + sessionId + "\"", e);
			// Null here means the failure happened before getInstance, so there is no handler to
			// remove.
			if (cache != null) {
				cache.removeHandler(sessionId);
			}
			httpResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
}
