package com.tornebex.smartman.winphone.enroll.protocol;

import com.tornebex.smartman.tools.DOMTools;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Wraps a WS-Trust security token request and exposes the username token, request type and binary
 * security token it carries.
 */
public class RequestSecurityTokenRequest extends EnrollmentRequest {
	private static final String SECURITY_TOKEN_REQUEST_ACTION_SUFFIX = "wstep";

	private String user;
	private String customerName;
	private String password;
	private String requestType;
	private String binarySecurityToken;

	/**
	 * Wraps the data of the specified request. All data is copied and could be
	 * freely modified without affecting the specified request.
	 * 
	 * @param document
	 */

	public RequestSecurityTokenRequest(final Document document) {
		super(document);

		Element element = DOMTools.getFirstElementByTagNameNS(this.documentElement,
				EnrollmentProtocolUtils.XMLNS_WSSE, EnrollmentProtocolUtils.XML_ELEMENT_USERNAME);
		String userName = null;
		if (element != null) {
			userName = DOMTools.getElementText(element);
		}

		// Same customer/user split as in GetPoliciesRequest, for example "acme\bob" gives "acme"
		// and "bob"; a trailing backslash throws here as well.
		if (userName != null && userName.contains("\\")) {
			this.customerName = userName.split("\\\\")[0];
			this.user = userName.split("\\\\")[1];
		} else {
			this.customerName = null;
			this.user = userName;
		}

		element = DOMTools.getFirstElementByTagNameNS(this.documentElement,
				EnrollmentProtocolUtils.XMLNS_WSSE, EnrollmentProtocolUtils.XML_ELEMENT_PASSWORD);
		if (element != null) {
			this.password = DOMTools.getElementText(element);
		}

		// RequestType is looked up in the WS-Trust namespace, while the other elements are looked
		// up in the WSSE namespace.
		element = DOMTools.getFirstElementByTagNameNS(this.documentElement,
				EnrollmentProtocolUtils.XMLNS_WST, EnrollmentProtocolUtils.XML_ELEMENT_REQUESTTYPE);
		if (element != null) {
			this.requestType = DOMTools.getElementText(element);
		}

		element = DOMTools.getFirstElementByTagNameNS(this.documentElement,
				EnrollmentProtocolUtils.XMLNS_WSSE, EnrollmentProtocolUtils.XML_ELEMENT_SECURITY_TOKEN);
		if (element != null) {
			this.binarySecurityToken = DOMTools.getElementText(element);
		}
	}

	/**
	 * Checks whether this request is a valid security token request.
	 * 
	 * @return <b>true</b> if valid, <b>false</b> otherwise.
	 */
	@Override
	public boolean isValid() {
		String messageId = getMessageId();
		String action = getAction();

		if ((messageId == null) || (messageId.length() == 0)) {
			return false;
		}

		// The action only has to end with this suffix; any prefix is accepted.
		if ((action == null) || !action.endsWith(SECURITY_TOKEN_REQUEST_ACTION_SUFFIX)) {
			return false;
		}

		if ((this.user == null) || (this.user.length() == 0)) {
			return false;
		}

		if ((this.password == null) || (this.password.length() == 0)) {
			return false;
		}

		// The request type is not checked, so a request without one can still be valid.
		if ((this.binarySecurityToken == null) || (this.binarySecurityToken.length() == 0)) {
			return false;
		}

		return true;
	}

	/**
	 * Gets the customer name specified in the username token
	 * 
	 * @return The customer name - may be <b>null</b>
	 */
	public String getCustomerName() {
		return this.customerName;
	}

	/**
	 * Gets the username specified in the username token
	 * 
	 * @return The username - may be <b>null</b>
	 */
	public String getUsername() {
		return this.user;
	}

	/**
	 * Gets the password specified in the username token
	 * 
	 * @return The password - may be <b>null</b>
	 */
	public String getPassword() {
		return this.password;
	}

	/**
	 * Gets the request type specified in the security token request
	 * 
	 * @return The request type - may be <b>null</b> if no type was specified
	 */
	public String getRequestType() {
		return this.requestType;
	}

	/**
	 * Gets the security token specified in the security token request
	 * 
	 * @return The security token - may be <b>null</b>
	 */
	public String getBinarySecurityToken() {
		return this.binarySecurityToken;
	}

	@Override
	public String toString() {
		Integer passlen = (this.password != null) ? this.password.length() : null;
		// Only the lengths of the password and the token are logged, never their contents.
		Integer tokenlen = (this.binarySecurityToken != null) ? this.binarySecurityToken.length() : null;

		return String
				.format("RequestSecurityTokenRequest [msgID:'%s', action:'%s', username:'%s', passlen:%s, securitytokenlen:%s, customer:%s]",
						getMessageId(), getAction(), this.user, passlen, tokenlen, (this.customerName != null) ? this.customerName
								: "");
	}
}
