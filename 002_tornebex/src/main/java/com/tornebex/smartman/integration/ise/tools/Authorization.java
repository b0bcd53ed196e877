/*
 * Turns an Authorization header value into a customer, or into null when the request is refused. A
 * header already in NacAuthorizationCache returns its cached customer at once. Otherwise the
 * header is decoded to "user:password", and the customer whose username property matches is
 * selected inside a transaction. That customer must have the expected nac.type and a password that
 * matches its stored PBKDF2 value. On success the customer is cached; a failed select is rolled
 * back and rethrown.
 */
package com.tornebex.smartman.integration.ise.tools;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.CustomerSortFilter;
import com.tornebex.smartman.data.dao.CustomerDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.tools.CustomerUtils;
import com.tornebex.smartman.tools.UserPasswordUtils;
import com.tornebex.smartman.tools.base64.Base64Coder;
import com.tornebex.smartman.tools.nacauthorization.NacAuthorizationCache;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Authorization {

	private static transient Log logger = LogFactory.getLog(Authorization.class);
	
	private static final String USER_PWD_SEPARATOR = ":";
	
	private static final String AUTH_TYPE_BASIC = "Basic";
	
	public CustomerDTO authorizeSession(String auth) throws Exception {
		logger.debug("authorizeSession()");
		if (auth == null || auth.isEmpty()) {
			logger.info("could not find valid authorization header in request");
			return null;
		}
		NacAuthorizationCache nacAuthCache = NacAuthorizationCache.getInstance();
		// A cache hit returns before decoding, so a header that once succeeded skips both the
		// database and the password check.
		if (nacAuthCache.getCustomerDTO(auth) != null) {
			logger.info("found cached authenticated user");
			return nacAuthCache.getCustomerDTO(auth);
		}
		
		// Only the first occurrence of "Basic", with exactly that case, is removed, and the
		// surrounding whitespace is then trimmed before Base64 decoding.
		String authorization = auth.replaceFirst(AUTH_TYPE_BASIC, "");
		authorization = authorization.trim();
		
		authorization = Base64Coder.decodeString(authorization);
		
		if (authorization.indexOf(USER_PWD_SEPARATOR) == -1) {
			logger.info("could not find valid authorization header in request");
			return null;
		}
		
		// The limit of 2 keeps any colons inside the password: "user1:pa:ss" splits into "user1"
		// and "pa:ss". Only the user part is trimmed.
		String []split = authorization.split(USER_PWD_SEPARATOR, 2);
		
		String user = split[0].trim();
		
		SmDAOFactory daoFactory = BoUtil.getInstance().getCoreDaoFactory();
		
		CustomerSortFilter filter = new CustomerSortFilter();
		
		filter.setProperty("nac.ciscoise.username", user);

		CustomerDTO[] customers = null;
		
		logger.info("trying to authenticate request with user name=\"" + user +  "\"");
		
		// On failure the transaction is rolled back before the exception is rethrown, so the
		// caller sees the original error.
		try {
			daoFactory.beginTransaction();
			customers = daoFactory.getCustomerDAO().selectCustomer(filter);
			daoFactory.commitTransaction();
		}
		catch (Exception e) {
			daoFactory.rollbackTransaction();
			logger.error("could not select customer", e);
			throw e;
		}
		
		// Zero matches and several matches are both refused, so a username held by two customers
		// cannot log in.
		if(customers.length != 1) {
			logger.info("could not find a customer with cisco ise user \"" + user + "\"");
			return null;
		}
		
		CustomerUtils customerUtils = new CustomerUtils(daoFactory);
		
		String nacType = customerUtils.getProperty(customers[0], "nac.type");
		
		// The property must equal this exact value, so an unset or differently cased type is
		// refused.
		if(nacType == null || !"cisco_ise".equals(nacType)) {
			logger.info("cisco ise is not configured for customer=\"" + customers[0].getId() +  "\"");
			return null;
		}
		
		String pwd = customerUtils.getProperty(customers[0], "nac.ciscoise.password");
		
		// The plain password from the header is checked against the stored PBKDF2 value.
		if(!UserPasswordUtils.verifyPasswordPBKDF2(split[1], pwd)) {
			logger.info("given cisco ise login credentials are invalid");
			return null;
		}
		
		// the cache is keyed by the raw authorization header
		nacAuthCache.addNewUser(auth, customers[0]);
		logger.info("user \"" + user + "\" successfully authenticated");
		return customers[0];
	}
}
