package com.tornebex.smartman.exception;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.exception.ApplePushNotificationServiceException;
import com.tornebex.smartman.tools.MailerWrapper;

import org.hibernate.StaleObjectStateException;
import org.hibernate.exception.GenericJDBCException;
import org.hibernate.exception.JDBCConnectionException;

/**
 * Base class for all smartman exceptions. Contains default functionality for exception 
 * mail which can be overridden or enhanced in subclasses.
 * 
 */
public class SmException extends Exception {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Read once in the static block, so a later change to the setting takes effect only after the
	 * class is reloaded.
	 */
	private static boolean exceptionMailsEnabled;
	private static ExceptionMailFilter blacklist;
	/**
	 * Zero at start, so the first JDBC error is always mailed. Shared by all instances and threads
	 * with no locking.
	 */
	private static long lastJdbcConnectivityExceptionSent;
	
	/**
	 * Milliseconds between 2 exception mails when a JDBC error occurs.
	 */
	private static final int JDBC_EXCEPTION_INTERVAL = 60 * 1000 * 5;
	
	/**
	 * Same zero-start rule as the JDBC timestamp, but also written by the message-only path.
	 */
	private static long lastAPNSException;
	
	/**
	 * Milliseconds between 2 exception mails when an APNS error occurs.
	 */
	private static final int APNS_EXCEPTION_INTERVAL = 60 * 1000 * 5;
	
	static {
		// Runs the first time any SmException is created, so BoUtil must be usable by then.
		exceptionMailsEnabled = BoUtil.getInstance().getCoreEmailExceptionsEnabled();
		blacklist = new ExceptionMailFilter();
	}
	
	/**
	 * Sends no mail, unlike the other constructors.
	 */
	public SmException () {
	}
	
	public SmException(String message) {
		super (message);
		
		// Called from the constructor, so a subclass override runs before the subclass's own
		// fields are set.
		if (shallBeSentViaMail())
			emailReport (message);
	}
	
	public SmException(String message, Throwable cause) {
		super (message, cause);
		
		if (shallBeSentViaMail())
			emailReport (message, cause);
	}

	public SmException(Throwable cause) {
		super (cause);
		
		if (shallBeSentViaMail())
			emailReport (cause);
	}
	
	/**
	 * Should succeeding classes send email automatically on creation?
	 * 
	 * @return
	 * 		true if the constructors notify the core team via mail or false. Default implementation returns true
	 */
	protected boolean shallBeSentViaMail () {
		return true;
	}
	
	/**
	 * Filters run in order: global switch, stale-object check, throttling, then blacklist. A
	 * throttled error does not update its timestamp.
	 */
	private void emailReport (Throwable cause) {
		if (exceptionMailsEnabled == false)
			return;
		
		//check if hibernate StaleObjectStateException occurred
		if (containsStaleObjectException (cause))
			return;
		
		if (isDatabaseConnectivityError(cause)) {
			// At most one mail per 5 minutes (300000 ms). With a last send at 1000 ms, an error at
			// 301000 ms is still suppressed and one at 301001 ms is sent.
			if (System.currentTimeMillis() - lastJdbcConnectivityExceptionSent <= JDBC_EXCEPTION_INTERVAL)
				return;
			
			lastJdbcConnectivityExceptionSent = System.currentTimeMillis();
		} else if (isAPNSException(cause)){
			if (System.currentTimeMillis() - lastAPNSException <= APNS_EXCEPTION_INTERVAL)
				return;
			
			lastAPNSException = System.currentTimeMillis();
		}

		// Only the outer cause's message is blacklisted, not nested ones. A database error that
		// passes the throttle can still be dropped here after the timestamp has been updated.
		if (blacklist.matches (cause.getMessage()) == false) 
			MailerWrapper.getInstance().sendMail(cause);
	}
	
	/**
	 * Same rules as the cause-only overload, but the blacklist checks the cause's message, not the
	 * given message.
	 */
	private void emailReport (String message, Throwable cause) {
		if(exceptionMailsEnabled == false)
			return;
		
		//check if hibernate StaleObjectStateException occurred
		if (containsStaleObjectException (cause))
			return;
		
		if (isDatabaseConnectivityError(cause)) {
			if (System.currentTimeMillis() - lastJdbcConnectivityExceptionSent <= JDBC_EXCEPTION_INTERVAL)
				return;
			
			lastJdbcConnectivityExceptionSent = System.currentTimeMillis();
		} else if (isAPNSException(cause)){
			if (System.currentTimeMillis() - lastAPNSException <= APNS_EXCEPTION_INTERVAL)
				return;
			
			lastAPNSException = System.currentTimeMillis();
		}

		if (blacklist.matches (cause.getMessage()) == false) 
			MailerWrapper.getInstance().sendMail(message, cause);
	}
	
	/**
	 * The message may be null. APNS is spotted only by message text, and there is no
	 * stale-object or JDBC check.
	 */
	private void emailReport (String message) {
		if (exceptionMailsEnabled == false)
			return;
		
		if (message != null && message.contains("could not connect to apple push server")){
			if (System.currentTimeMillis() - lastAPNSException <= APNS_EXCEPTION_INTERVAL)
				return;
		
			lastAPNSException = System.currentTimeMillis();
		}

		if (blacklist.matches (message) == false) 
			MailerWrapper.getInstance().sendMail(message);
	}
	
	/**
	 * Checks recursively that the specified throwable does not contain a hibernate StaleObjectStateException.
	 * If it does true is returned.
	 * 
	 * @param t
	 * 		exception to check
	 * @return
	 * 		true if nested hibernate StaleObjectStateException occurred
	 */
	private boolean containsStaleObjectException (Throwable t) {
		
		// Walks the whole cause chain, so a stale-object failure wrapped at any depth mutes the
		// mail.
		if (t instanceof StaleObjectStateException)
			return true;
		
		Throwable inner = t.getCause();
		
		if (inner == null)
			return false;
		
		return containsStaleObjectException (inner);
	}
	
	private boolean isDatabaseConnectivityError (Throwable t) {
		// The outer throwable is checked first, then every nested cause in turn.
		if (t instanceof JDBCConnectionException || t instanceof GenericJDBCException)
			return true;
		
		Throwable cause = t.getCause();
		
		while (cause != null) {
			// The SQL Server class is matched by name, so the driver does not have to be on the
			// compile classpath.
			if (cause instanceof JDBCConnectionException || cause instanceof GenericJDBCException)
				return true;
			else if (cause.getClass().getName().equals("com.microsoft.sqlserver.jdbc.SQLServerException")) {
				//The transaction log for database 'SMARTMAN_TEST' is full. To find out why space in the log cannot be reused, see the log_reuse_wait_desc column in sys.databases
				if (cause.getMessage().contains("The transaction log for database"))
					return true;
			}
			
			cause = cause.getCause();
		}
		
		return false;
	}
	
	private boolean isAPNSException (Throwable t) {
		// Decided by the exception's own class, not the cause, so every APNS exception counts no
		// matter what its cause is.
		if (this.getClass().equals(ApplePushNotificationServiceException.class))
			return true;
		
		if (t instanceof ApplePushNotificationServiceException)
			return true;
		
		// Only the outer throwable is checked by type; nested causes count only through the
		// message text.
		if (t.getMessage() != null && t.getMessage().contains("could not connect to apple push server"))
			return true;
		
		Throwable cause = t.getCause();
		
		while (cause != null) {
			if (cause.getMessage() != null && cause.getMessage().contains("could not connect to apple push server"))
				return true;
			
			cause = cause.getCause ();
		}
		
		return false;
	}
}
