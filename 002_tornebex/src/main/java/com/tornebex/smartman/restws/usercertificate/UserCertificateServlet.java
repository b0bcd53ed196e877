/*
 * Serves a REST resource for user certificates, scoped to the customer of the caller's session.
 * Each of the GET, DELETE and PUT handlers checks the session token with LoginServlet, loads the
 * cached login data, and derives a system id and a user key from the request URI through the two
 * private parsers. It then queries the certificate DAO with a filter of customer, system and user.
 * GET returns a list or a single certificate as JSON, DELETE removes exactly one match, and PUT
 * inserts or updates a certificate whose data and password are AES-encrypted first. DAO calls run
 * between beginTransaction and commitTransaction, with rollbackTransaction and a 500 status when
 * an exception is caught.
 */
package com.tornebex.smartman.restws.usercertificate;

import com.dd.plist.Base64;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.UserCertificateSortFilter;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.UserCertificateDTO;
import com.tornebex.smartman.restws.login.LoginData;
import com.tornebex.smartman.restws.login.LoginServlet;
import com.tornebex.smartman.tools.aes.AES;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Servlet implementation to handle requests on /rs/usercertificate
 */
public class UserCertificateServlet extends HttpServlet {

	/**
	 * Fixed version id, since HttpServlet is Serializable.
	 */
	private static final long serialVersionUID = -9117243774327014204L;

	/**
	 * Logging.
	 */
	private static transient Log logger = LogFactory.getLog(UserCertificateServlet.class);

	/**
	 * Used to set correct content type of response header.
	 */
	private static final String CONTENT_TYPE_JSON = "application/json";

	/**
	 * Used to set correct character encoding type for response body content.
	 */
	private static final String CHARACTER_ENCODING = "UTF-8";
	
	/**
	 * Request parameter name for user certificate
	 */
	private static final String REQUEST_PARAM_CERTIFICATE = "certificate=";

	/**
	 * Context path for this servlet
	 */
	private static final String CONTEXT_PATH = "/rs/usercertificate";

	/**
	 * Handle 'get' requests for user certificates.
	 * request scheme:
	 * GET /usercertificate - get all user certificates of the customer
	 * 
	 * GET /usercertificate/<systemId> - get all user certificates of the given system
	 *  
	 * GET /usercertificate/<systemId>/<userName> - get user certificate of given user and system
	 * 
	 * @param req request object
	 * @param resp response object
	 * @throws ServletException servlet exception
	 * @throws IOException IO exception
	 */
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException,
			IOException {
	
		logger.debug("doGet()");
		
		// The session token is read only from this custom header; its value, null if the header is
		// absent, is handed to LoginServlet unchanged.
		String authToken = req.getHeader("X-SMCRS-Auth-Session");
		
		if(LoginServlet.isSessionExpired(authToken)){
			logger.info("received auth token is not valid or expired");
			resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}
		
		// The login data supplies the customer id that every filter below is restricted to.
		LoginData ld = LoginServlet.getLoginDataFromCache(authToken);
		
		// Only the web-app context path is removed, so pathInfo still begins with
		// "/rs/usercertificate", e.g. "/rs/usercertificate/sys1/Alice". Both parsers therefore
		// strip CONTEXT_PATH first, and the list-all check compares against it.
		String pathInfo = req.getRequestURI().substring(req.getContextPath().length());
		
		// Both parts are parsed for every request, and the branches below are chosen by which of
		// them is present. For example, "/rs/usercertificate/sys1" gives systemId "sys1" and a
		// null user key.
		String userName = getUserGuidFromPathInfo(pathInfo);
		String systemId = getSystemIdFromPathInfo(pathInfo);
		
		SmDAOFactory smDaoFactory = BoUtil.getInstance().getCoreDaoFactory();
		// Only the bare resource path, with or without a single trailing slash, lists every
		// certificate of the customer.
		if (pathInfo.equals(CONTEXT_PATH) || pathInfo.equals(CONTEXT_PATH + "/")) {
			
			// list user certificates of all systems and users
			logger.info(ld + " get list of user certificates");
			
			UserCertificateSortFilter filter = new UserCertificateSortFilter();
			filter.setCustomer(ld.getCustomerId());
			
			UserCertificateDTO[] certs = null;
			
			// The read runs in its own transaction, committed before any JSON is written, so a
			// serialization failure below has nothing to roll back. A DAO exception rolls back and
			// answers 500.
			try {
				smDaoFactory.beginTransaction();
				certs = smDaoFactory.getUserCertificateDAO().selectUserCertificate(filter);
				smDaoFactory.commitTransaction();
			} catch (Exception e) {
				smDaoFactory.rollbackTransaction();
				logger.error("could not handle list user certificates request", e);
				resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				return;
			}
			
			try {
				List<RSUserCertificateResult> response = new ArrayList<RSUserCertificateResult>();
				
				// Each row is wrapped in the summary result type; the detailed type is used only
				// where a single certificate is returned.
				for (UserCertificateDTO dto : certs) {
					response.add(new RSUserCertificateResult(dto));
				}
				
				ObjectMapper om = new ObjectMapper();
				om.writeValue(resp.getWriter(), response);
				
				resp.setCharacterEncoding(CHARACTER_ENCODING);
				resp.setContentType(CONTENT_TYPE_JSON);
				resp.setStatus(HttpServletResponse.SC_OK);
				
			} catch (Exception e) {
				logger.error("could not handle list user certificates request", e);
				resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
			
			return;
			
		}
		
		// Reached with a system id but no user key, e.g. "/rs/usercertificate/sys1". A user
		// segment whose decoding failed also lands here, because its key is then null.
		if ((systemId != null && !systemId.isEmpty()) && (userName == null || userName.isEmpty())) {
			
			// list user certificates of all users of specified system
			logger.info(ld + " get list of user certificates with system id \"" + systemId + "\"");
			
			UserCertificateSortFilter filter = new UserCertificateSortFilter();
			filter.setCustomer(ld.getCustomerId());
			filter.setSystemId(systemId);
			
			UserCertificateDTO[] certs = null;
			
			try {
				smDaoFactory.beginTransaction();
				certs = smDaoFactory.getUserCertificateDAO().selectUserCertificate(filter);
				smDaoFactory.commitTransaction();
			} catch (Exception e) {
				smDaoFactory.rollbackTransaction();
				logger.error("could not handle list user certificates request", e);
				resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				return;
			}
			
			try {
				List<RSUserCertificateResult> response = new ArrayList<RSUserCertificateResult>();
				
				for (UserCertificateDTO dto : certs) {
					response.add(new RSUserCertificateResult(dto));
				}
				
				ObjectMapper om = new ObjectMapper();
				om.writeValue(resp.getWriter(), response);
				
				resp.setCharacterEncoding(CHARACTER_ENCODING);
				resp.setContentType(CONTENT_TYPE_JSON);
				resp.setStatus(HttpServletResponse.SC_OK);
				
			} catch (Exception e) {
				logger.error("could not handle list user certificates request", e);
				resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
			
			return;
		}
		
		// Both parts are present, e.g. "/rs/usercertificate/sys1/Alice", where userName already
		// holds the Base64 key of "alice" rather than the raw name.
		if ((systemId != null && !systemId.isEmpty()) && (userName != null && !userName.isEmpty())) {
			
			// detailed certificate
			logger.info(ld + " get detailed certificates with user name \"" + userName + "\" and system id \"" + systemId + "\"");
			
			UserCertificateSortFilter filter = new UserCertificateSortFilter();
			filter.setCustomer(ld.getCustomerId());
			filter.setUserName(userName);
			filter.setSystemId(systemId);
			
			UserCertificateDTO[] certs = null;
			
			try {
				smDaoFactory.beginTransaction();
				certs = smDaoFactory.getUserCertificateDAO().selectUserCertificate(filter);
				smDaoFactory.commitTransaction();
			} catch (Exception e) {
				smDaoFactory.rollbackTransaction();
				logger.error("could not handle get detailed user certificate request", e);
				resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				return;
			}
			
			// Exactly one match is required; zero matches and several matches both answer 404.
			if (certs.length == 1) {
				
				try {
					RSUserCertificateDetailedResult response = new RSUserCertificateDetailedResult(certs[0]);
					ObjectMapper om = new ObjectMapper();
					om.writeValue(resp.getWriter(), response);
					
					resp.setCharacterEncoding(CHARACTER_ENCODING);
					resp.setContentType(CONTENT_TYPE_JSON);
					resp.setStatus(HttpServletResponse.SC_OK);
				} catch (Exception e) {
					logger.error("could not handle get detailed user certificate request", e);
					resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}
				
			}else { //no unique user certificate found for user guid and customer guid
				logger.info("could not find user certificate with guid \"" + userName + " and customer id "
						+ ld.getCustomerId());
				resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
			}
			
		} else {
			// Any other path gets 400, for example one with a non-empty fourth segment such as
			// "/rs/usercertificate/sys1/alice/x", for which both parsers return null.
			logger.info("could not handle do get request for " + ld + " with path \"" + pathInfo + "\"");
			resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		}		

	}

	/**
	 * Handle 'delete' requests for user certificates.
	 * request scheme:
	 * DELETE /usercertificate/<systemId>/<userName> - deletes user certificate - or send status code 404 (not found) if no user certificate exists
	 * 
	 * @param req request object
	 * @param resp response object
	 * @throws ServletException servlet exception
	 * @throws IOException IO exception
	 */
	@Override
	protected void doDelete(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
	
		logger.debug("doDelete()");
		
		// Token check, login lookup and path parsing work exactly as in doGet.
		String authToken = req.getHeader("X-SMCRS-Auth-Session");
		
		if(LoginServlet.isSessionExpired(authToken)){
			logger.info("received auth token is not valid or expired");
			resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}
		
		LoginData ld = LoginServlet.getLoginDataFromCache(authToken);
		
		String pathInfo = req.getRequestURI().substring(req.getContextPath().length());
		
		String userName = getUserGuidFromPathInfo(pathInfo);
		String systemId = getSystemIdFromPathInfo(pathInfo);
		
		// Delete needs both path parts, so the customer-wide and system-wide forms are rejected
		// with 400 instead of deleting several rows.
		if ((userName == null || userName.isEmpty()) || (systemId == null || systemId.isEmpty())){
			logger.info("could not handle do delete request for " + ld + " with path \"" + pathInfo + "\"");
			resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		
		logger.info(ld + " delete user certificate with user name \"" + userName + "\" and systemid \"" + systemId + "\"");
		
		SmDAOFactory smDaoFactory = BoUtil.getInstance().getCoreDaoFactory();
		
		UserCertificateSortFilter filter = new UserCertificateSortFilter();
		filter.setCustomer(ld.getCustomerId());
		filter.setUserName(userName);
		filter.setSystemId(systemId);
		
		// Unlike GET, the lookup and the delete share one transaction, so the row that was checked
		// is the row that is deleted.
		try {
			smDaoFactory.beginTransaction();
			UserCertificateDTO[] certs = smDaoFactory.getUserCertificateDAO().selectUserCertificate(filter);
			
			// Zero or several matches both give 404. The transaction is rolled back before
			// returning, since nothing was changed.
			if (certs.length != 1) { //no unique user certificate found for user guid and customer guid
				smDaoFactory.rollbackTransaction();
				logger.info("could not find user certificate with user name \"" + userName + " and customer id " + ld.getCustomerId());
				resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			
			// The logged-in user's name from the login data is passed to the DAO along with the
			// matched row.
			smDaoFactory.getUserCertificateDAO().deleteUserCertificate(certs[0], ld.getUserName());
			smDaoFactory.commitTransaction();
			// On success the response is 204 with no body.
			resp.setStatus(HttpServletResponse.SC_NO_CONTENT);
			
		} catch (Exception e) {
			smDaoFactory.rollbackTransaction();
			logger.error("could not delete user certificate", e);
			resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	
	/**
	 * Handle 'put' requests for user certificates. 
	 * request scheme:
	 * PUT /usercertificate/<systemId>/<userName> with first body line certificate=<certificate> - create or update user certificate data
	 * 
	 * @param req request object
	 * @param resp response object
	 * @throws ServletException servlet exception
	 * @throws IOException IO exception
	 */
	@Override
	protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException,
			IOException {
	
		logger.debug("doPut()");
		
		// Token check, login lookup and path parsing work exactly as in doGet.
		String authToken = req.getHeader("X-SMCRS-Auth-Session");
		
		if(LoginServlet.isSessionExpired(authToken)){
			logger.info("received auth token is not valid or expired");
			resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}
		
		LoginData ld = LoginServlet.getLoginDataFromCache(authToken);
		
		String pathInfo = req.getRequestURI().substring(req.getContextPath().length());
		
		String userName = getUserGuidFromPathInfo(pathInfo);
		String systemId = getSystemIdFromPathInfo(pathInfo);
			
		// Like DELETE, PUT addresses exactly one certificate, so both path parts are required.
		if ((userName == null || userName.isEmpty()) || (systemId == null || systemId.isEmpty())) {
			logger.info("could not handle do put request for " + ld + " with uri \"" + req.getRequestURI() + "\"");
			resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		
		//read user certificate from request
		BufferedReader br = new BufferedReader(new InputStreamReader(req.getInputStream()));
		// Only the first line of the body is read; anything after it is ignored.
		String certParam = br.readLine();
		
		// The prefix includes "=", so a first line of just "certificate" is rejected with 400. An
		// empty body is rejected too, because readLine then returns null.
		if (certParam == null || !certParam.startsWith(REQUEST_PARAM_CERTIFICATE)) {
			logger.info("could not find profile param in request or profile param is not the first parameter");
			resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}

		// replaceFirst treats the prefix as a regular expression, which matches literally here
		// because it contains no metacharacters. Only the leading occurrence is removed.
		certParam = certParam.replaceFirst(REQUEST_PARAM_CERTIFICATE, "");
		// Decoding happens after the prefix is stripped, so an encoded "=" (%3D) inside the value
		// stays data. URLDecoder also turns "+" into a space, so a literal plus must arrive as
		// %2B.
		certParam = URLDecoder.decode(certParam, CHARACTER_ENCODING);
		// A null result means the decoded text could not be parsed, and is answered with 400
		// below.
		RSUserCertificate certificate = RSUserCertificate.valueOf(certParam);
		
		if (certificate == null) {
			logger.info("could not parse certificate param");
			resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		
		SmDAOFactory smDaoFactory = BoUtil.getInstance().getCoreDaoFactory();
		
		UserCertificateSortFilter filter = new UserCertificateSortFilter();
		filter.setCustomer(ld.getCustomerId());
		filter.setUserName(userName);
		filter.setSystemId(systemId);
		
		// One AES instance encrypts both the certificate data and the password for this request.
		AES aes = new AES();
		
		UserCertificateDTO[] certs = null;
		
		// This lookup commits on its own. The insert or update below opens a second transaction,
		// so the existence check and the write run in separate transactions.
		try {
			smDaoFactory.beginTransaction();
			certs = smDaoFactory.getUserCertificateDAO().selectUserCertificate(filter);
			smDaoFactory.commitTransaction();
		} catch (Exception e) {
			smDaoFactory.rollbackTransaction();
			logger.error("could not handle get detailed user certificate request", e);
			resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}
		
		RSUserCertificateDetailedResult response = null;
		
		// The match count picks the action: 0 inserts, 1 updates, and more than 1 answers 500
		// without writing.
		if (certs.length == 0) {
			//insert new user certificate
			logger.info(ld + " create new user certificate with user name " + userName);
			
			// The DTO factory receives the caller's customer id. User key and system id come from
			// the path, and the external id comes from the parsed body.
			UserCertificateDTO cert = BoUtil.getInstance().getCoreDtoFactory().createUserCertificateDTO(ld.getCustomerId());
			cert.setUserName(userName);
			cert.setSystemId(systemId);
			cert.setExternalId(certificate.getExternalId());
			
			try {
				// The certificate bytes are stored only as the text returned by
				// AES.encryptAndEncode.
				cert.setData(aes.encryptAndEncode(certificate.getData()));
				String pwd = certificate.getPassword();
				// A null or empty password is stored as it is. Only a non-empty one is converted
				// to UTF-8 bytes and encrypted.
				if (pwd != null && !pwd.isEmpty()) {
					pwd = aes.encryptAndEncode(pwd.getBytes(CHARACTER_ENCODING));
				}
				cert.setPassword(pwd);
				// The write transaction is opened only after both values have been encrypted.
				smDaoFactory.beginTransaction();
				smDaoFactory.getUserCertificateDAO().insertUserCertificate(cert, ld.getUserName());
				smDaoFactory.commitTransaction();
			} catch (Exception e) {
				smDaoFactory.rollbackTransaction();
				logger.error("could not insert new user certificate", e);
				resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				return;
			}
			
			// The response wraps the same DTO instance that was passed to insertUserCertificate.
			response = new RSUserCertificateDetailedResult(cert);
			
		} else if (certs.length == 1) {
			//update existing user certificate
			logger.info(ld + " update user certificate with user name " + userName);
			
			try {
				certs[0].setData(aes.encryptAndEncode(certificate.getData()));
				String pwd = certificate.getPassword();
				if (pwd != null && !pwd.isEmpty()) {
					pwd = aes.encryptAndEncode(pwd.getBytes(CHARACTER_ENCODING));
				}
				certs[0].setPassword(pwd);
				// Data, password and external id are all replaced with the request's values, so a
				// password missing from the request is written to the row as null or empty.
				certs[0].setExternalId(certificate.getExternalId());
				smDaoFactory.beginTransaction();
				smDaoFactory.getUserCertificateDAO().updateUserCertificate(certs[0], ld.getUserName());
				smDaoFactory.commitTransaction();
			} catch (Exception e) {
				smDaoFactory.rollbackTransaction();
				logger.error("could not update user certificate", e);
				resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				return;
			}
			
			response = new RSUserCertificateDetailedResult(certs[0]);
		} else {
			//more than one user certificate found for user guid
			logger.error("found more than one user certificate with guid \"" + userName + "\" and customer id " + ld.getCustomerId());
			// Several rows for one customer, system and user answer 500 here and change nothing,
			// unlike GET, which answers 404 for the same case.
			resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}
		
		// The same serialization as in doGet, reached only after a successful insert or update.
		ObjectMapper om = new ObjectMapper();
		om.writeValue(resp.getWriter(), response);
		
		resp.setCharacterEncoding(CHARACTER_ENCODING);
		resp.setContentType(CONTENT_TYPE_JSON);
		resp.setStatus(HttpServletResponse.SC_OK);
	}
	
	/**
	 * Extract user guid (Base64 encoded) from given path info. Path has to have scheme /<systemId>/<userName>.
	 * @param pathInfo path info
	 * @return user guid or null if it could not be extracted
	 */
	private String getUserGuidFromPathInfo(String pathInfo) {
		
		// The context path is removed before splitting, e.g. "/rs/usercertificate/sys1/Alice"
		// becomes "/sys1/Alice".
		if (pathInfo.startsWith(CONTEXT_PATH)) {
				pathInfo = pathInfo.replaceFirst(CONTEXT_PATH, "");
		}
		
		// After removal, the bare resource path becomes "" and its trailing-slash form becomes
		// "/", and both mean no user.
		if (pathInfo == null || pathInfo.isEmpty() || pathInfo.equals("/")) {
			return null;
		}
		
		// The leading slash yields an empty first element, so "/sys1/Alice" splits into ["",
		// "sys1", "Alice"]. String.split drops trailing empty strings, so "/sys1/Alice/" splits
		// the same way.
		String[] split = pathInfo.split("/");
		// At least three elements are needed for a user segment. A fourth element is accepted only
		// if it is empty, as checked below.
		if (split.length < 3 || split.length > 4) {
			return null;
		}
		
		if (split[2].isEmpty()) {
			return null;
		}
				
		if (split.length == 4 && !split[3].isEmpty()) {
			return null;
		}
		
		// A decoding failure is logged and treated as a missing user, which sends GET to the
		// system-wide list.
		try {
			//user name is given URL encoded in the path
			String userGuid = URLDecoder.decode(split[2], CHARACTER_ENCODING);
			//convert to lowercase to avoid case sensitive handling
			userGuid = userGuid.toLowerCase();
			// The key is Base64 of the lowercased UTF-8 name, e.g. "Alice" and "ALICE" both give
			// "YWxpY2U=". Lookups therefore ignore case, and rows created by PUT store this key as
			// their user name.
			userGuid = Base64.encodeBytes(userGuid.getBytes(CHARACTER_ENCODING));
			return userGuid;
		} catch (Exception e) {
			logger.error("could not decode " + split[2], e);
			return null;
		}
	}
	
	/**
	 * Extract system id from path info. Path is either 'usercertificate/<systemId>/<userName>' or 'usercertificate/<systemId>'
	 * @param pathInfo path info
	 * @return system id or null if it could not be extracted
	 */
	private String getSystemIdFromPathInfo(String pathInfo) {
		
		if (pathInfo.startsWith(CONTEXT_PATH)) {
			pathInfo = pathInfo.replaceFirst(CONTEXT_PATH, "");
		}
		
		// Same as in the user parser: "" and "/" mean no system id.
		if (pathInfo == null || pathInfo.isEmpty() || pathInfo.equals("/")) {
			return null;
		}
		
		// "/sys1" splits into ["", "sys1"] and "/sys1/Alice" into three elements; element 1 holds
		// the system id in both.
		String[] splitted = pathInfo.split("/");
		
		// Two elements mean system only and three add a user. A fourth element is accepted only if
		// it is empty, as in the user parser.
		if (splitted.length < 2 || splitted.length > 4) {
			return null;
		}
		
		// "//Alice" splits into ["", "", "Alice"]. Its empty system part is rejected here even
		// though the user parser accepts it, so all three handlers answer 400.
		if (splitted[1].isEmpty()) {
			return null;
		}
		
		if (splitted.length == 4 && !splitted[3].isEmpty()) {
			return null;
		}
		
		// Unlike the user key, the system id is only URL-decoded and keeps its case.
		try {
			return URLDecoder.decode(splitted[1], CHARACTER_ENCODING);
		} catch (Exception e) {
			logger.error("could not decode " + splitted[1], e);
			return null;
		}
	}
}
