/*
 * Builds an XML license report for one module and posts it over HTTP or HTTPS, keeping the
 * server's parsed reply. The caller fills customer id, name, module, key, server URL and
 * used-license count through setters, then calls sendLicense. That method validates them with
 * checkNeededProperties and serialises them through buildXml into a LicenseInfoRequest. It then
 * reads the target address, proxy and SSL stores from the BoUtil singleton, opens the connection
 * and parses the answer into a LicenseInfoResponse. Both request and response stay in fields,
 * readable through getters once the call returns.
 */
package com.tornebex.smartman.communication.license;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.exception.HttpLicenseActivatorException;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Sends license information of a module to the license server.
 */
public class HttpLicenseActivator
{
//	---------------------------------- logger ---------------------------------
	private static final Log logger = LogFactory.getLog( HttpLicenseActivator.class );
//  ------------------------ constants --------------------------------
// module names that are accepted by license server
	public static final String PROPERTY_MODULE_ADVANCED = "smsec";
	/**
	 * Only this module value changes behaviour here: buildXml adds the two sync URLs for it.
	 */
	public static final String PROPERTY_MODULE_SMC = "smc";

// error codes - returned by license server
	public static final String PROPERTY_ERROR_READ_DATA_ERROR = "READ DATA ERROR";
	/**
	 * None of these codes is compared anywhere in this class; sendLicense only stores the parsed
	 * reply, so callers match them against that.
	 */
	public static final String PROPERTY_ERROR_INVALID_TOKEN = "INVALID TOKEN";
	public static final String PROPERTY_ERROR_TOKENENTRY_NOT_VALID = "TOKENENTRY NOT VALID";
	public static final String PROPERTY_ERROR_TOKENENTRY_EXPIRED = "TOKENENTRY EXPIRED";
	public static final String PROPERTY_ERROR_MAXIMUM_REGISTERS_REACHED = "MAXIMUM REGISTERS REACHED";
	public static final String PROPERTY_ERROR_INTERNAL_ERROR = "INTERNAL ERROR";
	public static final String PROPERTY_ERROR_MODULE_INVALID = "MODULE INVALID";
	
	public static final String PROPERTY_SMC_LICENSE_TRIAL_KEY = "00000-00000-00000-00000-00000-TRIAL";
	public static final String PROPERTY_ADVANCED_LICENSE_TRIAL_KEY = "00000-00000-00000-00000-00001-TRIAL";
// ------------------------- connection params ------------------------------------------------------
	private static final int CONNECT_TIMEOUT_MS = 5000;

// -------------------------- members -----------------------------------------
	private Integer customerId = null;
	private String customerName = null;
	private String module = null;
	private String licenseKey = null;
	private String serverUrl = null;
	/**
	 * Zero passes the mandatory check; only null is rejected.
	 */
	private Long usedLicenses = null;
	
	/**
	 * These SSL and proxy fields are replaced from BoUtil at the start of every sendLicense, so
	 * values given through their setters do not survive a send.
	 */
	private KeyStore sslKeyStore = null;
	private String sslKeyStorePassword = null;
	private KeyStore sslTrustStore = null;
	private String httpProxyHost = null;
	private int httpProxyPort = 0;
	/**
	 * requestXml is set by buildXml and responseXml by sendLicense. After a failed send,
	 * responseXml keeps whatever an earlier successful send stored, or null.
	 */
	private LicenseInfoRequest requestXml = null;
	private LicenseInfoResponse responseXml = null;
	
//  ------------------------ Class functions ----------------------------------------------
	
	private void checkNeededProperties()
			throws HttpLicenseActivatorException
	{
		// Checks run in this order and stop at the first gap, so with customerId and module both
		// unset only the customerId message is thrown. Strings must be non-null and non-empty,
		// while the numeric fields need only be non-null.
		if ( this.customerId == null )
		{
			throw new HttpLicenseActivatorException( "mandatory property not set: customerId" );
		}
		else if ( this.customerName == null || this.customerName.isEmpty() )
		{
			throw new HttpLicenseActivatorException( "mandatory property not set: customerName" );
		}
		else if ( this.module == null || this.module.isEmpty() )
		{
			throw new HttpLicenseActivatorException( "mandatory property not set: module" );
		}
		else if ( this.licenseKey == null || this.licenseKey.isEmpty() )
		{
			throw new HttpLicenseActivatorException( "mandatory property not set: licenceKey" );
		}
		else if ( this.serverUrl == null || this.serverUrl.isEmpty() )
		{
			throw new HttpLicenseActivatorException( "mandatory property not set: serverUrl" );
		}
	
		else if  ( this.usedLicenses == null )
			{
				throw new HttpLicenseActivatorException( "mandatory property not set: usedLicenses" );
			}
	}

//  ------------------------ private helpers ----------------------------------------------
 
	private String buildXml() throws Exception
	{
		// Each call replaces any earlier request object.
		this.requestXml = new LicenseInfoRequest();
		// Id and name are joined with a dot, so customerId 42 and name "Shop" give account
		// "42.Shop".
		this.requestXml.setAccount( this.customerId + "." + this.customerName );
		this.requestXml.setServerUrl( this.serverUrl );
		this.requestXml.setModule( this.module );
		this.requestXml.setToken( this.licenseKey );
		this.requestXml.setUsedLicenses( this.usedLicenses );
		
		// For Core licenses also send the sync urls
		if ( this.module.equals( HttpLicenseActivator.PROPERTY_MODULE_SMC ) )
		{
			// get current values from BoUtil
			BoUtil boutil = BoUtil.getInstance();
			// The module test is a case-sensitive equals, so "SMC" gets no sync URLs. Both URLs
			// are fetched from BoUtil with a null argument.
			this.requestXml.setSyncUrl(boutil.getCoreSyncURL( null ) );
			this.requestXml.setSslSyncUrl(boutil.getCoreSSLSyncURL( null ) );
		}
		
		// Serialisation errors propagate as Exception and end in sendLicense's catch.
		return this.requestXml.toXml();
	}
	

//  --------------------------------------------------------------------------------------
//  ---------------------------- interface functions -------------------------------------
//  --------------------------------------------------------------------------------------
	
	public boolean sendLicense()
			throws HttpLicenseActivatorException
	{
		// check if mandatory properties are set
		checkNeededProperties();
		
		// Only checkNeededProperties can throw out of this method. Every later failure lands in
		// the catch and yields false, with the cause only in the log.
		boolean result 				= false;
		HttpURLConnection connection = null;
		OutputStream out             = null;
		BufferedWriter bufferedOutWriter = null;
		
		try
		{
			BoUtil boUtil 	   = BoUtil.getInstance();
			// The connection goes to this BoUtil URL, not to this.serverUrl, which only travels
			// inside the XML.
			String licUrl 	   = boUtil.getCoreSmcModuleLicenseServerUrl();

			// A malformed configured URL throws here and so returns false.
			URL licenseServer  = new URL( licUrl );
			
			// create (xml formated) request
			String data        = buildXml();
			
			// we need to prepare for HTTPS protocol (SSL)
			// create stores and params
			this.httpProxyHost    = boUtil.getCoreHttpProxyHost();
			this.httpProxyPort    = boUtil.getCoreHttpProxyPort();
			this.sslTrustStore    = boUtil.getCoreSSLTrustStore();
			this.sslKeyStore      = boUtil.getCoreSSLKeyStore();
			this.sslKeyStorePassword = boUtil.getCoreSSLKeyStorePassword();
			
			Proxy proxy = Proxy.NO_PROXY;
			if ( ! licUrl.contains( "localhost" ) && 
					! licUrl.contains( "127.0.0.1" ) &&
					this.httpProxyHost != null && this.httpProxyHost.length() > 0 && 
					this.httpProxyPort > 0 )
			{
				// use proxy for non local traffic
				proxy = new Proxy(
						Proxy.Type.HTTP, // assuming HTTP and HTTPS is served by same proxy
						new InetSocketAddress( this.httpProxyHost, this.httpProxyPort ) );
			}
				
			// The scheme check is a case-sensitive prefix match; anything else takes the plain
			// branch.
			if ( licUrl.startsWith( "https://" ) )
			{
				// Create the key managers and trust managers
			    KeyManagerFactory kmf =
			            KeyManagerFactory.getInstance( "SunX509" );
			        // A null key-store password throws a NullPointerException here, which the
			        // catch turns into a false result.
			        kmf.init( this.sslKeyStore, this.sslKeyStorePassword.toCharArray() );
				TrustManager[] trustCerts = null;
			       
				TrustManagerFactory tmf = TrustManagerFactory.getInstance( "SunX509" );
	
			       // With a null trust store, the JSSE factory falls back to the default trust
			       // material.
			       tmf.init( this.sslTrustStore );
			       trustCerts = tmf.getTrustManagers();
				
				// Set up the SSL context with the configured key and trust stores
				SSLContext sc = SSLContext.getInstance( "SSL" );
				sc.init( kmf.getKeyManagers(), trustCerts, new SecureRandom() );
				// connect with proxy or not
				connection = (HttpsURLConnection) licenseServer.openConnection( proxy );
				
				// apply security context to connection
				( (HttpsURLConnection)connection ).setSSLSocketFactory( sc.getSocketFactory() );
			}
			else
			{
				// openConnection yields an HttpURLConnection only for http-style URLs. Other
				// schemes fail this cast and end in the catch.
				connection = ( HttpURLConnection ) licenseServer.openConnection( proxy );
			}
			
			// This bounds only the connect phase; no read timeout is set.
			connection.setConnectTimeout( CONNECT_TIMEOUT_MS );
			connection.setUseCaches( false );
			connection.setDefaultUseCaches( false );
			// A redirect is not followed, so a 302 reaches the status check below and counts as
			// failure.
			connection.setInstanceFollowRedirects( false );
			connection.setAllowUserInteraction( false );
			connection.setDoOutput( true );
			connection.setDoInput( true );
			connection.setRequestProperty( "Content-Type", "text/xml" );
			// Output must be enabled before connect and the output stream fetched, or the POST
			// body cannot be written.
			connection.setRequestMethod("POST");
			connection.connect();
			
			out = connection.getOutputStream();
			// OutputStreamWriter without a charset uses the platform default, while toXml produced
			// the string from UTF-8 bytes.
			bufferedOutWriter = new BufferedWriter( new OutputStreamWriter( out ) );

			bufferedOutWriter.write( data );
			// Flushing pushes the buffered XML through before getResponseCode reads the reply.
			bufferedOutWriter.flush();
			logger.info( "Sending license from module=\"" + this.module + "\"" );
			if ( logger.isTraceEnabled() )
			{
				logger.trace( "url=\"" + licUrl + "\"" );
				logger.trace( "data=\"" + data + "\"" );
			}
			// --------------------------------------------------------------------------
			// get status from server
			// --------------------------------------------------------------------------
			int httpStatusCode = connection.getResponseCode();
			// Any code but 200 fails, including other 2xx such as 201. The exception thrown here
			// is caught below, so the caller still sees false.
			if ( httpStatusCode != HttpURLConnection.HTTP_OK )
			{
				connection.disconnect();
				logger.error( "Could not send license, status code = \"" + httpStatusCode + "\"" );
				throw new HttpLicenseActivatorException( "Could not send license, status code = \"" + httpStatusCode + "\"" );
			}
			
			// --------------------------------------------------------------------------
			// get content from server
			// --------------------------------------------------------------------------
			this.responseXml = LicenseInfoResponse.fromXml( connection.getInputStream() );
			
			connection.disconnect();
			
			// Only reached after a 200 reply and a successful parse.
			result = true;
		}
		catch ( Exception e )
		{
			logger.error( "Could not send license: ", e );
		}
		
		return result;
	}

	@Override
	public String toString()
	{
		// Every field, including the first, is preceded by a comma. usedLicenses and the SSL
		// fields are not included.
		StringBuffer buffer = new StringBuffer();
		buffer.append( ", customerId: \"" + this.customerId + "\"" );
		buffer.append( ", customerName: \"" + this.customerName + "\"" );
		buffer.append( ", serverUrl: \"" + this.serverUrl + "\"" );
		buffer.append( ", module: \"" + this.module + "\"" );
		buffer.append( ", license: \"" + this.licenseKey + "\"" );
		
		return buffer.toString();
	}

// ------------------------------------ getter/setter ----------------------------------------	
	public Integer getCustomerId()
	{
		return customerId;
	}

	public void setCustomerId(Integer customerId)
	{
		this.customerId = customerId;
	}

	public String getCustomerName()
	{
		return customerName;
	}

	public void setCustomerName(String customerName)
	{
		this.customerName = customerName;
	}

	public String getModule()
	{
		return module;
	}

	public void setModule(String module)
	{
		this.module = module;
	}

	public String getServerUrl()
	{
		return serverUrl;
	}


	/**
	 * This value only goes into the request XML's serverUrl element; the connection target comes
	 * from BoUtil.
	 */
	public void setServerUrl(String serverUrl)
	{
		this.serverUrl = serverUrl;
	}
	
	public String getLicenseKey()
	{
		return licenseKey;
	}

	public void setLicenseKey( String licenseKey )
	{
		this.licenseKey = licenseKey;
	}
	
	public Long getUsedLicenses()
	{
		return usedLicenses;
	}

	public void setUsedLicenses( Long usedLicenses )
	{
		this.usedLicenses = usedLicenses;
	}

	public KeyStore getSslKeyStore()
	{
		return sslKeyStore;
	}

	public void setSslKeyStore( KeyStore sslKeyStore )
	{
		this.sslKeyStore = sslKeyStore;
	}

	public String getSslKeyStorePassword()
	{
		return sslKeyStorePassword;
	}

	public void setSslKeyStorePassword(String sslKeyStorePassword)
	{
		this.sslKeyStorePassword = sslKeyStorePassword;
	}

	public KeyStore getSslTrustStore()
	{
		return sslTrustStore;
	}

	public void setSslTrustStore( KeyStore sslTrustStore )
	{
		this.sslTrustStore = sslTrustStore;
	}

	public String getHttpProxyHost()
	{
		return httpProxyHost;
	}


	public void setHttpProxyHost(String httpProxyHost)
	{
		this.httpProxyHost = httpProxyHost;
	}


	public int getHttpProxyPort()
	{
		return httpProxyPort;
	}


	/**
	 * A port of 0 or below disables the proxy, but sendLicense overwrites this from BoUtil anyway.
	 */
	public void setHttpProxyPort(int httpProxyPort)
	{
		this.httpProxyPort = httpProxyPort;
	}

	public LicenseInfoRequest getRequestXml()
	{
		return requestXml;
	}

	/**
	 * buildXml replaces whatever is set here on every send.
	 */
	public void setRequestXml( LicenseInfoRequest requestXml )
	{
		this.requestXml = requestXml;
	}

	public LicenseInfoResponse getResponseXml()
	{
		return responseXml;
	}

	public void setResponseXml( LicenseInfoResponse responseXml )
	{
		this.responseXml = responseXml;
	}
}
