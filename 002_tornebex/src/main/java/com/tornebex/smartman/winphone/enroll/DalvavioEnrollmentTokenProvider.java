/*
 * Keeps one shared, lazily created holder that caches an application enrollment token fetched by
 * HTTP or HTTPS GET from a configured URL. getToken drops the cached token once its expiry time
 * has passed and fetches a new one whenever none is held. invalidateToken forces the next getToken
 * call to fetch again. fetchEnrollmentToken logs any failure instead of throwing, so callers can
 * receive null.
 */
package com.tornebex.smartman.winphone.enroll;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.winphone.mdm.management.ApplicationEnrollmentToken;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Calendar;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.log4j.Logger;

public class DalvavioEnrollmentTokenProvider {
	
	private static DalvavioEnrollmentTokenProvider singelton;
	
	private static final Logger logger = Logger.getLogger(DalvavioEnrollmentTokenProvider.class);
	
	private ApplicationEnrollmentToken enrollmentToken;
	/**
	 * Null until the first successful fetch; afterwards it is the fetch time plus the configured
	 * cache timeout in minutes.
	 */
	private Calendar expirationDate;
	
	/**
	 * The instance is created on the first call, and every later call returns that same object.
	 */
	public static DalvavioEnrollmentTokenProvider getInstance() {
		if (singelton==null) singelton = new DalvavioEnrollmentTokenProvider();
		return singelton;
	}
	
	private DalvavioEnrollmentTokenProvider() {}
	
	public ApplicationEnrollmentToken getToken() {
		// Example: a token fetched at 10:00 with a 30-minute timeout is cleared and refetched by a
		// call at 10:31.
		if ((expirationDate!=null) && expirationDate.before(Calendar.getInstance())) {
			logger.debug("cached enrollment token is outdated");
			enrollmentToken = null;
		}
		// If the fetch fails, the token stays null, so the caller gets null and the next call
		// tries again.
		if (enrollmentToken==null) fetchEnrollmentToken();
		return enrollmentToken;
	}
	
	/**
	 * Only the token is cleared; the old expiry stays until the next successful fetch replaces it.
	 */
	public void invalidateToken() {
		logger.debug("token invalidated");
		enrollmentToken = null;
	}
	
	
	private void fetchEnrollmentToken() {
		logger.debug("fetching enrollment token");
		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			BoUtil boUtil = BoUtil.getInstance();
			String tokenUrl = boUtil.getCoreWinphoneDalvavioEnrollmentTokenUrl();
			URL tokenServer = new URL(tokenUrl);
			String httpProxyHost = boUtil.getCoreHttpProxyHost();
			int httpProxyPort = boUtil.getCoreHttpProxyPort();
			KeyStore sslTrustStore = boUtil.getCoreSSLTrustStore();
			KeyStore sslKeyStore = boUtil.getCoreSSLKeyStore();
			String sslKeyStorePassword = boUtil.getCoreSSLKeyStorePassword();
			Proxy proxy = Proxy.NO_PROXY;
			if ((!tokenUrl.contains("localhost")) && (!tokenUrl.contains("127.0.0.1")) && (httpProxyHost!=null) && (httpProxyHost.length()>0) && (httpProxyPort>0)) {
				proxy = new Proxy(Proxy.Type.HTTP,new InetSocketAddress (httpProxyHost,httpProxyPort));
			}
			// For HTTPS, the configured key store supplies the client keys and the trust store
			// decides which server certificates are accepted; plain HTTP uses neither.
			if (tokenUrl.startsWith("https://")) {
        		KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509");
        		keyManagerFactory.init(sslKeyStore, sslKeyStorePassword.toCharArray());
        		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("SunX509");
        		trustManagerFactory.init(sslTrustStore);
        		SSLContext context = SSLContext.getInstance("SSL");
        		context.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom());
    			connection = (HttpsURLConnection) tokenServer.openConnection(proxy);
                ((HttpsURLConnection)connection).setSSLSocketFactory(context.getSocketFactory());
        	} else {
        		connection = (HttpURLConnection) tokenServer.openConnection(proxy);
        	}
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setDefaultUseCaches(false);
			// Redirects are not followed, so a 3xx reply counts as non-200 and abandons the fetch.
			connection.setInstanceFollowRedirects(false);
			connection.setAllowUserInteraction(false);
			int responseCode = connection.getResponseCode();
			// Returning here leaves both the cached token and the expiry unchanged.
			if (responseCode!=HttpURLConnection.HTTP_OK) {
				logger.error("Could not fetch enrollment token, received HTTP error \""+responseCode+"\"");
				return;
			}
			in = connection.getInputStream();
			// Clearing the stream reference after parsing means the finally block closes the
			// stream only when parsing threw.
			ApplicationEnrollmentToken fetchedToken = ApplicationEnrollmentToken.readApplicationEnrollmentTokenFromAETX(in);
			in = null;
			logger.info("fetched new enrollment token");
			enrollmentToken = fetchedToken;
			Calendar newExpirationDate = Calendar.getInstance();
			// The expiry is counted from the moment the fetch finished, not from when the request
			// was sent.
			newExpirationDate.add(Calendar.MINUTE,BoUtil.getInstance().getCoreWinphoneDalvavioEnrollmentTokenCacheTimeout());
			expirationDate = newExpirationDate;
		} catch (Exception e) {
			// Any exception is logged and swallowed, leaving the previous token and expiry
			// untouched.
			logger.error("could not fetch enrollment token",e);
		} finally {
			if (in!=null) {
				try {
					in.close();
				} catch (IOException e) {
		    		logger.error("could not close connection inputstream",e);
				}
			}
		}
	}
	


}
