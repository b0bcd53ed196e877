package com.tornebex.smartman.communication.blackberry;

import com.rim.bes.bas.BASUserSearchCriteriaServiceAttributes;
import com.rim.bes.bas.BASUserSearchCriteriaServiceAttributesType;
import com.rim.bes.bas.BASUserSearchResultSortByEnum;
import com.rim.bes.bas.BASUserSearchResultSortByEnumType;
import com.rim.bes.bas.UserSearchCriteria;
import com.rim.bes.bas.UserSearchResult;
import com.rim.bes.bas.baa.FindUsersResult;
import com.rim.bes.bas.baa.FindUsersResultType;
import com.rim.bes.bas.baa.FindUsersReturnStatusEnumType;
import com.rim.bes.basplugin.emailcommon.EmailCommonUserSearchCriteriaServiceAttributes;
import com.rim.bes.basplugin.emailcommon.EmailCommonUserSearchCriteriaServiceAttributesType;
import com.tornebex.smartman.data.bo.BoUtil;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.ws.BindingProvider;

import org.apache.cxf.configuration.jsse.TLSClientParameters;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;

/**
 * Adds CXF transport settings, credentials and the locale list on top of BESAPIData. A constructed
 * handler is ready for findUsers.
 */
public class BESAPIHandler extends BESAPIData {

	private List<String> listLocales = new ArrayList<String>();

	/**
	 * constructor for the communication with the BES
	 * 
	 * @param besAPIURL
	 *            url of the bes
	 * @param besAPIUsername
	 *            username for the bes api
	 * @param besAPIPassword
	 *            password for the bes api
	 * @param connectTimeout
	 *            connection timeout value in milliseconds
	 * @param receiveTimeout
	 *            receive timeout value in milliseconds
	 * @throws MalformedURLException
	 * @throws BESAPIInitializeServiceException
	 * @throws BESAPICreateServiceException
	 */
	public BESAPIHandler(String besAPIURL, String besAPIUsername, String besAPIPassword, Integer connectTimeout,
			Integer receiveTimeout) throws MalformedURLException, BESAPICreateServiceException,
			BESAPIInitializeServiceException {
		super(besAPIURL, besAPIUsername, besAPIPassword, connectTimeout, receiveTimeout);
		// Must run after super, because it configures the client proxies that createServiceObjects
		// has just built.
		initializeService();
	}

	/**
	 * returns the list of locales that are defined on the bes
	 * 
	 * @return listLocales
	 */
	public List<String> getListLocales() {
		// Returns the field itself, not a copy.
		return listLocales;
	}

	/**
	 * initializes the service
	 * 
	 * @throws BESAPIInitializeServiceException
	 */
	private void initializeService() throws BESAPIInitializeServiceException {
		try {
			// set timeout values for api
	        HTTPClientPolicy httpClientPolicy = new HTTPClientPolicy();
	        httpClientPolicy.setConnectionTimeout(getTimeoutConnect());
		    httpClientPolicy.setReceiveTimeout(getTimeoutReceive());
		    // disable chunking
		    httpClientPolicy.setAllowChunking(false);
	        TLSClientParameters tlsParams = new TLSClientParameters();
	        TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	        // Uses the same core trust store that BESAPIData writes to file. If the store is null,
	        // JSSE falls back to the JVM default trust store.
	        trustFactory.init(BoUtil.getInstance().getCoreSSLTrustStore());
	        TrustManager[] tm = trustFactory.getTrustManagers();
	        tlsParams.setTrustManagers(tm);
	        // The host name must match the server certificate on CXF calls.
	        tlsParams.setDisableCNCheck(false);

	        // set timeout values and tls params
	        Client client = ClientProxy.getClient(getBaaCore());
	        HTTPConduit httpConduit = (HTTPConduit) client.getConduit();
	        httpConduit.setClient(httpClientPolicy);
	        httpConduit.setTlsClientParameters(tlsParams);
	        // set timeout values and tls params
	        client = ClientProxy.getClient(getBaaUtil());
	        httpConduit = (HTTPConduit) client.getConduit();
	        httpConduit.setClient(httpClientPolicy);
	        httpConduit.setTlsClientParameters(tlsParams);

	        // set the username and password for the communication with the webservices
	        BindingProvider bindingProvider = (BindingProvider) getBaaCore();
	        bindingProvider.getRequestContext().put(BindingProvider.USERNAME_PROPERTY, getEncodedUsername());
	        bindingProvider.getRequestContext().put(BindingProvider.PASSWORD_PROPERTY, getPassword());
	        
			// read locales
			readLocales();
		} catch (Throwable e) {
			throw new BESAPIInitializeServiceException("error while initializing the webservices", e);
		}
	}

	/**
	 * reads the locales
	 */
	private void readLocales() {
		// read locales
		listLocales = getBaaUtil().findLocales();
	}

	
	/**
	 * searches for users with the given name and/or email address
	 * 
	 * @param filterName
	 *            the name to search for
	 * @param filterEmail
	 *            the email address to search for
	 * @return list of BESAPIUser instances
	 * @throws BESAPIApiCallException
	 */
	public List<BESAPIUser> findUsers(String filterName, String filterEmail) throws BESAPIApiCallException {
		// data variables
		List<BESAPIUser> results = new ArrayList<BESAPIUser>();
		// The first page is requested with a null start. Each later page starts from the last
		// entry of the page before it.
		boolean firstLoop = true;
		FindUsersResult result = null;
		// set the parameter objects which are necessary for the search
		UserSearchCriteria criteriaUserSearch = new UserSearchCriteria();
		// this is necessary for name search
		BASUserSearchCriteriaServiceAttributesType criteriaBAS = new BASUserSearchCriteriaServiceAttributes();
		criteriaBAS.setDisplayName(filterName);
		criteriaUserSearch.getUserSearchCriteriaServiceAttributes().add(criteriaBAS);
		// this is necessary for email address search
		EmailCommonUserSearchCriteriaServiceAttributesType criteriaEmail = new EmailCommonUserSearchCriteriaServiceAttributes();
		criteriaEmail.setUserEmailAddress(filterEmail);
		criteriaUserSearch.getUserSearchCriteriaServiceAttributes().add(criteriaEmail);
		// the sort order
		BASUserSearchResultSortByEnum sortOrderByEnum = new BASUserSearchResultSortByEnum();
		sortOrderByEnum.setEnum(BASUserSearchResultSortByEnumType.DISPLAY_NAME);

		// read and handle all entries
		do {
			// read the data via the BES API
			if (firstLoop) {
				// for the first loop, the last result object is not yet
				// initialized
				firstLoop = false;
				result = getBaaCore()
						.findUsers(criteriaUserSearch, sortOrderByEnum, isSortAscending(), getLocale(), null, getPageSize());
			} else {
				result = getBaaCore().findUsers(criteriaUserSearch, sortOrderByEnum, isSortAscending(), getLocale(),
						result.getUserSearchResult().get(result.getUserSearchResult().size() - 1), getPageSize());
			}
			// if result was not ok or empty, stop reading
			if (result.getFindUsersReturnStatus().getCode() != FindUsersReturnStatusEnumType.SUCCESS
					|| result.getUserSearchResult().size() <= 0) {
				break;
			}
			// handle the users
			for (UserSearchResult userResult : result.getUserSearchResult()) {
				results.add(new BESAPIUser(this, userResult));
			}

		} while (result.getFindUsersReturnStatus().getCode() == FindUsersReturnStatusEnumType.SUCCESS
				&& result.getUserSearchResult().size() > 0);

		// check if everything is ok
		if (result.getFindUsersReturnStatus().getCode() != FindUsersReturnStatusEnumType.SUCCESS) {
			throw new BESAPIApiCallException("error while finding users: " + result.getFindUsersReturnStatus().getMessage());
		}
		// return the results
		return results;
	}

	/**
	 * returns all users of the BES
	 * 
	 * @return list of BESAPIUser instances
	 * @throws BESAPIApiCallException
	 */
	public List<BESAPIUser> getAllUsers() throws BESAPIApiCallException {
		// default search criteria for all users
		return findUsers("", "@");
	}

}
