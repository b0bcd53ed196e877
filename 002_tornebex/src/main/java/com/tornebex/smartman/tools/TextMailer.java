package com.tornebex.smartman.tools;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.smartMailer.Mailer;
import com.tornebex.smartman.smartMailer.MailerException;
import com.tornebex.smartman.smartMailer.MailerSettings;

/**
 * Sends a plain text mail through the SMTP server of the core settings.
 */
public class TextMailer {

	/**
	 * Several recipients are separated by ";", e.g. "a@x;b@y".
	 */
	public void sendMail(String originator, String recipients, String subject, String content) throws MailerException {
		MailerSettings mailersettings = new MailerSettings();
		mailersettings.setSmtpHost(BoUtil.getInstance().getCoreEmailSmtpHost());
		mailersettings.setUsername(BoUtil.getInstance().getCoreEmailSmtpUsername());
		mailersettings.setPassword(BoUtil.getInstance().getCoreEmailSmtpPassword());
		mailersettings.setOriginator(originator);
		// Split on ";" only: spaces around addresses stay, and "a@x;;b@y" gives an empty recipient
		// in the middle.
		mailersettings.setRecipients(recipients.split(";"));
		mailersettings.setSubject(subject);

		Mailer mailer = new Mailer(mailersettings);
		mailer.sendMail(content);
	}
}
