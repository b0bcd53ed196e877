/*
 * Maps a license report to and from XML with the Simple XML framework. HttpLicenseActivator fills
 * it and calls toXml to get the POST body. The fromXml overloads read it back from a stream or a
 * string.
 */
package com.tornebex.smartman.communication.license;

import com.tornebex.smartman.data.bo.exception.ParseException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * strict=false lets reading skip unknown elements instead of failing.
 */
@Root( name="licenseInfoRequest", strict=false )
public class LicenseInfoRequest
{
// ---------------------------- members ---------------------------------------	
	@Element( name="account" ) 
	private String account;
	
	@Element( name="serverUrl" ) 
	private String serverUrl;
	
	@Element( name="module" ) 
	private String module;
	
	@Element( name="token" ) 
	private String token;
	
	/**
	 * The count is written under the element name nomanagedclients, not the field name.
	 */
	@Element( name="nomanagedclients" ) 
	private Long usedLicenses;
	
	/**
	 * The two sync URLs are optional, so a request without them still parses. Only the SMC module
	 * fills them.
	 */
	@Element( name="syncUrl", required=false ) 
	private String syncUrl;	
	
	@Element( name="sslSyncUrl", required=false ) 
	private String sslSyncUrl;	
	
// ---------------------------- interface functions ---------------------------
	public static LicenseInfoRequest fromXml( InputStream in ) throws ParseException
	{
		// Any read failure, from malformed XML to a missing required element, is wrapped in
		// ParseException.
		try
		{
			Serializer serializer = new Persister();
			return serializer.read( LicenseInfoRequest.class, in );
		}
		catch ( Exception e )
		{
			throw new ParseException( "could not parse license info request", e );
		}
		
	}
	
	public static LicenseInfoRequest fromXml( String xml ) throws ParseException
	{
		try
		{
			Serializer serializer = new Persister();
			return serializer.read( LicenseInfoRequest.class, xml );
		}
		catch ( Exception e )
		{
			throw new ParseException( "could not parse license info request", e );
		}
		
	}
	
	
	/**
	 * A new Persister is built per call, so no serializer state is shared between instances.
	 */
	public String toXml() throws Exception
	{
		Serializer serializer = new Persister();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		serializer.write( this,  baos );
		baos.flush();
		baos.close();

		// The bytes are decoded as UTF-8 to form the returned string.
		return new String( baos.toByteArray(), "UTF-8" );
	}
	
// ---------------------------- getter/setter ---------------------------------	

	public String getAccount()
	{
		return account;
	}

	public void setAccount( String account )
	{
		this.account = account;
	}

	public String getServerUrl()
	{
		return serverUrl;
	}

	public void setServerUrl(String serverUrl)
	{
		this.serverUrl = serverUrl;
	}

	public String getModule()
	{
		return module;
	}


	public void setModule(String module)
	{
		this.module = module;
	}


	public String getToken()
	{
		return token;
	}


	public void setToken(String token)
	{
		this.token = token;
	}


	public Long getUsedLicenses()
	{
		return usedLicenses;
	}


	public void setUsedLicenses(Long usedLicenses)
	{
		this.usedLicenses = usedLicenses;
	}

	public String getSyncUrl()
	{
		return syncUrl;
	}

	public void setSyncUrl(String syncUrl)
	{
		this.syncUrl = syncUrl;
	}

	public String getSslSyncUrl()
	{
		return sslSyncUrl;
	}

	public void setSslSyncUrl(String sslSyncUrl)
	{
		this.sslSyncUrl = sslSyncUrl;
	}
	
}
