package com.tornebex.smartman.oma.ds.security.authenticator;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.exception.AuthenticationException;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.oma.ds.protocol.elements.Cred;
import com.tornebex.smartman.tools.DeviceUtils;
import com.tornebex.smartman.tools.base64.BASE64Decoder;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Accepts only base64 credentials. A missing format is treated as base64, and any other format
 * throws.
 */
public class BasicAuthenticator extends Authenticator {
	
	private static Logger logger = Logger.getLogger(BasicAuthenticator.class);

	/**
	 * checks the supplied credentials against the device data
	 * @param cred the credential object from the xml file
	 * @param device the device data object from the data access object
	 * @return true when the credentials were correct, false if not
	 * @throws AuthenticationException
	 */
	@Override
	public boolean login(Cred cred, DeviceDTO device) throws AuthenticationException {
		// read credentials
		String data = cred.getData().getContent();
		// see if it's formated and decode it if necessary
		if (cred.getMeta().getFormat() == null || 
			cred.getMeta().getFormat().equals(Authenticator.AUTH_FORMAT_BASE64)) 
		{
			try {
				BASE64Decoder base64 = new BASE64Decoder();
				// new String(byte[]) uses the JVM default charset, so non-ASCII credentials depend
				// on it.
				data = new String(base64.decodeBuffer(data));
			} catch (IOException e) {
				throw new AuthenticationException(
						"could not base64 decode credentials, data=\"" + data + "\"");
			}
		} else {
			// other formats are not supported by this authenticator
			throw new AuthenticationException(
					"format of credential must be \"" + 
					Authenticator.AUTH_FORMAT_BASE64 + "\", but is \"" + cred.getMeta().getFormat() + "\"");
		}
		// get and split the login data into username and password
		String[] tokens = data.split(Authenticator.SEPARATOR);
		// split drops trailing empty strings. "user:" gives one token and "u:p:w" gives three, so
		// both are rejected. ":pw" passes with an empty username.
		if (tokens.length != 2) {
			return false;
		}
		String password = tokens[1];
		String username = tokens[0];
		// then, compare it with the data from the database
		try {
			DeviceUtils devUtils = new DeviceUtils();
			String confusername = devUtils.getProperty(device, "OmaDsClientUsername");
			String confpasswd = devUtils.getProperty(device, "OmaDsClientPassword");
			String confusernameinit = devUtils.getProperty(device, "OmaDsClientInitialUsername");
			String confpasswdinit = devUtils.getProperty(device, "OmaDsClientInitialPassword");
			String confusernameprev = devUtils.getProperty(device, "OmaDsClientPreviousUsername");
			String confpasswdprev = devUtils.getProperty(device, "OmaDsClientPreviousPassword");
			logger.debug("received user:" + username);
			logger.debug("database user:" + confusername + 
				" initialuser:" + confusernameinit +
				" previoususer: " + confusernameprev);
			// A match with any of the current, initial or previous pairs logs in.
			// username.equals(null) is false, so an unset stored username never matches.
			boolean authSuccess = username.equals(confusername) && password.equals(confpasswd) ||
				username.equals(confusernameinit) && password.equals(confpasswdinit) ||
				username.equals(confusernameprev) && password.equals(confpasswdprev);
			if (BoUtil.getInstance().isCorePerformanceTestModeEnabled()) {
				logger.warn("Performance test mode enabled, ignoring credential check result");
				authSuccess = true;
			}
			return authSuccess;
		} catch (Exception e) {
			// Any exception from the property lookup or logging becomes an
			// AuthenticationException, not a false result.
			throw new AuthenticationException(
				"could not query credentials from database", e);
		}
	}

}
