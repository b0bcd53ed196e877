package com.tornebex.smartman.selfprovisioning.passwordreset;

import com.tornebex.smartman.selfprovisioning.Constants;
import com.tornebex.smartman.tools.UserPasswordUtils;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The link of the reset and welcome mails (setting config.core.passwordResetServletUrl): checks
 * the token of the user, sets a new password and mails it to him.
 */
public class PasswordResetServlet extends HttpServlet {
	private static final long serialVersionUID = -2286407262962415187L;

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		// A missing or non numeric customer id throws NumberFormatException out of doGet. The
		// admin user id below is handled the same way.
		Integer customerId = Integer.valueOf(req.getParameter(UserPasswordUtils.PARAM_CUSTOMERID));
		String userId = req.getParameter(UserPasswordUtils.PARAM_USERID);
		String token = req.getParameter(UserPasswordUtils.PARAM_TOKEN);

		UserPasswordUtils util = new UserPasswordUtils();
		UserPasswordUtils.ResetPasswordStatus status;
		// Only this exact value selects the admin path. Any other or missing user type takes the
		// SSP path with the user id as a string.
		if (UserPasswordUtils.USERTYPE_ADMIN.equals(req.getParameter(UserPasswordUtils.PARAM_USERTYPE))) {
			status = util.handleAdminPasswordReset(customerId, Integer.valueOf(userId), token);
		} else {
			status = util.handleSspPasswordReset(customerId, userId, token);
		}

		// the texts of the reset form; a wrong token reads as unknown user data, as it does for
		// the users of the internal directory
		String key;
		// Three failures share one text, so the page does not reveal whether the customer, the
		// user or the token was wrong. Any other status gets the internal error text.
		switch (status) {
		case OKAY:
			key = "resetPassword_newPasswordSent";
			break;
		case UNKNOWN_CUSTOMER:
		case UNKNOWN_USER:
		case INVALID_RESET_TOKEN:
			key = "resetPassword_unknownUserData";
			break;
		case NO_EMAIL_ADDRESS:
			key = "resetPassword_noEmail";
			break;
		default:
			key = "resetPassword_internalError";
			break;
		}
		// A key missing from the bundle throws MissingResourceException.
		ResourceBundle bundle = ResourceBundle.getBundle(Constants.MESSAGE_BUNDLE, req.getLocale());
		resp.setContentType("text/html;charset=UTF-8");
		resp.getWriter().write("<html><head><title>" + bundle.getString("title") + "</title></head><body>"
				+ "<p id=\"status\">" + bundle.getString(key) + "</p>"
				+ "<a href=\"template/layout.jsf\">" + bundle.getString("login_title") + "</a></body></html>");
	}
}
