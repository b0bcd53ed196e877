package com.tornebex.smartman.winphone.mdm;

import com.tornebex.smartman.servletutil.ServletUtil;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Receives the SyncML messages (XML or WBXML) of Windows Phone management sessions. The engine
 * hands out no RespURI, so the phone sends every message of a session to this URL; the messages of
 * one session are told by the HTTP session (cookie).
 */
public class WinPhoneMDMServlet extends HttpServlet {

	private static final long serialVersionUID = 4460184521786245721L;

	private static Logger logger = Logger.getLogger(WinPhoneMDMServlet.class);

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// getSession(true) creates the session on the first message. Its cookie then ties every
		// later message to the same handler.
		String sessionId = req.getSession(true).getId();
		try {
			WinPhoneMDMSessionHandlerCache cache = WinPhoneMDMSessionHandlerCache.getInstance();
			WinPhoneMDMSessionHandler handler = cache.getHandler(sessionId);
			if (handler == null) {
				handler = cache.addNewHandler(sessionId);
			}
			// Parameters are cut off: "application/vnd.syncml.dm+xml; charset=UTF-8" becomes
			// "application/vnd.syncml.dm+xml". A missing header gives "".
			String mimeType = req.getContentType() == null ? "" : req.getContentType().split(";")[0].trim();
			SyncMLResponse response = handler.processMessage(new SyncMLRequestImpl(ServletUtil.readData(req.getInputStream()), mimeType));
			resp.setContentType(response.getMimeType());
			resp.setContentLength(response.getMessage().length);
			resp.getOutputStream().write(response.getMessage());
		} catch (Exception e) {
			// Every failure, parse or protocol errors included, is logged with the session id and
			// answered with status 500.
			logger.error("could not process Windows Phone MDM message of session " + sessionId, e);
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
}
