/*
 * Reacts to HTTP session creation and destruction by logging a Base64-encoded SHA-256 digest of
 * the session id and registering or unregistering the raw id with SessionTimeoutListener.
 */
package com.tornebex.smartman.selfprovisioning;

import com.tornebex.smartman.tools.base64.BASE64Encoder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SessionListener implements HttpSessionListener
{
	private static transient Log logger = LogFactory.getLog(SessionListener.class);

	public SessionListener()
	{
	}

	public void sessionCreated(HttpSessionEvent se) {
		String idHash = "";
		try {
			// only a hash of the session id is logged
			MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
			BASE64Encoder base64Encoder = new BASE64Encoder();
			idHash = base64Encoder.encode(sha256.digest(se.getSession().getId().getBytes()));
			logger.info("session created, hash: " + idHash);
		} catch (NoSuchAlgorithmException e) {
			logger.warn("could not SHA-256 hash session id for logging purpose");
		}

		// The raw id is the map key, and removal in sessionDestroyed uses the same raw id.
		SessionTimeoutListener.addSessionToMap(se.getSession().getId());
	}

	public void sessionDestroyed(HttpSessionEvent se) {
		String idHash = "";
		try {
			// The digest is computed the same way as at creation, so the two log lines for one
			// session show the same hash.
			MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
			BASE64Encoder base64Encoder = new BASE64Encoder();
			idHash = base64Encoder.encode(sha256.digest(se.getSession().getId().getBytes()));
			logger.info("session destroyed, hash: " + idHash);
		} catch (NoSuchAlgorithmException e) {
			logger.warn("could not SHA-256 hash session id for logging purpose");
		}

		SessionTimeoutListener.removeSessionFromMap(se.getSession().getId());
	}

}
