package com.tornebex.smartman.oma.dm;

import com.tornebex.smartman.oma.SyncMLRequestImpl;
import com.tornebex.smartman.oma.SyncMLResponse;
import com.tornebex.smartman.servletutil.ServletUtil;

import java.io.IOException;
import java.util.UUID;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Receives the SyncML messages (XML or WBXML) of OMA-DM management sessions. The first message of
 * a session comes without the "sid" parameter and opens a new session; the engine points the
 * following ones at its RespURI, this servlet's URL with "?sid=" and the session id.
 */
public class OmaDmServlet extends HttpServlet {

	private static final long serialVersionUID = -2403651379455216610L;

	private static Logger logger = Logger.getLogger(OmaDmServlet.class);

	private SessionHandlerCache cache;

	@Override
	public void init() {
		// One cache per servlet instance; sessions are not shared between instances.
		cache = new SessionHandlerCache();
	}

	@Override
	public void destroy() {
		// Stops the cache's cleaner task when the container takes the servlet down.
		cache.stopCleanerTask();
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String sessionId = req.getParameter("sid");
		try {
			SessionHandler handler;
			// Without sid, a session with a random UUID id is registered before its first message
			// is processed.
			if (sessionId == null) {
				handler = new SessionHandler();
				handler.setSessionId(UUID.randomUUID().toString());
				cache.addHandler(handler);
			} else {
				handler = cache.getHandler(sessionId);
				if (handler == null) {
					// An sid not in the cache gets 404, and no new session is opened in its place.
					resp.sendError(HttpServletResponse.SC_NOT_FOUND, "unknown session");
					return;
				}
			}
			// Parameters after ';' are cut off: "application/vnd.syncml.dm+wbxml; charset=UTF-8"
			// gives "application/vnd.syncml.dm+wbxml". A request without a Content-Type gives "".
			String mimeType = req.getContentType() == null ? "" : req.getContentType().split(";")[0].trim();
			SyncMLResponse response = handler.processMessage(new SyncMLRequestImpl(ServletUtil.readData(req.getInputStream()),
					mimeType, req.getHeader("x-syncml-hmac")));
			// The HMAC header is sent only when the response carries one.
			if (response.getHmacValue() != null) {
				resp.setHeader("x-syncml-hmac", response.getHmacValue());
			}
			resp.setContentType(response.getMimeType());
			resp.setContentLength(response.getMessage().length);
			resp.getOutputStream().write(response.getMessage());
		} catch (Exception e) {
			// sessionId is null here for the first message of a session.
			logger.error("could not process OMA-DM message of session " + sessionId, e);
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
}
