/*
 * Records authorization requests for phone numbers as rows in a database table over JDBC. The
 * constructor registers the named driver class and opens a first connection, so a bad driver or an
 * unreachable database fails at construction with AuthorizerException. getConnection keeps one
 * shared connection and reopens it with bounded retries, and authorizeRequest uses that connection
 * for each insert.
 */
package com.tornebex.smartcontrol.db.extern;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Authorizer {

	final private static String TABLE_AUTH = "authorization";

	/**
	 * Counts total connection attempts per getConnection call, and the interval below is in
	 * milliseconds because it goes to Thread.sleep.
	 */
	private final static int DB_CONNECT_RETRIES = 3;
	private final static int DB_CONNECT_RETRY_INTERVAL = 300;

	private Connection session = null;
	private String url;
	private String driver;
	private String user;
	private String password;

	public Authorizer(String driver, String url, String user, String password)
			throws AuthorizerException {
		this.driver = driver;
		this.url = url;
		this.user = user;
		this.password = password;
		this.initConnection();
	}

	private void initConnection() throws AuthorizerException {
		try {
			// get an instance
			DriverManager.registerDriver((Driver) Class.forName(this.driver)
					.newInstance());
		} catch (Exception e) {
			throw new AuthorizerException("could not register database driver",
					e);
		}
		// Test connection
		try {
			this.getConnection();
		} catch (SQLException e) {
			throw new AuthorizerException("could not connect to database", e);
		}
	}

	private Connection getConnection() throws SQLException {
		// Example with 3 attempts: the first two failures leave retryCnt at 2 and then 1, with a
		// 300 ms sleep after each. The third failure drops it to 0 and rethrows the SQLException,
		// so at most 600 ms is spent waiting.
		int retryCnt = Authorizer.DB_CONNECT_RETRIES;
		boolean ok = false;
		while (!ok) {
			try {
				// A session is replaced when missing, closed or no longer valid.
				if (this.session == null || this.session.isClosed()
						|| !this.session.isValid(0)) {
					this.session = DriverManager.getConnection(this.url,
							this.user, this.password);
				}
				ok = true; // never reached if exception is thrown
			} catch (SQLException e) {
				if (--retryCnt < 1)
					throw e; // re-throw exception
				// wait before re-connection try
				try {
					Thread.sleep(Authorizer.DB_CONNECT_RETRY_INTERVAL);
				} catch (InterruptedException e1) {
					// nothing to do here.
				}
			}
		}
		return this.session;
	}

	public void authorizeRequest(String phonenumber) throws AuthorizerException {
		PreparedStatement stmt = null;
		try {
			// Adds one row stamped with the database's now() and a tan of 0, and binds the phone
			// number as a parameter instead of pasting it into the SQL.
			stmt = this
					.getConnection()
					.prepareStatement(
							"INSERT INTO " + Authorizer.TABLE_AUTH
									+ " (phonenumber,insertdate,tan)"
									+ " VALUES (?,now(),0)");
			stmt.setString(1, phonenumber);
			stmt.executeUpdate();
		} catch (SQLException e) {
			throw new AuthorizerException(
					"could not insert authorization for phonenumber \""
							+ phonenumber + "\"", e);
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				throw new AuthorizerException(
						"could not close PreparedStatement", e);
			}
		}
	}
}
