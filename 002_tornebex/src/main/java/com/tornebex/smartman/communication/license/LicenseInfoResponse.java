/*
 * Holds the license server's reply, parsed from XML with the Simple XML framework; sendLicense
 * fills it from the HTTP response stream. Its root element carries the same name,
 * licenseInfoRequest, as the request class. Unknown elements are skipped when reading.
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
 * Vo for the license server's response to a license info request.
 */
@Root( name="licenseInfoRequest", strict=false )
public class LicenseInfoResponse
{
// ---------------------------- members ---------------------------------------	
	@Element( name="account" ) 
	private String account;
	
	/**
	 * account and serverUrl are required along with status, so a reply missing any of them fails
	 * to parse.
	 */
	@Element( name="serverUrl" ) 
	private String serverUrl;
	
	/**
	 * The status is a required Integer; non-numeric text makes parsing fail with ParseException.
	 */
	@Element( name="status" ) 
	private Integer status;
	
	/**
	 * errorReason, licenses, validUntil and licensesql are optional and stay null when absent.
	 */
	@Element( name="errorReason", required=false ) 
	private String errorReason;
	
	@Element( name="licenses", required=false ) 
	private Integer licenses;
	
	@Element( name = "validUntil", required = false )
	private String validUntil;

	@Element( name = "licensesql", required = false )
	private String licensesql;
	
// ---------------------------- interface functions ---------------------------
	public static LicenseInfoResponse fromXml( InputStream in ) throws ParseException
	{
		// Stream-based parsing is the path sendLicense uses on the connection's input stream.
		try
		{
			Serializer serializer = new Persister();
			return serializer.read( LicenseInfoResponse.class, in );
		}
		catch ( Exception e )
		{
			throw new ParseException( "could not parse license info response", e );
		}
		
	}
	
	/**
	 * The String overload behaves the same but reads already-loaded XML.
	 */
	public static LicenseInfoResponse fromXml( String xml ) throws ParseException
	{
		try
		{
			Serializer serializer = new Persister();
			return serializer.read( LicenseInfoResponse.class, xml );
		}
		catch ( Exception e )
		{
			throw new ParseException( "could not parse license info response", e );
		}
		
	}
	
	
	/**
	 * Writes this object back out, with the same UTF-8 decoding as the request class.
	 */
	public String toXml() throws Exception
	{
		Serializer serializer = new Persister();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		serializer.write( this,  baos );
		baos.flush();
		baos.close();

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

	public Integer getStatus()
	{
		return status;
	}

	public void setStatus(Integer status)
	{
		this.status = status;
	}

	public String getErrorReason()
	{
		return errorReason;
	}

	public void setErrorReason(String errorReason)
	{
		this.errorReason = errorReason;
	}

	public Integer getLicenses()
	{
		return licenses;
	}

	public void setLicenses(Integer licenses)
	{
		this.licenses = licenses;
	}

	public String getValidUntil()
	{
		return validUntil;
	}

	public void setValidUntil(String validUntil)
	{
		this.validUntil = validUntil;
	}

	public String getLicensesql()
	{
		return licensesql;
	}

	/**
	 * Both validUntil and licensesql are kept as raw strings, with no parsing or validation.
	 */
	public void setLicensesql(String licensesql)
	{
		this.licensesql = licensesql;
	}
}
