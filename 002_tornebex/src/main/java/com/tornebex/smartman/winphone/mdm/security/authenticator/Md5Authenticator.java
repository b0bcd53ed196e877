/*
 * Checks MD5 digest credentials by recomputing the expected digest from the user name, password
 * and client nonce stored for the device, then comparing it as a base64 string with the received
 * content.
 */
package com.tornebex.smartman.winphone.mdm.security.authenticator;

import com.tornebex.smartman.data.bo.exception.AuthenticationException;
import com.tornebex.smartman.data.bo.exception.ClientNonceNotFoundException;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.tools.DeviceUtils;
import com.tornebex.smartman.tools.base64.BASE64Decoder;
import com.tornebex.smartman.tools.base64.BASE64Encoder;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Cred;

import java.security.MessageDigest;

import org.apache.log4j.Logger;

public class Md5Authenticator extends Authenticator {
	private static Logger logger = Logger.getLogger(Md5Authenticator.class);
	
	public Md5Authenticator() {
	}
	
	@Override
	public boolean login(Cred cred, DeviceDTO device)
		throws AuthenticationException {
		String data = cred.getData().getContent();

		// The received content is never decoded here; only its format flag is checked, and a
		// missing format is accepted as base64.
		if (cred.getMeta().getFormat() == null || cred.getMeta().getFormat().equals(AUTH_FORMAT_BASE64)) {
	        try {
	        	BASE64Encoder enc = new BASE64Encoder();
	        	BASE64Decoder dec = new BASE64Decoder();
	        	
	        	MessageDigest md5 = MessageDigest.getInstance("MD5");
	        	
	        	// Check if username and password are set for this device
	            DeviceUtils util = new DeviceUtils();
	        	String expected_use = util.getProperty(device, "OmaDmClientUsername"),
	        			expected_pwd = util.getProperty(device, "OmaDmClientPassword"),
	        			clientNonce = util.getProperty(device, "OmaDmClientNonce");
	        	
	        	// A device without a stored nonce cannot be checked, so this fails with its own
	        	// exception type instead of returning false.
	        	if (clientNonce == null) {
	        		throw new ClientNonceNotFoundException("could not find client nonce in database for device=\"" + device + "\"");
	        	}
	        	
	        	byte[] expected_nonce = dec.decodeBuffer(clientNonce);
	        	
	        	// The expected value is b64(md5(b64(md5(user + ":" + pwd)) + ":" + nonce)). The
	        	// nonce is stored base64-encoded and its decoded raw bytes are joined in.
	        	String s = expected_use + ":" + expected_pwd;
	        	s = enc.encode(md5.digest(s.getBytes()));
	        	// The digest call above resets the MessageDigest, so this update starts a fresh
	        	// hash, and the next digest call finishes it over the appended nonce bytes.
	        	md5.update((s + ":").getBytes());
	        	
	        	s = enc.encode(md5.digest(expected_nonce));

	        	logger.debug("computed cred: " + s + " , received cred: " + data);
	        	
	        	return s.equals(data);
	        } catch ( ClientNonceNotFoundException e ) {
	        	throw e;
	        } catch ( Exception e ) {
	        	throw new AuthenticationException("could not query credentials from database", e);
	        }
		} else {
			throw new AuthenticationException("format of credential must be \"" + AUTH_FORMAT_BASE64 + "\"," +
					" but is \"" + cred.getMeta().getFormat() + "\"");
		}
	}
	
}
