/*
 * Routes each POST of the XML client communication to a SessionHandler kept in the shared
 * SessionHandlerCache under the HTTP session id, and creates and caches one on the first message
 * of a session. The handler's answer supplies status, content type, length and body of the reply.
 * When the answer is completed, or processing throws, endSession takes the handler out of the
 * cache, invalidates the session and closes the handler, in that order.
 */
package com.tornebex.smartman.communication.xml;

import com.tornebex.smartman.servletutil.ServletUtil;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Receives the messages of the XML client communication. The messages of one communication are
 * told by the HTTP session, whose id the authentication answer hands to the client; the session
 * ends with the completed answer (final answer, refused login) or an error.
 */
public class XmlCommunicationServlet extends HttpServlet {

	private static final long serialVersionUID = -1270370447164838547L;

	private static Logger logger = Logger.getLogger(XmlCommunicationServlet.class);

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// true creates a session when the request carries none, so a first message always gets an
		// id to key its handler by.
		HttpSession session = req.getSession(true);
		String sessionId = session.getId();
		SessionHandlerCache cache = SessionHandlerCache.getInstance();
		SessionHandler handler = cache.getHandler(sessionId);
		try {
			if (handler == null) {
				handler = new SessionHandler();
				handler.setSessionId(sessionId);
				cache.addHandler(handler);
			}
			// Only the media type before any parameters is passed on, e.g. "text/xml;
			// charset=UTF-8" becomes "text/xml"; a request without Content-Type gives "".
			String mimeType = req.getContentType() == null ? "" : req.getContentType().split(";")[0].trim();
			XmlCommunicationResponse response = handler.processMessage(new XmlCommunicationRequestImpl(ServletUtil.readData(req.getInputStream()), mimeType));
			resp.setStatus(response.getResponseCode());
			resp.setContentType(response.getMimeType());
			resp.setContentLength(response.getMessage().length);
			resp.getOutputStream().write(response.getMessage());
			// The body is written before the session ends, so the final answer still reaches the
			// client.
			if (response.isCompleted()) {
				endSession(session, handler);
			}
		} catch (Exception e) {
			logger.error("could not process XML communication message of session " + sessionId, e);
			// handler is null here only if constructing the new SessionHandler threw, leaving
			// nothing to remove or close.
			if (handler != null) {
				endSession(session, handler);
			}
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * A failing close is only logged, so it cannot replace the response the caller is about to
	 * send.
	 */
	private void endSession(HttpSession session, SessionHandler handler) {
		SessionHandlerCache.getInstance().removeHandler(handler.getSessionId());
		session.invalidate();
		try {
			handler.close();
		} catch (Exception e) {
			logger.warn("could not close XML communication session " + handler.getSessionId(), e);
		}
	}
}
