/*
 * doWork loads the customer list once and skips customers without a stored keystore. For each
 * other customer it reads the certificate's end date through APNSKeystoreTools and passes those
 * inside the warning window to sendMail. sendMail picks the recipients, formats the end date,
 * fills the SMTP settings from BoUtil and sends a plain-text notice. A failed customer lookup ends
 * the run, while a failing keystore or mail only skips that one customer.
 */
package com.tornebex.smartman.maintenance;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.Customer;
import com.tornebex.smartman.data.bo.CustomerBO;
import com.tornebex.smartman.smartMailer.Mailer;
import com.tornebex.smartman.smartMailer.MailerException;
import com.tornebex.smartman.smartMailer.MailerSettings;
import com.tornebex.smartman.tools.x509.APNSKeystoreTools;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Mails the technical contact of every customer whose Apple push (APNS) certificate expires within
 * the next WARNING_DAYS days or has expired already. Customers without a technical contact e-mail
 * address are reported to the exception mail recipients. Runs with the daily maintenance, so the
 * mail is repeated every day until the certificate is renewed.
 */
public class APNSExpiryMailer {
	private static final Log logger = LogFactory.getLog(APNSExpiryMailer.class);

	/**
	 * Days before the expiry from which on the mail is sent.
	 */
	private static final int WARNING_DAYS = 30;

	private static final String LF = "\n";

	public void doWork() {
		logger.info("APNSExpiryMailer started");

		CustomerBO customerBo = new CustomerBO();
		Customer[] customers = null;
		try {
			// Without the customer list there is nothing to check, so the run ends here instead of
			// going on.
			customers = customerBo.getList(null);
		} catch (Exception e) {
			logger.error("could not get list of customers", e);
			return;
		}

		Date now = new Date();
		// The 24L makes the product a long: 30 days are 30 * 86400000 = 2592000000 ms, which would
		// overflow an int.
		Date warningLimit = new Date(now.getTime() + WARNING_DAYS * 24L * 60L * 60L * 1000L);

		for (Customer customer : customers) {
			String keystore = customer.getPropertyValue(Customer.PROPERTY_APPLE_PUSHSERVER_PKCS12_KEYSTORE);
			if (keystore == null || keystore.length() == 0) {
				// no APNS certificate uploaded
				continue;
			}

			try {
				APNSKeystoreTools tools = new APNSKeystoreTools(customer.getId());
				Date validTo = tools.getValidTo();
				// A null end date is skipped. A certificate ending in 10 days is before the limit
				// and is mailed as expiring; one that ended yesterday is also before now, so
				// expired is true.
				if (validTo != null && validTo.before(warningLimit)) {
					logger.info("APNS certificate of customer \"" + customer + "\" expires at " + validTo);
					sendMail(customer, tools, validTo.before(now));
				}
			} catch (Exception e) {
				// one customer's broken keystore does not stop the others
				logger.error("could not check APNS certificate of customer \"" + customer + "\"", e);
			}
		}

		logger.info("APNSExpiryMailer finished");
	}

	private void sendMail(Customer customer, APNSKeystoreTools tools, boolean expired) {
		String[] recipients;
		String contact = customer.getTechnicalContactEmail();
		if (contact != null && contact.length() > 0) {
			recipients = new String[] { contact };
		} else {
			// This fallback is used when the customer has no contact address, so the notice still
			// reaches someone.
			recipients = BoUtil.getInstance().getCoreEmailExceptionsRecipients();
		}

		// The end date is read again from tools and formatted as year-month-day hours:minutes in
		// the server's default time zone.
		String validTo = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(tools.getValidTo());

		MailerSettings mailersettings = new MailerSettings();
		mailersettings.setOriginator(BoUtil.getInstance().getCoreEmailSmtpOriginator());
		mailersettings.setSmtpHost(BoUtil.getInstance().getCoreEmailSmtpHost());
		mailersettings.setUsername(BoUtil.getInstance().getCoreEmailSmtpUsername());
		mailersettings.setPassword(BoUtil.getInstance().getCoreEmailSmtpPassword());
		mailersettings.setRecipients(recipients);
		mailersettings.setSubject("APNS certificate of customer \"" + customer.getName() + "\" " + (expired ? "has expired" : "expires") + " at " + validTo);

		StringBuilder content = new StringBuilder();
		content.append("The Apple push notification (APNS) certificate of customer \"" + customer.getName() + "\" ");
		content.append(expired ? "has expired" : "expires");
		content.append(" at " + validTo + "." + LF);
		content.append(LF);
		content.append("Push topic:  " + tools.getPushTopic() + LF);
		content.append("Certificate: " + (tools.isDevelopmentCert() ? "development" : "production") + LF);
		content.append(LF);
		content.append("iOS devices can only be managed as long as a valid APNS certificate is uploaded. " 
				+ "Please renew the certificate with the same Apple ID and upload it." + LF);

		try {
			Mailer mailer = new Mailer(mailersettings);
			mailer.sendMail(content.toString());
		} catch (MailerException e) {
			// A failed send is only logged, and the next run tries again as long as the
			// certificate stays inside the window.
			logger.error("could not send APNS expiry e-mail for customer \"" + customer + "\"", e);
		}
	}
}
