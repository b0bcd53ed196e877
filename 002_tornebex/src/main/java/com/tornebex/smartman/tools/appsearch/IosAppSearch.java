/*
 * Queries the iTunes search and lookup web services over HTTP GET and maps their JSON replies to
 * result objects with Jackson. All three public methods open their connection through
 * openConnection, which uses the proxy configured in BoUtil when one is set. Each then checks for
 * status 200, reads the body into an IosResultList and closes the stream in a finally block. Every
 * failure inside a request is wrapped in an AppSearchException.
 */
package com.tornebex.smartman.tools.appsearch;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tornebex.smartman.data.bo.BoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.jboss.logging.Logger;

public class IosAppSearch {
	private static final Logger	logger	= Logger.getLogger(IosAppSearch.class);
	private static final String	URL = "https://itunes.apple.com/search?entity=software";
	private static final String	ITUNES_STORE_LOOKUP_URL = "https://itunes.apple.com/lookup?id=";
	
	private static final String	PARAM_ATTR_NAME = "&attribute=allTrackTerm";
	private static final String	PARAM_COUNTRY	= "&country=";
	private static final String	PARAM_TERM		= "&term=";

	/**
	 * Builds a URL such as the base search URL plus
	 * "&attribute=allTrackTerm&term=my+app&country=de" for appName "my app" and country "de". A
	 * null or empty name returns an empty list without any request.
	 */
	public List<AppSearchResult> search(String appName, String country)
			throws AppSearchException {
		
		if (appName == null || appName.isEmpty()) {
			return new ArrayList<AppSearchResult>();
		}

		List<AppSearchResult> results = new ArrayList<AppSearchResult>();

		InputStream in = null;
		try {
			StringBuilder searchUrl = new StringBuilder();
			searchUrl.append(URL);
			searchUrl.append(PARAM_ATTR_NAME);
			searchUrl.append(PARAM_TERM);
			searchUrl.append(URLEncoder.encode(appName, "UTF-8"));

			searchUrl.append(PARAM_COUNTRY);
			// A null country makes URLEncoder throw, and the catch below turns that into an
			// AppSearchException.
			searchUrl.append(URLEncoder.encode(country, "UTF-8"));

			logger.debug("searching appStore with url \""
					+ searchUrl.toString() + "\"");

			HttpURLConnection conn = openConnection(searchUrl.toString());
			conn.setRequestMethod("GET");
			conn.setUseCaches(false);

			// This exception is thrown inside the try, so the catch block rewraps it as the cause
			// of a more general one.
			if (conn.getResponseCode() != 200) {
				throw new AppSearchException(
						"response code is "
								+ conn.getResponseCode());
			}

			in = conn.getInputStream();
			ObjectMapper mapper = new ObjectMapper();
			IosResultList resultList = mapper.readValue(in, IosResultList.class);

			for (IosResult iosResult : resultList.getResults()) {
				results.add(new AppSearchResult(iosResult));
			}

		} catch (Exception e) {
			throw new AppSearchException("could not search for apps", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					logger.warn("could not close input stream", e);
				}
			}
		}

		return results;
	}

	/**
	 * Takes the id from the end of the link's path, e.g. "/app/name/id123456789" gives 123456789.
	 * A query string is not part of getPath and is ignored. The id is then looked up at the URL
	 * from BoUtil.
	 */
	public IosResult getIosResult(String appStoreLink) throws AppSearchException {
		Long appStoreId = null;
		IosResult result = null;
		URL url = null;
		
		try {
			url = new URL(appStoreLink);
		} catch (MalformedURLException e) {
			throw new AppSearchException("could not create URL object from link \"" + appStoreLink + "\"");
		}
		
		int begin = url.getPath().lastIndexOf("/id");
		if (begin < 0) {
			throw new AppSearchException("could not find \"" + "/id" + "\" in link \"" + appStoreLink + "\"");
		}
		
		String tmp = url.getPath().substring(begin + "/id".length());

		try {
			// Any text after the digits, such as a trailing slash, makes parsing fail.
			appStoreId = Long.parseLong(tmp);
		} catch (NumberFormatException e) {
			throw new AppSearchException("could not convert id=\""
					+ tmp + "\" to Integer (link \"" + appStoreLink + "\"");
		}
		
		String lookupUrl = BoUtil.getInstance().getCoreItunesAppSearchUrl() + appStoreId;
		InputStream in = null;
		
		try {
			HttpURLConnection conn = openConnection(lookupUrl);
			conn.setRequestMethod("GET");
			conn.setUseCaches(false);

			if (conn.getResponseCode() != 200) {
				throw new AppSearchException(
						"response code is "
								+ conn.getResponseCode());
			}

			in = conn.getInputStream();
			ObjectMapper mapper = new ObjectMapper();
			IosResultList resultList = mapper.readValue(in, IosResultList.class);
			
			// Exactly one result is required, so zero matches and several matches both fail.
			if (resultList.getResultCount() != 1) {
				throw new AppSearchException("could not find one matching ios result with app store link " + appStoreLink);
			}

			result = resultList.getResults().get(0);
		} catch (Exception e) {
			throw new AppSearchException("could not get ios result from appstore link " + appStoreLink, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					logger.warn("could not close input stream", e);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Same lookup as getIosResult, but it takes the id directly and uses the fixed lookup URL, not
	 * the one from BoUtil.
	 */
	public IosResult getIosResultWithAppStoreId(String appStoreId) throws AppSearchException {
		IosResult result = null;
		String lookupUrl = ITUNES_STORE_LOOKUP_URL + appStoreId;
		InputStream in = null;
		
		try {
			HttpURLConnection conn = openConnection(lookupUrl);
			conn.setRequestMethod("GET");
			conn.setUseCaches(false);

			if (conn.getResponseCode() != 200) {
				throw new AppSearchException(
						"response code is "
								+ conn.getResponseCode());
			}

			in = conn.getInputStream();
			ObjectMapper mapper = new ObjectMapper();
			IosResultList resultList = mapper.readValue(in, IosResultList.class);
			
			if (resultList.getResultCount() != 1) {
				throw new AppSearchException("could not find one matching ios result with appstore id " + appStoreId);
			}

			result = resultList.getResults().get(0);
		} catch (Exception e) {
			throw new AppSearchException("could not get ios result from appstore id " + appStoreId, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					logger.warn("could not close input stream", e);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Returns an unconnected connection, so callers can still set the method and cache flag; the
	 * request is sent on getResponseCode.
	 */
	private static HttpURLConnection openConnection(String url)
			throws IOException {
		BoUtil boUtil = BoUtil.getInstance();

		HttpURLConnection conn = null;
		// The proxy is used only when its host is non-null and non-empty; its port also comes from
		// BoUtil.
		if (boUtil.getCoreHttpProxyHost() != null
				&& !boUtil.getCoreHttpProxyHost().isEmpty()) {
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
					boUtil.getCoreHttpProxyHost(),
					boUtil.getCoreHttpProxyPort()));
			conn = (HttpURLConnection) (new URL(url)).openConnection(proxy);
		} else {
			conn = (HttpURLConnection) (new URL(url)).openConnection();
		}

		return conn;
	}
}
