/*
 * Picks a credential checker from the auth type in a Cred's Meta and declares login, which each
 * subclass implements to verify a Cred against a device's stored data.
 */
package com.tornebex.smartman.oma.dm.security.authenticator;

public abstract class Authenticator 
{
	public static final String SEPARATOR = ":";
	public static final String AUTH_TYPE_BASIC = "syncml:auth-basic";
	public static final String AUTH_TYPE_MD5 = "syncml:auth-md5";
	public static final String AUTH_FORMAT_BASE64 = "b64";
	public static final String AUTH_FORMAT_CLEAR = "clear";
	
	public static Authenticator getInstance(com.tornebex.smartman.oma.dm.protocol.elements.Cred cred) throws com.tornebex.smartman.data.bo.exception.AuthenticationException
	{
		// The Cred and its Meta must be non-null; only a null type is reported as an
		// AuthenticationException.
		java.lang.String type = cred.getMeta().getType();
		if(type == null)
		{
			throw new com.tornebex.smartman.data.bo.exception.AuthenticationException("credentials don't contain auth-type information");
		}
		
		if(type.equals(AUTH_TYPE_BASIC))
		{
			return new BasicAuthenticator();
		}
		
		if(type.equals(AUTH_TYPE_MD5))
		{
			return new Md5Authenticator();
		}
		
		// Matching is exact and case-sensitive, so any other type string, including a differently
		// cased one, ends here.
		throw new com.tornebex.smartman.data.bo.exception.AuthenticationException("no Authenticator found for type="+type);
	}
	
	public abstract boolean login(com.tornebex.smartman.oma.dm.protocol.elements.Cred cred, com.tornebex.smartman.data.dao.DeviceDTO device) throws com.tornebex.smartman.data.bo.exception.AuthenticationException;
}
