/*
 * Reads the WS-Security Username and Password from a GetPolicies message, on top of the message ID
 * and action parsed by the base class, and checks that all of them are present.
 */
package com.tornebex.smartman.winphone.enroll.protocol;

import com.tornebex.smartman.tools.DOMTools;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Abstraction of an incoming GetPoliciesRequest.
 *
 */
public class GetPoliciesRequest extends EnrollmentRequest {

	private static final String GETPOLICIES_ACTION_SUFFIX = "IPolicy/GetPolicies";
	
	//Message contents (aside from attributes)
	private String username;
	private String password;
	
	public GetPoliciesRequest(Document document) {
		super(document);

		//parse fields from xml
		Element e = DOMTools.getFirstElementByTagNameNS(documentElement, EnrollmentProtocolUtils.XMLNS_WSSE, EnrollmentProtocolUtils.XML_ELEMENT_USERNAME);
		if (e != null) {
			this.username = DOMTools.getElementText(e);
		}
		e = DOMTools.getFirstElementByTagNameNS(documentElement, EnrollmentProtocolUtils.XMLNS_WSSE, EnrollmentProtocolUtils.XML_ELEMENT_PASSWORD);
		if (e != null) {
			this.password = DOMTools.getElementText(e);
		}

	}

	public String getUsername() {
		return username;
	}


	public String getPassword() {
		return password;
	}

	@Override
	public boolean isValid() {
		String messageId = getMessageId();
		String action = getAction();
		
		// The request is valid only when message ID, username and password are non-empty and the
		// action ends with IPolicy/GetPolicies. Because only the suffix is checked, any text
		// before that suffix is accepted.
		if (messageId != null && messageId.length() != 0 && action != null && action.endsWith(GETPOLICIES_ACTION_SUFFIX) && username != null && username.length() != 0 && password != null && password.length() != 0) {
			return true;
		}
		return false;
	}
	
	public String toString() {
		// Only the password length is printed, and it is null when no password was parsed. For
		// example, password "abc" yields passlen:3.
		Integer passlen = (password != null) ? password.length() : null;
		return String.format("GetPoliciesRequest [msgID:'%s', action:'%s', username:'%s', passlen:%s]", getMessageId(), getAction(), this.username, passlen);
	}
	
}
