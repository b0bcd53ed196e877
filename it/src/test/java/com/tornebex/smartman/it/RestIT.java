/*
 * Integration tests for the REST API under /smartman/rs, run against a customer, an admin user,
 * two OS rows and three devices that the class setup inserts straight into the database. Setup
 * logs in once and keeps the token in static state, and the put, upload and multipart helpers send
 * that token with every request. Each test then drives the API through Program.send and checks
 * status codes, JSON bodies and, for certificates, the stored rows. Teardown deletes everything
 * tied to the customer, removing rows that point at devices or managed objects first.
 */
package com.tornebex.smartman.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The REST API under /rs: login and logout, iOS and Android profiles, user certificates and the
 * NAC lists, for the admin of a customer made by the test.
 */
public class RestIT
{
	private static final String RS = "/smartman/rs";
	/**
	 * Header that carries the session token from login on every authenticated request.
	 */
	private static final String SESSION = "X-SMCRS-Auth-Session";
	private static final String PASSWORD = "Rest-Secret-7";
	/**
	 * Appended to the customer, payload identifiers, property values and user name, so repeated
	 * runs against the same database never collide on unique identifiers.
	 */
	private static final long UNIQUE = System.nanoTime();
	private static final String CUSTOMER = "REST customer " + UNIQUE;
	/**
	 * Filled by makeCustomerAdminAndDevices and read by the tests and teardown; token is also read
	 * by put and multipart.
	 */
	private static long customerId;
	private static long allowed;
	private static long deniedByAdmin;
	private static long deniedByViolation;
	private static String token;

	@BeforeClass
	public static void makeCustomerAdminAndDevices() throws Exception
	{
		customerId = Program.update("insert into customer (externalid, name, insertdate) values (?, ?, now())", "rest-" + UNIQUE, CUSTOMER);
		// The role comes from the shared roles (customerid is null), and the password is stored as
		// the hash from WebserviceIT.pbkdf2, so login must send PASSWORD in plain form.
		Program.update("insert into mdm_user (customerid, loginname, password, roleid, insertdate) values (?, 'admin', ?, "
				+ "(select roleid from mdm_role where customerid is null and name = 'Administrator'), now())", customerId, WebserviceIT.pbkdf2(PASSWORD));
		long ios = Program.update("insert into os (customerid, name, platform, version, insertdate) values (?, 'iOS', 'iphone', '6.0', now())", customerId);
		long android = Program.update("insert into os (customerid, name, platform, version, insertdate) values (?, 'Android', 'android', '4.0', now())", customerId);
		// Three MAC key spellings and two MAC formats; the NAC test expects colon MACs as
		// uppercase hex without separators and the hyphenated one unchanged.
		allowed = device(android, "WiFi MAC", "aa:bb:cc:00:00:01", null);
		deniedByAdmin = device(ios, "WiFiMAC", "aa:bb:cc:00:00:02", "0");
		deniedByViolation = device(android, "Wi-Fi MAC address", "aa-bb-cc-00-00-03", "3");
		// Keeps only the authToken value, e.g. {"authToken":"abc","userName":"admin"} becomes abc;
		// with no match the whole body would be kept and every later request would get 401.
		token = login(PASSWORD).body().replaceAll(".*\"authToken\":\"([^\"]+)\".*", "$1");
	}

	@AfterClass
	public static void removeCustomer() throws Exception
	{
		// Rows found through device and rcsmanagedobject go first, because their subqueries return
		// nothing once those parent rows are deleted.
		for (String table : new String[] {"deviceproperty", "devicegrouprel"})
		{
			Program.update("delete from " + table + " where deviceid in (select deviceid from device where customerid = ?)", customerId);
		}
		for (String table : new String[] {"rcsmanagedobjectproperty", "file"})
		{
			Program.update("delete from " + table + " where rcsobjectid in (select rcsobjectid from rcsmanagedobject where customerid = ?)", customerId);
		}
		// The customer row is deleted last, after every table that references its id.
		for (String table : new String[] {"device", "rcsmanagedobject", "usercertificate", "os", "mdm_user", "customer"})
		{
			Program.update("delete from " + table + " where customerid = ?", customerId);
		}
	}

	@Test
	public void loginGivesATokenThatLogoutEnds() throws Exception
	{
		// A GET on /login needs no session and only reports that the service is running.
		assertTrue(Program.send(Program.request(RS + "/login")).body().startsWith("smc rs running "));
		assertEquals(401, login("wrong").statusCode());
		HttpResponse<String> login = login(PASSWORD);
		assertEquals(200, login.statusCode());
		assertTrue(login.body().contains("\"userName\":\"admin\"") && login.body().contains("\"IPHONE_PROFILE_CREATE\""));
		// A separate token, so the logout below does not end the shared token other tests depend
		// on.
		String ownToken = login.body().replaceAll(".*\"authToken\":\"([^\"]+)\".*", "$1");
		assertEquals(200, get("/nac/mac", ownToken).statusCode());
		// Both a missing header and an unknown token are refused.
		assertEquals(401, Program.send(Program.request(RS + "/nac/mac")).statusCode());
		assertEquals(401, get("/iosprofile", "made-up").statusCode());

		assertEquals(200, Program.send(Program.request(RS + "/logout").header(SESSION, ownToken).POST(HttpRequest.BodyPublishers.noBody())).statusCode());
		assertEquals(401, get("/nac/mac", ownToken).statusCode());
	}

	@Test
	public void iosProfilesAreUploadedListedReadDownloadedUpdatedAndDeleted() throws Exception
	{
		String plist = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict><key>PayloadIdentifier</key><string>com.example.rest" + UNIQUE
				+ "</string><key>PayloadType</key><string>Configuration</string><key>PayloadUUID</key><string>rest-" + UNIQUE
				+ "</string><key>PayloadVersion</key><integer>1</integer><key>PayloadContent</key><array/></dict></plist>";
		HttpResponse<String> created = upload("/iosprofile", plist, "{\"name\":\"VPN\",\"version\":\"1\",\"description\":\"vpn settings\","
				+ "\"properties\":[{\"propertyKey\":\"team\",\"propertyValue\":\"ios-" + UNIQUE + "\"}]}");
		assertEquals(200, created.statusCode());
		String id = field(created.body(), "rcsObjectId");
		// The same plist, and so the same PayloadIdentifier, cannot be uploaded twice.
		assertEquals(409, upload("/iosprofile", plist, "{\"name\":\"VPN 2\",\"version\":\"1\",\"description\":\"same identifier\"}").statusCode());

		assertTrue(get("/iosprofile", token).body().contains("{\"name\":\"VPN\",\"version\":\"1\",\"rcsObjectId\":" + id + ",\"editable\":true}"));
		// The filter on the "team" property must match exactly this profile, which UNIQUE
		// guarantees.
		assertEquals("[{\"name\":\"VPN\",\"version\":\"1\",\"rcsObjectId\":" + id + ",\"editable\":true}]", get("/iosprofile/team/ios-" + UNIQUE, token).body());
		assertEquals("vpn settings", field(get("/iosprofile/" + id, token).body(), "description"));
		assertEquals(plist, get("/iosprofile/" + id + "/file", token).body());

		// The form field "profile" holds partial JSON; only the description changes.
		assertEquals(204, put("/iosprofile/" + id, "profile=" + URLEncoder.encode("{\"description\":\"new vpn\"}", StandardCharsets.UTF_8)).statusCode());
		assertEquals("new vpn", field(get("/iosprofile/" + id, token).body(), "description"));
		String changed = plist.replace("com.example.rest", "com.example.changed");
		// Replacing only the file needs no profile part, so multipart gets null.
		assertEquals(204, Program.send(multipart("/iosprofile/" + id + "/file", changed, null, "PUT")).statusCode());
		assertEquals(changed, get("/iosprofile/" + id + "/file", token).body());

		assertEquals(204, Program.send(Program.request(RS + "/iosprofile/" + id).header(SESSION, token).DELETE()).statusCode());
		assertEquals(404, get("/iosprofile/" + id, token).statusCode());
	}

	@Test
	public void androidProfilesAreUploadedListedReadDownloadedUpdatedAndDeleted() throws Exception
	{
		String xml = "<profile uuid=\"rest-" + UNIQUE + "\" identifier=\"com.example.android" + UNIQUE + "\" name=\"Wifi\"><meta/></profile>";
		HttpResponse<String> created = upload("/androidprofile", xml, "{\"name\":\"Wifi\",\"version\":\"1\",\"description\":\"office wifi\","
				+ "\"properties\":[{\"propertyKey\":\"team\",\"propertyValue\":\"android-" + UNIQUE + "\"}]}");
		assertEquals(200, created.statusCode());
		String id = field(created.body(), "rcsObjectId");

		assertTrue(get("/androidprofile", token).body().contains("\"rcsObjectId\":" + id + ",\"editable\":true}"));
		assertEquals("[{\"name\":\"Wifi\",\"version\":\"1\",\"rcsObjectId\":" + id + ",\"editable\":true}]", get("/androidprofile/team/android-" + UNIQUE, token).body());
		assertEquals(xml, get("/androidprofile/" + id + "/file", token).body());
		// Only the version is sent, and reading it back must give "2".
		assertEquals(204, put("/androidprofile/" + id, "profile=" + URLEncoder.encode("{\"version\":\"2\"}", StandardCharsets.UTF_8)).statusCode());
		assertEquals("2", field(get("/androidprofile/" + id, token).body(), "version"));
		String changed = xml.replace("name=\"Wifi\"", "name=\"Wifi 2\"");
		assertEquals(204, Program.send(multipart("/androidprofile/" + id + "/file", changed, null, "PUT")).statusCode());
		assertEquals(changed, get("/androidprofile/" + id + "/file", token).body());

		assertEquals(204, Program.send(Program.request(RS + "/androidprofile/" + id).header(SESSION, token).DELETE()).statusCode());
		assertEquals(404, get("/androidprofile/" + id, token).statusCode());
	}

	@Test
	public void userCertificatesAreStoredEncryptedReadListedAndDeleted() throws Exception
	{
		String data = Base64.getEncoder().encodeToString(("certificate of alice " + UNIQUE).getBytes(StandardCharsets.UTF_8));
		String certificate = "{\"data\":\"" + data + "\",\"password\":\"p12-secret\",\"externalId\":\"ext-1\"}";
		// The certificate is sent for "Alice" with a Base64 payload and a password.
		assertEquals(200, put("/usercertificate/vpn/Alice", "certificate=" + URLEncoder.encode(certificate, StandardCharsets.UTF_8)).statusCode());
		List<String> stored = Program.query("select concat(data, ' ', password) from usercertificate where customerid = ?", customerId);
		assertEquals(1, stored.size());
		// Neither the Base64 payload nor the password may appear as plain text in the stored row.
		assertFalse(stored.get(0).contains(data) || stored.get(0).contains("p12-secret"));
		// The lowercase name updates the same record: the listings below show one certificate,
		// named alice, with ext-2.
		assertEquals(200, put("/usercertificate/vpn/alice", "certificate=" + URLEncoder.encode(certificate.replace("ext-1", "ext-2"), StandardCharsets.UTF_8)).statusCode());

		HttpResponse<String> read = get("/usercertificate/vpn/alice", token);
		assertEquals("alice", field(read.body(), "userName"));
		assertEquals("ext-2", field(read.body(), "externalId"));
		assertEquals("[{\"userName\":\"alice\",\"systemId\":\"vpn\",\"externalId\":\"ext-2\"}]", get("/usercertificate/vpn", token).body());
		assertEquals("[{\"userName\":\"alice\",\"systemId\":\"vpn\",\"externalId\":\"ext-2\"}]", get("/usercertificate", token).body());

		assertEquals(204, Program.send(Program.request(RS + "/usercertificate/vpn/alice").header(SESSION, token).DELETE()).statusCode());
		assertEquals(404, get("/usercertificate/vpn/alice", token).statusCode());
	}

	@Test
	public void nacListsTheMacsOfAllowedAndDeniedDevicesAndTheDeniedUsers() throws Exception
	{
		// Part 0 is everything before the denied key, so it ends with the comma after the allowed
		// array.
		String[] macs = get("/nac/mac", token).body().split("\"denied\":");
		assertEquals("{\"allowed\":[{\"deviceId\":" + allowed + ",\"mac\":\"AABBCC000001\",\"deniedReason\":null}],", macs[0]);
		assertTrue(macs[1].contains("{\"deviceId\":" + deniedByAdmin + ",\"mac\":\"AABBCC000002\",\"deniedReason\":\"denied by admin\"}"));
		assertTrue(macs[1].contains("{\"deviceId\":" + deniedByViolation + ",\"mac\":\"aa-bb-cc-00-00-03\",\"deniedReason\":\"denied due to a compliance violation\"}"));

		String users = get("/nac/denieduser", token).body();
		// The allowed device has no sAMAccountName property, so the one user lists only the two
		// denied devices.
		assertTrue(users.startsWith("[{\"userIdentifier\":\"user-" + UNIQUE + "\",\"deniedDevices\":[") && users.endsWith("]}]"));
		assertTrue(users.contains("{\"deviceId\":" + deniedByAdmin + ",\"deniedReason\":\"denied by admin\"}"));
		assertTrue(users.contains("{\"deviceId\":" + deniedByViolation + ",\"deniedReason\":\"denied due to a compliance violation\"}"));
		// A list name other than mac or denieduser gives 400.
		assertEquals(400, get("/nac/other", token).statusCode());
	}

	@Test
	public void nacListsAreJsonInUtf8() throws Exception
	{
		for (String path : new String[] {"/nac/mac", "/nac/denieduser"})
		{
			// orElse(null) makes a missing header fail the assertion instead of throwing.
			assertEquals("application/json; charset=UTF-8", get(path, token).headers().firstValue("Content-Type").orElse(null));
		}
	}

	private static long device(long os, String macKey, String mac, String networkAccess) throws Exception
	{
		// The name joins the MAC key and UNIQUE, so each device name differs within and across
		// runs.
		long id = Program.update("insert into device (customerid, name, description, osid, managed, compliant, insertdate) values (?, ?, 'a phone', ?, 1, 1, now())",
				customerId, macKey + " " + UNIQUE, os);
		Program.update("insert into deviceproperty (deviceid, propertykey, value, type, insertdate) values (?, ?, ?, 'device', now())", id, macKey, mac);
		// With null the device gets only its MAC property; otherwise one insert adds both server
		// properties, with parameters in row order id, networkAccess, id, user.
		if (networkAccess != null)
		{
			Program.update("insert into deviceproperty (deviceid, propertykey, value, type, insertdate) values (?, 'Network access allowed', ?, 'server', now()),"
					+ " (?, 'sAMAccountName', ?, 'server', now())", id, networkAccess, id, "user-" + UNIQUE);
		}
		return id;
	}

	private static HttpResponse<String> login(String password) throws Exception
	{
		// The customer name has spaces and is encoded; the user name is a fixed plain value.
		String form = "customer=" + URLEncoder.encode(CUSTOMER, StandardCharsets.UTF_8) + "&user=admin&password=" + password;
		return Program.send(Program.request(RS + "/login").header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form)));
	}

	private static HttpResponse<String> get(String path, String session) throws Exception
	{
		// The session is passed in, so tests can send a logged-out or made-up token.
		return Program.send(Program.request(RS + path).header(SESSION, session));
	}

	private static HttpResponse<String> put(String path, String body) throws Exception
	{
		return Program.send(Program.request(RS + path).header(SESSION, token).PUT(HttpRequest.BodyPublishers.ofString(body)));
	}

	private static HttpResponse<String> upload(String path, String content, String profile) throws Exception
	{
		return Program.send(multipart(path, content, profile, "POST"));
	}

	/** A multipart form with the file part "content" and, if given, the JSON part "profile". */
	private static HttpRequest.Builder multipart(String path, String content, String profile, String method)
	{
		String boundary = "----rest" + UNIQUE;
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The file part is always first and is named "content" with a filename, so the server
		// treats it as an upload.
		body.writeBytes(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"content\"; filename=\"profile\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n" + content + "\r\n").getBytes(StandardCharsets.UTF_8));
		if (profile != null)
		{
			body.writeBytes(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"profile\"\r\n\r\n" + profile + "\r\n").getBytes(StandardCharsets.UTF_8));
		}
		// The closing delimiter has two trailing dashes; without it the form would be incomplete.
		body.writeBytes(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return Program.request(RS + path).header(SESSION, token).header("Content-Type", "multipart/form-data; boundary=" + boundary)
				.method(method, HttpRequest.BodyPublishers.ofByteArray(body.toByteArray()));
	}

	/** The value of the first JSON field of that name (a string or a number). */
	private static String field(String json, String name)
	{
		// Takes characters up to the first quote, comma or brace, e.g. "rcsObjectId":42, gives 42
		// and "description":"new vpn" gives new vpn; a value with a comma would be cut short.
		Matcher matcher = Pattern.compile("\"" + name + "\":\"?([^\",}]*)").matcher(json);
		// Fails with the field name and body when the field is absent, rather than failing in
		// group(1).
		assertTrue(name + " in " + json, matcher.find());
		return matcher.group(1);
	}
}
