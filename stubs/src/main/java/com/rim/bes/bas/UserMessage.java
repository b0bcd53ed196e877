/*
 * Stand-in for BlackBerry's BES API (com.rim.bes.bas.UserMessage), which is not served.
 * Only the members that the project calls.
 */
package com.rim.bes.bas;

/**
 * A message to a user.
 */
public class UserMessage {

	private String subject;
	private String body;

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
