package com.tornebex.smartman.oma.ds.security.authenticator;

import com.tornebex.smartman.data.bo.exception.AuthenticationException;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.oma.ds.protocol.elements.Cred;

/**
 * Subclasses check user:password credentials against the device's stored properties.
 */
public abstract class Authenticator {
	
	/**
	 * This is passed to String.split as a regular expression, where a colon has no special
	 * meaning.
	 */
	public static final String SEPARATOR = ":";
	
	public static final String AUTH_TYPE_CLEAR = "syncml:auth-clear";
	public static final String AUTH_TYPE_BASIC = "syncml:auth-basic";
	public static final String AUTH_TYPE_MD5 = "syncml:auth-md5";
	
	public static final String AUTH_FORMAT_BASE64 = "b64";
	public static final String AUTH_FORMAT_CLEAR = "clear";

	/**
	 * returns an Authenticator object for the given credential object
	 * @param cred the credential object
	 * @return the Authenticator which matches the given credential object
	 * @throws AuthenticationException
	 */
	public static Authenticator getInstance(Cred cred) throws AuthenticationException {
		String type = cred.getMeta().getType();
		if (type == null) {
			throw new AuthenticationException(
				"credentials don't contain auth-type information");
		} else {
			// Types must match exactly, case included. Any other value, AUTH_TYPE_MD5 too, throws
			// rather than returning null.
			if (type.equals(Authenticator.AUTH_TYPE_BASIC)) {
				return new BasicAuthenticator();
			} else if (type.equals(Authenticator.AUTH_TYPE_CLEAR)) {
				return new ClearAuthenticator();
			} else {
				throw new AuthenticationException(
					"no Authenticator found for type=" + type);
			}
		}
	}
	
	/**
	 * checks the supplied credentials against the device data
	 * @param cred the credential object from the xml file
	 * @param device the device data object from the data access object
	 * @return true when the credentials were correct, false if not
	 * @throws AuthenticationException
	 */
	public abstract boolean login(Cred cred, DeviceDTO device) throws AuthenticationException;
	
}
