package com.tornebex.smartman.smartMailer;

import java.util.Arrays;

/**
 * SMTP server, login and addressing of the mails sent by a Mailer. Username and password are
 * only needed when the server asks for a login.
 */
public class MailerSettings {

	private String smtpHost;
	private String username;
	private String password;
	private String originator;
	private String[] recipients;
	private String subject;

	public String getSmtpHost() {
		return smtpHost;
	}

	public void setSmtpHost(String smtpHost) {
		this.smtpHost = smtpHost;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getOriginator() {
		return originator;
	}

	public void setOriginator(String originator) {
		this.originator = originator;
	}

	public String[] getRecipients() {
		return recipients;
	}

	public void setRecipients(String[] recipients) {
		this.recipients = recipients;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * The password is not shown.
	 */
	@Override
	public String toString() {
		return "MailerSettings [smtpHost=" + smtpHost + ", username=" + username + ", originator=" + originator
				+ ", recipients=" + Arrays.toString(recipients) + ", subject=" + subject + "]";
	}

}
