/*
 * Handles the self-provisioning login form post. It authenticates through JBoss WebAuthentication
 * and redirects to the layout page on success. On failure it looks up the recorded failure reason
 * from the core data source for a username of the form name:groupID. It then redirects back to the
 * layout page with an error query parameter naming that reason. Redirects are absolute when a GUI
 * redirect URL is configured and relative otherwise, and a GET request only answers with a
 * liveness message and timestamp.
 */
package com.tornebex.smartman.selfprovisioning.loginservlet;

import com.tornebex.jaas.FailedLoginEntry;
import com.tornebex.jaas.database.DBRequest;
import com.tornebex.smartman.data.bo.BoUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.web.tomcat.security.login.WebAuthentication;

public class LoginServlet extends HttpServlet {
	private static final long serialVersionUID = 1155974255835394324L;
	private transient Log logger = LogFactory.getLog(getClass());
	
	private static final String FORM_PARAM_USERNAME = "j_username";
	private static final String FORM_PARAM_PASSWORD = "j_password";
	/**
	 * The success and login targets are the same layout page, and only the error parameter tells a
	 * failed login apart. The relative forms are resolved against the servlet's own URL.
	 */
	private static final String SUCCESS_PAGE = "../template/layout.jsf";
	private static final String SUCCESS_PAGE_ABSOLUTE_URL = "/ssp/template/layout.jsf";
	private static final String LOGIN_PAGE = "../template/layout.jsf";
	private static final String LOGIN_PAGE_ABSOLUTE_URL = "/ssp/template/layout.jsf";

	/**
	 * Each error value starts with "?" because it is appended straight after a page path as the
	 * only query string.
	 */
	private static final String PARAM_WRONGCREDENTIALS = "?error=wrongcredentials";
	private static final String PARAM_USERDISABLED = "?error=userdisabled";
	private static final String PARAM_CUSTOMERDISABLED = "?error=customerdisabled";
	private static final String PARAM_USERNOTSSPMEMBER = "?error=notsspmember";
		
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		resp.getWriter().write("SSP LoginServlet running, timestamp="+System.currentTimeMillis());
	}


	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) 
			throws ServletException, IOException {
		
		// The encoding must be set before the first getParameter call, or non-ASCII usernames and
		// passwords are decoded with the container's default.
		if( req.getCharacterEncoding() == null ) {
			req.setCharacterEncoding( "UTF-8" );
		}

		String username = req.getParameter(FORM_PARAM_USERNAME);
		String password = req.getParameter(FORM_PARAM_PASSWORD);
		logger.info("user=\""+username+"\", password=\""+"********"+"\"");

		String absoluteRedirectUrl = BoUtil.getInstance().getGuiAbsoluteRedirectUrl();
		WebAuthentication webAuth = new WebAuthentication();
		boolean result = webAuth.login(username, password);
		
		if (result) {
			// A null or empty base URL falls back to the relative path. A configured base is
			// prefixed to "/ssp/template/layout.jsf".
			if (absoluteRedirectUrl != null && absoluteRedirectUrl.length() != 0){
				resp.sendRedirect(absoluteRedirectUrl + SUCCESS_PAGE_ABSOLUTE_URL);
			} else {
				resp.sendRedirect(SUCCESS_PAGE);
			}
			// Return so the failure lookup and redirect below do not also run.
			return;
		}
		
		String dsJndiName = BoUtil.getInstance().getCoreDataSourceJndiName();
		DBRequest smRequest = new DBRequest(dsJndiName);
		FailedLoginEntry reasonFromDb=null;
		try{
			// Only a name with exactly one colon is looked up. For example, "user:17" queries name
			// "user" and group "17", while "user" or "a:b:c" skip the lookup. A null username
			// throws inside the try and is logged below.
			String username_groupID[] = username.split(":");
			if (username_groupID.length == 2)
				reasonFromDb = smRequest.selectFailedLoginEntry(username_groupID[0], username_groupID[1], "sspgui");
		}catch(Exception e){
			// A failed lookup leaves the reason null, so the user sees the wrong-credentials
			// error.
			logger.error("could not select failed login entry for user \"" +username+"\"", e);
		}
		
		Integer reasonCode = 1; // default:wrong credentials
		if (reasonFromDb != null){
			reasonCode = reasonFromDb.getReasonCode();
		}
		
		// Codes 2, 3 and 4 each get their own error parameter. Code 1 and any unknown code fall to
		// the default branch.
		switch (reasonCode){
		case 2 : // User is disabled
			if (absoluteRedirectUrl != null && absoluteRedirectUrl.length() != 0){
				resp.sendRedirect(absoluteRedirectUrl + LOGIN_PAGE_ABSOLUTE_URL + PARAM_USERDISABLED);
			} else {
				resp.sendRedirect(LOGIN_PAGE + PARAM_USERDISABLED);
			}
			break;
		case 3 : // Customer is disabled
			if (absoluteRedirectUrl != null && absoluteRedirectUrl.length() != 0){
				resp.sendRedirect(absoluteRedirectUrl + LOGIN_PAGE_ABSOLUTE_URL + PARAM_CUSTOMERDISABLED);
			} else {
				resp.sendRedirect(LOGIN_PAGE + PARAM_CUSTOMERDISABLED);
			}
			break;
		case 4 : // User is not member of allowed SSP user groups
			if (absoluteRedirectUrl != null && absoluteRedirectUrl.length() != 0){
				resp.sendRedirect(absoluteRedirectUrl + LOGIN_PAGE_ABSOLUTE_URL + PARAM_USERNOTSSPMEMBER);
			} else {
				resp.sendRedirect(LOGIN_PAGE + PARAM_USERNOTSSPMEMBER);
			}
			break;
		default : // Credentials wrong
			if (absoluteRedirectUrl != null && absoluteRedirectUrl.length() != 0){
				resp.sendRedirect(absoluteRedirectUrl + LOGIN_PAGE_ABSOLUTE_URL + PARAM_WRONGCREDENTIALS);
			} else {
				resp.sendRedirect(LOGIN_PAGE + PARAM_WRONGCREDENTIALS);
			}
			break;
		}
		
	}
}
