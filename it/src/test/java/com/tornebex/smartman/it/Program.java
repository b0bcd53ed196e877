/*
 * Gives the integration tests access to the running program from outside. The JDBC helpers update
 * and query open a fresh connection through db() on each call. send and request build HTTP calls
 * against URL and send them through one shared client. The file helpers read the application log
 * and the record files under STAND_INS, and touch the deployment to start the application again.
 * The locations come from system properties with defaults, and the static block sets JVM-wide
 * connection and mail properties when the class is first initialized, which happens before any
 * helper can run.
 */
package com.tornebex.smartman.it;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** The running program that the tests talk to: its address, its database, its files. */
public final class Program
{
	/**
	 * Read once during class initialization, so setting the system property later has no effect.
	 */
	public static final String URL = System.getProperty("smartman.url", "http://localhost:8080");
	public static final String DB = System.getProperty("smartman.db", "smartman");
	/**
	 * The relative default is resolved against the working directory of the test JVM.
	 */
	public static final Path WORK = Paths.get(System.getProperty("smartman.work", "../server/work"));
	public static final Path WILDFLY = WORK.resolve("wildfly-26.1.3.Final");
	public static final Path STAND_INS = Paths.get("/var/lib/smartman/standins");
	/**
	 * One client shared by every request. send uses it synchronously.
	 */
	public static final HttpClient HTTP = HttpClient.newHttpClient();

	// program classes run in a test JVM use the program's database through Hibernate's own connections
	static
	{
		// These are JVM-wide system properties set during class initialization, so they are in
		// place only once Program has been touched. The URL reuses DB, so it names the same
		// database as db().
		System.setProperty("hibernate.connection.provider_class", "org.hibernate.connection.DriverManagerConnectionProvider");
		System.setProperty("hibernate.connection.driver_class", "org.mariadb.jdbc.Driver");
		System.setProperty("hibernate.connection.url", "jdbc:mariadb://localhost:3306/" + DB);
		System.setProperty("hibernate.connection.username", "smartman");
		System.setProperty("hibernate.connection.password", "smartman");
		System.setProperty("mail.smtp.port", "18025");
	}

	private Program()
	{
	}

	/**
	 * Opens a new connection on every call. The caller owns it and must close it, as update and
	 * query do with try-with-resources.
	 */
	public static Connection db() throws SQLException
	{
		return DriverManager.getConnection("jdbc:mariadb://localhost:3306/" + DB, "smartman", "smartman");
	}

	/** Runs an insert, update or delete with parameters; returns the generated key or the count. */
	public static long update(String sql, Object... params) throws SQLException
	{
		// Asking for generated keys on every statement lets one helper serve both inserts with an
		// auto key and updates or deletes, which produce none.
		try (Connection c = db(); PreparedStatement s = c.prepareStatement(sql, PreparedStatement.RETURN_GENERATED_KEYS))
		{
			for (int i = 0; i < params.length; i++)
			{
				// JDBC parameters are 1-based, so params[0] fills the first '?'. The number of
				// params must match the placeholders.
				s.setObject(i + 1, params[i]);
			}
			int count = s.executeUpdate();
			try (ResultSet keys = s.getGeneratedKeys())
			{
				// When a key was generated, the first key is returned instead of the count. An
				// insert of one row yields its new id, while an update of three rows yields 3. A
				// multi-row insert returns only its first key.
				return keys.next() ? keys.getLong(1) : count;
			}
		}
	}

	/** The first column of each row of a query with parameters. */
	public static List<String> query(String sql, Object... params) throws SQLException
	{
		try (Connection c = db(); PreparedStatement s = c.prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
			{
				s.setObject(i + 1, params[i]);
			}
			List<String> result = new ArrayList<>();
			try (ResultSet r = s.executeQuery())
			{
				while (r.next())
				{
					// Each value is read as text whatever its column type, so a number comes back
					// as a string such as "42", and SQL NULL becomes null in the list.
					result.add(r.getString(1));
				}
			}
			// The list is empty when no row matches, so callers that take get(0) fail with an
			// exception on a missing row.
			return result;
		}
	}

	public static HttpResponse<String> send(HttpRequest.Builder request) throws IOException, InterruptedException
	{
		// Blocks until the whole body has been read as a string.
		return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	public static HttpRequest.Builder request(String path)
	{
		// path is appended as it is, so it has to start with '/'. URI.create throws
		// IllegalArgumentException on a malformed result.
		return HttpRequest.newBuilder(URI.create(URL + path));
	}

	/** What the application logged (ear/src/main/application/META-INF/log4j.xml). */
	public static String applicationLog() throws IOException
	{
		// ISO-8859-1 maps every byte to a character, so any content of the log can be read without
		// a decoding error.
		return Files.readString(WILDFLY.resolve("standalone/log/smartman.log"), StandardCharsets.ISO_8859_1);
	}

	/** The request bodies a stand-in recorded, oldest first. */
	public static List<String> recorded(String standIn) throws IOException
	{
		List<String> bodies = new ArrayList<>();
		// Each record is the file <standIn>.log under STAND_INS. A missing file gives an empty
		// list, not an error.
		Path record = STAND_INS.resolve(standIn + ".log");
		if (Files.exists(record))
		{
			for (String line : Files.readAllLines(record))
			{
				// A line is split on spaces. The first two fields are kept as they are and the
				// third is Base64-decoded as UTF-8. A line with only two fields gets an empty body
				// after a trailing space, fields past the third are dropped, and a line with fewer
				// than two fields throws ArrayIndexOutOfBoundsException.
				String[] parts = line.split(" ");
				bodies.add(parts[0] + " " + parts[1] + " "
						+ (parts.length > 2 ? new String(Base64.getDecoder().decode(parts[2]), StandardCharsets.UTF_8) : ""));
			}
		}
		return bodies;
	}

	/** Deploys the application again (its start runs again) and waits until it is up. */
	public static void redeploy() throws Exception
	{
		Path deployments = WILDFLY.resolve("standalone/deployments");
		Path deployed = deployments.resolve("smartman.ear.deployed");
		// The marker's time before the touch is the baseline. Reading it throws if the marker does
		// not exist, so redeploy needs an application that is already deployed.
		long before = Files.getLastModifiedTime(deployed).toMillis();
		// A newer modification time on the archive makes the deployment scanner deploy it again.
		Files.setLastModifiedTime(deployments.resolve("smartman.ear"), java.nio.file.attribute.FileTime.fromMillis(System.currentTimeMillis()));
		// Polls once a second for up to 180 tries, which is about three minutes.
		for (int i = 0; i < 180; i++)
		{
			Thread.sleep(1000);
			// A .failed marker ends the wait at once, with the marker's content as the message.
			if (Files.exists(deployments.resolve("smartman.ear.failed")))
			{
				throw new IllegalStateException(Files.readString(deployments.resolve("smartman.ear.failed")));
			}
			// Success requires a .deployed marker newer than the baseline, so the marker left by
			// the previous deployment does not count.
			if (Files.exists(deployed) && Files.getLastModifiedTime(deployed).toMillis() > before)
			{
				return;
			}
		}
		throw new IllegalStateException("not deployed again in time");
	}
}
