package com.tornebex.smartman.oma.ds;

import com.tornebex.smartman.oma.SyncMLRequestImpl;
import com.tornebex.smartman.oma.SyncMLResponse;
import com.tornebex.smartman.oma.exception.RequestParseException;
import com.tornebex.smartman.oma.exception.ServerBusyException;
import com.tornebex.smartman.servletutil.ServletUtil;

import java.io.IOException;
import java.util.UUID;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Receives the SyncML messages of OMA-DS file synchronizations at the sync URL. The first message
 * of a session comes without the "sid" parameter and opens a new session; the engine points the
 * following ones at its RespURI, the sync URL with "?sid=" and the session id. A session ends with
 * its completed answer, an error, or the answer that the server is busy (no session slot left).
 */
public class OmaDsServlet extends HttpServlet {

	private static final long serialVersionUID = 6085412250938816452L;

	private static Logger logger = Logger.getLogger(OmaDsServlet.class);

	private DsSessionHandlerCache cache;

	@Override
	public void init() {
		// One cache, shared by all requests, holds the open sessions by session id.
		cache = new DsSessionHandlerCache();
	}

	@Override
	public void destroy() {
		cache.stopCleanerTask();
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String sessionId = req.getParameter("sid");
		DsSessionHandler handler = null;
		try {
			// No sid means the first message of a session, which gets a random UUID as its id.
			if (sessionId == null) {
				sessionId = UUID.randomUUID().toString();
				handler = cache.addNewHandler(sessionId);
			} else {
				handler = cache.getHandler(sessionId);
				// No handler under that id, for example after endSession removed it.
				if (handler == null) {
					resp.sendError(HttpServletResponse.SC_NOT_FOUND, "unknown session");
					return;
				}
			}
			// Keeps only the media type: "application/vnd.syncml+xml; charset=UTF-8" gives
			// "application/vnd.syncml+xml", and no Content-Type gives "".
			String mimeType = req.getContentType() == null ? "" : req.getContentType().split(";")[0].trim();
			SyncMLResponse response = handler.processMessage(new SyncMLRequestImpl(ServletUtil.readData(req.getInputStream()),
					mimeType, req.getHeader("x-syncml-hmac")));
			resp.setContentType(response.getMimeType());
			resp.setContentLength(response.getMessage().length);
			resp.getOutputStream().write(response.getMessage());
			// A later message with this sid then gets 404.
			if (response.isCompleted()) {
				endSession(handler);
			}
		} catch (ServerBusyException e) {
			logger.info(e.getMessage());
			endSession(handler);
			resp.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, "server busy");
		} catch (RequestParseException e) {
			logger.warn("could not parse OMA-DS message of session " + sessionId, e);
			endSession(handler);
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
		} catch (Exception e) {
			logger.error("could not process OMA-DS message of session " + sessionId, e);
			// Null when the failure came before a session was found or created.
			if (handler != null) {
				endSession(handler);
			}
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	private void endSession(DsSessionHandler handler) {
		// Removed before closing, so a close that throws still leaves the session unreachable;
		// that failure is only logged.
		cache.removeHandler(handler.getSessionId());
		try {
			handler.close();
		} catch (Exception e) {
			logger.warn("could not close OMA-DS session " + handler.getSessionId(), e);
		}
	}
}
