package com.tornebex.smartman.data.bo;

import java.io.Serializable;

/**
 * Filter of a lookup of users in BES, by user name and e-mail address.
 */
public class BESLookupFilter implements Serializable {

	/**
	 * Package-private here, which serialization accepts just as it does a private field.
	 */
	static final long serialVersionUID = 1L;

	private String userName;
	private String emailAddress;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	@Override
	public String toString() {
		// Null fields print as "null".
		return "userName=" + userName + ", emailAddress=" + emailAddress;
	}
}
