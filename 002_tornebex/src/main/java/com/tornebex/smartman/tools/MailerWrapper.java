/*
 * Sends exception and message reports by email through one shared instance whose mail settings are
 * built once from BoUtil configuration. Each sendMail variant sets a fresh subject on the shared
 * settings, renders a plain-text report that includes both sync URLs, and hands it to a new
 * Mailer. The methods are synchronized because they all change that one settings object. A
 * MailerException is logged and returned as false rather than thrown, and null or empty input also
 * returns false without sending.
 */
package com.tornebex.smartman.tools;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.smartMailer.Mailer;
import com.tornebex.smartman.smartMailer.MailerException;
import com.tornebex.smartman.smartMailer.MailerSettings;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.Date;

import javax.servlet.ServletException;

import org.apache.log4j.Logger;

public class MailerWrapper {
	private static Logger logger = Logger.getLogger(MailerWrapper.class);
	private MailerSettings mailersettings;
	/**
	 * Both sync URLs are read once, when the instance is created, and then quoted in every report.
	 */
	private String serverSyncUrl = BoUtil.getInstance().getCoreSyncURL(null);
	private String serverSslSyncUrl = BoUtil.getInstance().getCoreSSLSyncURL(null);

	/**
	 * Created eagerly when the class is initialized, so BoUtil is queried for the mail settings at
	 * that moment.
	 */
	private static MailerWrapper singleton = new MailerWrapper();

	// we make the constructor private; use only via
	// MailerWrapper.getInstance()
	private MailerWrapper() {
		// Originator, recipients, host and credentials are fixed here; only the subject changes
		// afterwards, once per send.
		this.mailersettings = new MailerSettings();
		this.mailersettings.setOriginator(BoUtil.getInstance().getCoreEmailSmtpOriginator());
		this.mailersettings.setRecipients(BoUtil.getInstance().getCoreEmailExceptionsRecipients());
		this.mailersettings.setSmtpHost(BoUtil.getInstance().getCoreEmailSmtpHost());
		this.mailersettings.setUsername(BoUtil.getInstance().getCoreEmailSmtpUsername());
		this.mailersettings.setPassword(BoUtil.getInstance().getCoreEmailSmtpPassword());

		String recipients = "";
		for (int i = 0; i < BoUtil.getInstance().getCoreEmailExceptionsRecipients().length; i++) {
			recipients += BoUtil.getInstance().getCoreEmailExceptionsRecipients()[i] + ";";
		}

		logger.info("Mailer created with the following settings: ");
		logger.info(this.mailersettings.toString());

	}

	public static MailerWrapper getInstance() {
		return singleton;
	}

	/**
	 * Reports a throwable under the placeholder message "---"; it returns false for null input or
	 * when the Mailer throws MailerException.
	 */
	public synchronized boolean sendMail(Throwable t) {
		boolean ret = true;

		if (null == t) {
			return false; // nothing to report
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		fillStackTrace(t, pw);

		// The subject is stamped with the current time on the shared settings, which is why the
		// instance lock is held until the mail has been sent.
		this.mailersettings.setSubject("Exception Report - " + new Date().toString());

		try {
			Mailer mailer = new Mailer(this.mailersettings);
			mailer.sendMail(exceptionToReport("---", sw.toString()));
		} catch (MailerException mex) {
			logger.error("sendMail() - " + mex.getMessage());
			ret = false;
		}

		return ret;
	}

	/**
	 * Works like the throwable-only variant but puts the caller's message into the report's
	 * Message section.
	 */
	public synchronized boolean sendMail(String message, Throwable t) {
		boolean ret = true;

		if (null == t) {
			return false; // nothing to report
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		fillStackTrace(t, pw);

		this.mailersettings.setSubject("Exception Report - " + new Date().toString());

		try {
			Mailer mailer = new Mailer(this.mailersettings);
			mailer.sendMail(exceptionToReport(message, sw.toString()));
		} catch (MailerException mex) {
			logger.error("sendMail() - " + mex.getMessage());
			ret = false;
		}

		return ret;
	}

	/**
	 * Sends a report with no stack trace section; null or empty text returns false.
	 */
	public synchronized boolean sendMail(String message) {
		boolean ret = true;

		if (null == message || message.equals("")) {
			return false; // nothing to report
		}

		this.mailersettings.setSubject("Exception Report - " + new Date().toString());

		try {
			Mailer mailer = new Mailer(this.mailersettings);
			mailer.sendMail(messageToReport(message));
		} catch (MailerException mex) {
			logger.error("sendMail() - " + mex.getMessage());
			ret = false;
		}

		return ret;
	}

	/**
	 * Layout: a timestamp line, the two sync URL lines, a blank line, then "Message:" followed by
	 * msg, then "Stacktrace:" followed by the trace, with each section ending in a newline.
	 */
	private String exceptionToReport(String msg, String trace) {
		StringBuffer sb = new StringBuffer(512);
		String LF = "\n";

		sb.append("Error report created at: " + new Date().toString() + LF);
		sb.append("Sync URL:                " + this.serverSyncUrl + LF);
		sb.append("Sync URL SSL:            " + this.serverSslSyncUrl + LF);
		sb.append(LF);
		sb.append("Message: " + LF);
		sb.append(msg);
		sb.append(LF);
		sb.append("Stacktrace: " + LF);
		sb.append(trace);
		sb.append(LF);

		return sb.toString();
	}

	private String messageToReport(String msg) {
		StringBuffer sb = new StringBuffer(512);
		String LF = "\n";

		sb.append("Error report created at: " + new Date().toString() + LF);
		sb.append("Sync URL:                " + this.serverSyncUrl + LF);
		sb.append("Sync URL SSL:            " + this.serverSslSyncUrl + LF);
		sb.append(LF);
		sb.append("Message: " + LF);
		sb.append(msg);
		sb.append(LF);

		return sb.toString();
	}

	/**
	 * Walks the linked exceptions recursively: a ServletException follows getRootCause, an
	 * SQLException follows getNextException, and anything else follows getCause. A label is
	 * printed before each linked trace.
	 */
	private static void fillStackTrace(Throwable t, PrintWriter w) {
		if (t == null) {
			return;
		}
		t.printStackTrace(w);
		if (t instanceof ServletException) {
			Throwable cause = ((ServletException) t).getRootCause();
			if (cause != null) {
				w.println("Root cause: ");
				fillStackTrace(cause, w);
			}
		} else if (t instanceof SQLException) {
			Throwable cause = ((SQLException) t).getNextException();
			if (cause != null) {
				w.println("Next exception:");
				fillStackTrace(cause, w);
			}
		} else {
			Throwable cause = t.getCause();
			if (cause != null) {
				w.println("Cause: ");
				fillStackTrace(cause, w);
			}
		}
	}
}
