package com.tornebex.smartman.integration.checkpoint.tools;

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

/**
 * 
 * This class does the authorization of the NAC API request.
 * 
 */
public class Authorization {

	private static transient Log logger = LogFactory
			.getLog(Authorization.class);

	private static final String USER_PWD_SEPARATOR = ":";

	private static final String AUTH_TYPE_BASIC = "Basic";

	/**
	 * 
	 * @param auth
	 *            the authorization header string
	 * @return the authorized customer, or null if the request could not be
	 *         authorized
	 * @throws Exception
	 *             thrown if the customer could not be selected, or the
	 *             authorization header could not be decoded
	 */
	public CustomerDTO authorizeSession(String auth) throws Exception {
		logger.debug("authorizeSession()");

		String authorization = auth;
		if (authorization == null || authorization.isEmpty()) {
			logger.info("could not find valid authorization header in request");
			return null;
		}

		// check if user has been authenticated already
		NacAuthorizationCache nacAuthCache = NacAuthorizationCache.getInstance();
		// The cache is keyed on the raw header, so the same credentials with different spacing or
		// scheme case miss the cache and are checked again.
		if (nacAuthCache.getCustomerDTO(auth) != null) {
			logger.info("found cached authenticated user");
			return nacAuthCache.getCustomerDTO(authorization);
		}


		// cut "Basic" from the authorization header
		authorization = authorization.replaceFirst(AUTH_TYPE_BASIC, "");
		// remove spaces at the beginning and end
		authorization = authorization.trim();
		// decode base64
		authorization = Base64Coder.decodeString(authorization);

		// extract username and password from decoded string
		if (authorization.indexOf(USER_PWD_SEPARATOR) == -1) {
			logger.info("could not find valid authorization header in request");
			return null;

		}

		// split at the first separator only, the password may contain it
		String split[] = authorization.split(USER_PWD_SEPARATOR, 2);
		String username = split[0].trim();

		// get customer configured for nac
		SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();
		CustomerSortFilter filter = new CustomerSortFilter();
		filter.setProperty("nac.checkpoint.username", username);

		CustomerDTO[] customers = null;
		logger.info("trying to authenticate request with user name=\""
				+ username + "\"");
		try {
			factory.beginTransaction();
			customers = factory.getCustomerDAO().selectCustomer(filter);
			factory.commitTransaction();
		} catch (Exception e) {
			factory.rollbackTransaction();
			logger.error("could not select customer", e);
			throw e;
		}

		// Zero or several customers with this user name are both refused, so a user name must be
		// unique to log in.
		if (customers.length != 1) {
			// customer not found
			logger.info("could not find a customer with checkpoint user \""
					+ username + "\"");
			return null;

		}

		// check if checkpoint service is active for this customer
		CustomerUtils utils = new CustomerUtils(factory);
		String nacType = utils.getProperty(customers[0],
				"nac.type");

		// The null check is redundant with equals but documents that a missing property means not
		// configured.
		if (nacType == null || !"checkpoint".equals(nacType)) {
			// customer not configure for checkpoint NAC
			logger.info("checkpoint is not configured for customer=\""
					+ customers[0].getId() + "\"");
			return null;

		}

		// authenticate customer
		String pwd = utils.getProperty(customers[0],
				"nac.checkpoint.password");

		// Compares against the stored PBKDF2 hash; the cleartext password is never stored or
		// cached.
		if (!UserPasswordUtils.verifyPasswordPBKDF2(split[1], pwd)) {
			// password not valid
			logger.info("given checkpoint login credentials are invalid");
			return null;
		}

		// Only successful logins are cached; failed attempts always go through the full lookup
		// again.
		nacAuthCache.addNewUser(auth, customers[0]);
		
		logger.info("user \"" + username + "\" successfully authenticated");
		return customers[0];
	}
}
