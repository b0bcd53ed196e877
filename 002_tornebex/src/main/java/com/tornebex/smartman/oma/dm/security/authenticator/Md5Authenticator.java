/*
 * Checks an MD5 digest credential by rebuilding the expected digest from the device's stored
 * username, password and nonce, then comparing it with the received text. A credential whose
 * stated format is anything other than b64 is rejected before the device lookup.
 */
package com.tornebex.smartman.oma.dm.security.authenticator;

public class Md5Authenticator extends Authenticator
{
	private static org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(Md5Authenticator.class);

	@Override
	public boolean login(com.tornebex.smartman.oma.dm.protocol.elements.Cred cred,
			com.tornebex.smartman.data.dao.DeviceDTO device)
			throws com.tornebex.smartman.data.bo.exception.AuthenticationException
	{
		java.lang.String data = cred.getData().getContent();

		// We want the credentials base64 encoded, so check if the client sent
		// them this way...
		if(cred.getMeta().getFormat() != null && !cred.getMeta().getFormat().equals(AUTH_FORMAT_BASE64))
		{
			throw new com.tornebex.smartman.data.bo.exception.AuthenticationException(
					"format of credential must be \"" + AUTH_FORMAT_BASE64 + "\", but is \""
							+ cred.getMeta().getFormat() + "\"");
		}

		try
		{
			com.tornebex.smartman.tools.base64.BASE64Encoder enc = new com.tornebex.smartman.tools.base64.BASE64Encoder();
			com.tornebex.smartman.tools.base64.BASE64Decoder dec = new com.tornebex.smartman.tools.base64.BASE64Decoder();
			java.security.MessageDigest md5 = java.security.MessageDigest.getInstance("MD5");
			com.tornebex.smartman.tools.DeviceUtils util = new com.tornebex.smartman.tools.DeviceUtils();

			java.lang.String expectedUsername = util.getProperty(device, "OmaDmClientUsername");
			java.lang.String expectedPassword = util.getProperty(device, "OmaDmClientPassword");
			java.lang.String clientNonce = util.getProperty(device, "OmaDmClientNonce");

			// A missing nonce gets its own exception type, which the catch below rethrows
			// unchanged so that the generic handler does not wrap it.
			if(clientNonce == null)
			{
				throw new com.tornebex.smartman.data.bo.exception.ClientNonceNotFoundException(
						"could not find client nonce in database for device=\"" + device + "\"");
			}

			// The stored nonce is base64 text; its decoded raw bytes, not the text, go into the
			// second digest.
			byte[] expectedNonce = dec.decodeBuffer(clientNonce);

			// b64(md5(b64(md5(user:pass)):nonce))
			java.lang.String s;
			s = expectedUsername + SEPARATOR + expectedPassword;
			// digest() resets the MessageDigest, so the same instance is reused for the outer
			// hash. For user a and password b, the first step hashes the bytes of "a:b", encoded
			// with the platform default charset.
			s = enc.encode(md5.digest(s.getBytes()));
			// The stored nonce is base64-decoded and its raw bytes are joined in.
			md5.update((s + SEPARATOR).getBytes());
			md5.update(expectedNonce);
			s = enc.encode(md5.digest());

			logger.debug("computed cred: " + s + " , received cred: " + data);

			// if what the client sent equals what we computed, then
			// the client had the correct password
			return s.equals(data);
		}
		catch(com.tornebex.smartman.data.bo.exception.ClientNonceNotFoundException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			throw new com.tornebex.smartman.data.bo.exception.AuthenticationException(
					"could not query credentials from database", e);
		}
	}
}
