package com.tornebex.smartman.oma.dm.security.authenticator;

public class BasicAuthenticator extends Authenticator
{
	private static org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(BasicAuthenticator.class);

	@Override
	public boolean login(com.tornebex.smartman.oma.dm.protocol.elements.Cred cred,
			com.tornebex.smartman.data.dao.DeviceDTO device)
			throws com.tornebex.smartman.data.bo.exception.AuthenticationException
	{
		java.lang.String data = cred.getData().getContent();

		// We want the credentials base64 encoded, so check if the client set
		// this...
		if(cred.getMeta().getFormat() != null && !cred.getMeta().getFormat().equals(AUTH_FORMAT_BASE64))
		{
			throw new com.tornebex.smartman.data.bo.exception.AuthenticationException(
					"format of credential must be \"" + AUTH_FORMAT_BASE64 + "\", but is \""
							+ cred.getMeta().getFormat() + "\"");
		}

		// The received data should be base64 encoded, let's decode it
		try
		{
			// Decoded with the platform default charset.
			data = new String(new com.tornebex.smartman.tools.base64.BASE64Decoder().decodeBuffer(data));
		}
		catch(java.io.IOException e)
		{
			throw new com.tornebex.smartman.data.bo.exception.AuthenticationException(
					"could not base64 decode credentials, data=\"" + data + "\"");
		}

		// The credential must now have the following format: "user:pass"
		java.lang.String[] tokens = data.split(SEPARATOR, 2);
		// Split at the first separator only, so the password may itself contain the separator.
		if(tokens.length != 2)
		{
			// if there is no separator, the credentials are invalid
			return false;
		}
		else
		{
			try
			{
				com.tornebex.smartman.tools.DeviceUtils util = new com.tornebex.smartman.tools.DeviceUtils();

				java.lang.String expectedUsername = util.getProperty(device, "OmaDmClientUsername");
				java.lang.String expectedPassword = util.getProperty(device, "OmaDmClientPassword");

				logger.debug("received user:" + tokens[0]);
				logger.debug("database user:" + expectedUsername);

				// is the credential (username:password) correct?
				if(tokens[0].equals(expectedUsername) && tokens[1].equals(expectedPassword))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			catch(Exception e)
			{
				throw new com.tornebex.smartman.data.bo.exception.AuthenticationException(
						"could not query credentials from database", e);
			}
		}
	}
}
