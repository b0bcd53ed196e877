package com.tornebex.smartman.communication.blackberry;

import com.rim.bes.bas.BAACore;
import com.rim.bes.bas.BAAServiceCore;
import com.rim.bes.bas.BAAServiceUtil;
import com.rim.bes.bas.BAAUtil;
import com.tornebex.smartman.data.bo.BoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds connection settings and the core and util service objects for one BES. All of these are
 * built in the constructor, which either completes them or throws BESAPICreateServiceException.
 */
public class BESAPIData {
	
	protected static final Log logger = LogFactory.getLog(BESAPIData.class);
	
	private static final String BESAPI_URL_PART_HTTPS = "https://";
	private static final String BESAPI_URL_PART_WSDL_CORE = "/baaws/core/ws?wsdl";
	private static final String BESAPI_URL_PART_WSDL_UTIL = "/baaws/core/wsutil?wsdl";
	
	private URL urlWSDLCore = null;	
	private URL urlWSDLUtil = null;
	private String username = "";
	private String password = "";
	private BAAServiceCore baaServiceCore;
	private BAACore baaCore;
	private BAAServiceUtil baaServiceUtil;
	private BAAUtil baaUtil;
	private int pageSize = 10;
	private String locale = "de_DE";
	private boolean sortAscending = true;

	private int timeoutConnect = 10000;
	private int timeoutReceive = 30000;

	/**
	 * Static, so every instance shares one file reference, and each new construction rewrites it.
	 */
	private static File trustStoreFile=null;
	
	/**
	 * The trust store is written to disk because the javax.net.ssl.trustStore property needs a
	 * file path. Failures are only logged, and construction goes on. The store password used here
	 * must stay equal to the trustStorePassword property set in createServiceObjects.
	 */
	private void writeTrustStoreToFile() {
	    OutputStream out = null;
            try {
                // The file name is fixed, so every call overwrites the same file in the temp dir.
                trustStoreFile = new File(BoUtil.getInstance().getCoreTempfileDir(), "trustStore.keystore.tmp");            
                out = new FileOutputStream(trustStoreFile);
                KeyStore trustStore = BoUtil.getInstance().getCoreSSLTrustStore();
                if( trustStore != null) {
                    trustStore.store(out, "temppwd".toCharArray());
                }

            } catch (Exception e) {
                logger.warn("could not write temporary SSL trust store file", e);
            } finally {
                if( out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        logger.warn("could not close trustStore output stream", e);
                    }
                }
            }
	}
	
	/**
	 * constructor with the necessary data for the communication with the BES
	 * 
	 * @param besAPIURL
	 *            url of the BES
	 * @param besAPIUsername
	 *            username of the bes api
	 * @param besAPIPassword
	 *            password of the bes api
	 * @param connectTimeout
	 *            connection timeout value in milliseconds
	 * @param receiveTimeout
	 *            receive timeout value in milliseconds
	 * @throws MalformedURLException
	 * @throws BESAPICreateServiceException
	 */
	public BESAPIData(String besAPIURL, String besAPIUsername, String besAPIPassword, Integer connectTimeout,
			Integer receiveTimeout) throws MalformedURLException, BESAPICreateServiceException {
		// Empty strings count as missing. This check runs before any URL is built.
		if (besAPIURL == null || besAPIURL.length() == 0 || besAPIUsername == null || besAPIUsername.length() == 0
				|| besAPIPassword == null || besAPIPassword.length() == 0) {
			throw new BESAPICreateServiceException("url, username and password must be set");
		}
		// save given username and password
		username = besAPIUsername;
		password = besAPIPassword;
		// set timeout values
		if (connectTimeout != null) {
			timeoutConnect = connectTimeout.intValue();
		}
		if (receiveTimeout != null) {
			timeoutReceive = receiveTimeout.intValue();
		}
		// create urls for the two wsdl files
		urlWSDLCore = new URL(BESAPI_URL_PART_HTTPS + besAPIURL + BESAPI_URL_PART_WSDL_CORE);
		urlWSDLUtil = new URL(BESAPI_URL_PART_HTTPS + besAPIURL + BESAPI_URL_PART_WSDL_UTIL);
		// create service objects
		createServiceObjects();
	}

	/** 
	 * create the objects for the communication with the BES
	 */
	private void createServiceObjects() throws BESAPICreateServiceException {
	    // The file must exist before the properties below point at it and before the service
	    // constructors fetch the WSDL over https.
	    writeTrustStoreToFile();

	    // These system properties are JVM-wide. They affect every later SSL connection that relies
	    // on the default trust store, not just this BES.
	    System.setProperty("javax.net.ssl.trustStore", trustStoreFile.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "temppwd");
        // This replaces the default verifier for every HttpsURLConnection in the JVM, not only for
        // this instance.
        HttpsURLConnection.setDefaultHostnameVerifier( 
            new HostnameVerifier(){

                public boolean verify(String hostname, SSLSession sslSession) {
                    // only host names matching the server certificate are accepted
                    return false;
                }
            }); 
		
		// Throwable is caught so that errors during WSDL loading also reach the caller as
		// BESAPICreateServiceException, with the cause kept.
		try {
			// get core and util services that are running on the bes
			// core
			baaServiceCore = new BAAServiceCore(urlWSDLCore);
			baaCore = baaServiceCore.getCore();
			// core util
			baaServiceUtil = new BAAServiceUtil(urlWSDLUtil);
			baaUtil = baaServiceUtil.getUtil();
		} catch (Throwable e) {
			throw new BESAPICreateServiceException("error while creating the webservices", e);
		}
	}

	/**
	 * returns the set username
	 * 
	 * @return username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * returns the encoded username
	 * 
	 * @return encoded username
	 */
	public String getEncodedUsername() {
		// Uses baaUtil, so this works only after createServiceObjects has succeeded.
		return getBaaUtil().encodeUsername(getUsername(), null, null, 0, "0");
	}

	/**
	 * returns the set password
	 * 
	 * @return password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * returns the setup BAAServiceCore
	 * 
	 * @return BAAServiceCore
	 */
	public BAAServiceCore getBaaServiceCore() {
		return baaServiceCore;
	}

	/**
	 * returns the setup BAACore
	 * 
	 * @return BAACore
	 */
	public BAACore getBaaCore() {
		return baaCore;
	}

	/**
	 * returns the setup BAAServiceUtil
	 * 
	 * @return BAAServiceUtil
	 */
	public BAAServiceUtil getBaaServiceUtil() {
		return baaServiceUtil;
	}

	/**
	 * returns the setup BAAUtil
	 * 
	 * @return BAAUtil
	 */
	public BAAUtil getBaaUtil() {
		return baaUtil;
	}

	/**
	 * sets the page size for the objects which are retrieved via a paging
	 * mechanism
	 * 
	 * @param pageSize
	 *            the page size to set
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * returns the defined page size
	 * 
	 * @return the pageSize
	 */
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * sets the given locale
	 * 
	 * @param locale
	 *            the locale to set
	 */
	public void setLocale(String locale) {
		this.locale = locale;
	}

	/**
	 * returns the set locale
	 * 
	 * @return locale
	 */
	public String getLocale() {
		return locale;
	}

	/**
	 * sets the sort ascending property of the behavior
	 * 
	 * @param sortAscending
	 *            the sortAscending to set
	 */
	public void setSortAscending(boolean sortAscending) {
		this.sortAscending = sortAscending;
	}

	/**
	 * returns the set sort ascending property
	 * 
	 * @return sortAscending
	 */
	public boolean isSortAscending() {
		return sortAscending;
	}

	/**
	 * @param timerConnect
	 *            set the connect timer of the behavior
	 */
	public void setTimeoutConnect(int timerConnect) {
		// BESAPIHandler copies the timeouts into the CXF policy at construction. A change made
		// afterwards does not reach clients that are already configured.
		timeoutConnect = timerConnect;
	}

	/**
	 * @return the connect timer
	 */
	public int getTimeoutConnect() {
		return timeoutConnect;
	}

	/**
	 * @param timerReceive
	 *            set the receive timer of the behavior
	 */
	public void setTimeoutReceive(int timerReceive) {
		timeoutReceive = timerReceive;
	}

	/**
	 * @return the receive timer
	 */
	public int getTimeoutReceive() {
		return timeoutReceive;
	}
}
