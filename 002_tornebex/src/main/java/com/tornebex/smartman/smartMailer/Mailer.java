/*
 * Builds one SMTP message from MailerSettings in the constructor and sends it with a body later
 * through sendMail. The constructor sets the sender, TO recipients and subject, so callers only
 * supply the content. The settings go into the JVM's own system properties object, so these keys
 * stay set for any later Mailer in the same process.
 */
package com.tornebex.smartman.smartMailer;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Mailer {

	private transient Log logger = LogFactory.getLog(this.getClass());
	private Session mailSession;
	private MimeMessage message;

	public Mailer(final MailerSettings settings) throws MailerException {

		// Setup mail server

		Properties props = System.getProperties();
		props.put("mail.transport.protocol", "smtp");
		props.put("mail.smtp.host", settings.getSmtpHost());
		if (settings.getUsername() != null && settings.getUsername().length() > 0) {
			props.put("mail.smtp.user", settings.getUsername());
		}
		if (settings.getPassword() != null && settings.getPassword().length() > 0) {
			props.put("mail.smtp.password", settings.getPassword());
		}
		// Authentication depends only on the username; a password with no username still leaves
		// auth off.
		if (settings.getUsername() != null && settings.getUsername().length() > 0) {
			props.put("mail.smtp.auth", "true");
		} else {
			props.put("mail.smtp.auth", "false");
		}

		// Get authentication

		Authenticator auth = new Authenticator() {
			@Override
			public PasswordAuthentication getPasswordAuthentication() {
				// The session calls this only when it needs credentials, which happens when
				// mail.smtp.auth is true.
				return new PasswordAuthentication(settings.getUsername(), settings.getPassword());
			}
		};

		// Get a Session object

		mailSession = Session.getInstance(props, auth);

		// Create sender message

		message = new MimeMessage(mailSession);

		// Set mail parameters

		try {
			message.setFrom(new InternetAddress(settings.getOriginator()));
			String[] recipients = settings.getRecipients();
			for (String recipient : recipients) {
				// Each recipient becomes a TO address; one malformed entry aborts the constructor
				// with "bad mail address settings".
				message.addRecipient(Message.RecipientType.TO, new InternetAddress(recipient));
			}
			message.setSubject(settings.getSubject());
		} catch (AddressException e) {
			logger.error(e.getMessage());
			MailerException ex = new MailerException("bad mail address settings", e);
			logger.error(ex);
			throw ex;
		} catch (MessagingException e) {
			MailerException ex = new MailerException("error creating mail message", e);
			logger.error(ex);
			throw ex;
		}
	}

	public void sendMail(String content) throws MailerException {

		try {
			// The body is set on the same message each call, so calling sendMail twice resends to
			// the same recipients with the new text.
			message.setText(content, "iso-8859-1");

			Transport.send(message);

			logger.info("mail(s) sent");
		} catch (MessagingException e) {
			MailerException ex = new MailerException("error sending message", e);
			logger.error("could not send mail: " + e.getMessage());
			throw ex;
		}
	}

}
