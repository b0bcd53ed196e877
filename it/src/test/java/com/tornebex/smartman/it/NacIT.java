/*
 * Calls the network access control endpoints over HTTP with Basic credentials. The class sets up
 * two customers whose nac.type values are "checkpoint" and "cisco_ise". Each customer has a
 * username and a PBKDF2-hashed password under its own property prefix, plus one Android 4.4 os
 * row. Devices are inserted as managed and compliant, each keyed by a "Wi-Fi MAC address" property
 * and carrying a "Network access allowed" value. The ISE customer also has a redirect URL and one
 * device in a group with agent and push properties, so the lock and wipe actions can succeed. get
 * and post add the Authorization header, and most ISE assertions strip whitespace from the XML
 * first. Cleanup deletes per customer, transitions first.
 */
package com.tornebex.smartman.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The network access controllers' endpoints: Check Point's device API and Cisco ISE's MDM API
 * (server info, device attributes, batch query, actions), each with Basic credentials of a
 * customer's NAC settings.
 */
public class NacIT
{
	/**
	 * Only the hash of this password is stored (see customer); the requests send it in clear
	 * inside the Basic header.
	 */
	private static final String PASSWORD = "nac-secret";
	private static final String ISE = "/smartman/ciscoise";

	private static long checkPointCustomer;
	private static long iseCustomer;
	private static String checkPointUser;
	private static String iseUser;
	private static String allowedMac;
	private static String deniedMac;
	private static String iseMac;
	private static String iseDeniedMac;
	private static long iseDevice;

	@BeforeClass
	public static void makeCustomersAndDevices() throws Exception
	{
		// One nanoTime value feeds both user names and all four MAC addresses, keeping this run's
		// rows apart from others.
		long unique = System.nanoTime();
		checkPointUser = "checkpoint-" + unique;
		iseUser = "ise-" + unique;
		checkPointCustomer = customer("NAC Check Point " + unique, "checkpoint", "nac.checkpoint.", checkPointUser);
		iseCustomer = customer("NAC Cisco ISE " + unique, "cisco_ise", "nac.ciscoise.", iseUser);
		// The redirect URL ends in unique, and /mdminfo must report it.
		Program.update("insert into customerproperty (customerid, propertykey, value, insertdate) values (?, 'nac.ciscoise.redirectUrl', ?, now())",
				iseCustomer, "https://enroll.example.com/" + unique);
		allowedMac = mac(unique, 1);
		deniedMac = mac(unique, 2);
		iseMac = mac(unique, 3);
		iseDeniedMac = mac(unique, 4);
		device(checkPointCustomer, allowedMac, "1");
		device(checkPointCustomer, deniedMac, "0");
		iseDevice = device(iseCustomer, iseMac, "1");
		// A network-access value other than "1" or "0"; the compliance tests expect this device
		// among the non-compliant ones even though its row is inserted as compliant.
		device(iseCustomer, iseDeniedMac, "3");
		// an Android agent that can be locked and wiped through its push registration
		long group = Program.update("insert into devicegroup (customerid, name, insertdate) values (?, 'NAC group', now())", iseCustomer);
		Program.update("insert into devicegrouprel (deviceid, devicegroupid) values (?, ?)", iseDevice, group);
		// Each key/value pair becomes a server-type property of the ISE device.
		for (String[] property : new String[][] { { "MDM Agent", "1" }, { "Device admin active", "1" },
				{ "C2DM Registration ID", "registration-" + unique }, { "C2DM Registration Status", "REGISTERED" } })
		{
			property(iseDevice, property[0], property[1]);
		}
	}

	@AfterClass
	public static void removeCustomersAndDevices() throws Exception
	{
		for (long customer : new long[] { checkPointCustomer, iseCustomer })
		{
			// The ISE action test creates transitions for the device, so they are removed before
			// the device rows.
			Program.update("delete from transition where customerid = ?", customer);
			Program.update("delete p from deviceproperty p join device d on d.deviceid = p.deviceid where d.customerid = ?", customer);
			Program.update("delete from device where customerid = ?", customer);
			Program.update("delete from devicegroup where customerid = ?", customer);
			Program.update("delete from os where customerid = ?", customer);
			Program.update("delete from customerproperty where customerid = ?", customer);
			Program.update("delete from customer where customerid = ?", customer);
		}
	}

	@Test
	public void checkPointGetsTheDeviceAndItsComplianceByMacAddress() throws Exception
	{
		HttpResponse<String> found = get("/smartman/checkpoint/device/macaddress/" + allowedMac, checkPointUser, PASSWORD);
		assertEquals(200, found.statusCode());
		assertTrue(found.headers().firstValue("Content-Type").orElse("").startsWith("application/json"));
		// The exact JSON includes osVersion "Android 4.4", matching the single os row inserted for
		// the customer.
		assertEquals("{\"apiVersion\":\"1\",\"deviceList\":[{\"macAddress\":\"" + allowedMac + "\",\"managedStatus\":true,"
				+ "\"compliance\":{\"compliant\":true,\"networkAccessAllowed\":true,\"failureReason\":null,\"remediation\":null},"
				+ "\"osVersion\":\"Android 4.4\"}]}", found.body());
		assertTrue(get("/smartman/checkpoint/device/macaddress/" + deniedMac, checkPointUser, PASSWORD).body()
				.contains("\"networkAccessAllowed\":false"));

		// A MAC that matches no device still gets 200, with an empty deviceList rather than an
		// error.
		HttpResponse<String> unknown = get("/smartman/checkpoint/device/macaddress/0000" + allowedMac, checkPointUser, PASSWORD);
		assertEquals(200, unknown.statusCode());
		assertEquals("{\"apiVersion\":\"1\",\"deviceList\":[]}", unknown.body());

		// Only lookup by macaddress is accepted; the imei criterion gets 400.
		assertEquals(400, get("/smartman/checkpoint/device/imei/" + allowedMac, checkPointUser, PASSWORD).statusCode());
	}

	@Test
	public void wrongCredentialsAreRefused() throws Exception
	{
		String path = "/smartman/checkpoint/device/macaddress/" + allowedMac;
		// A wrong password, an unknown user and a missing header each get 401.
		assertEquals(401, get(path, checkPointUser, "wrong").statusCode());
		assertEquals(401, get(path, "nobody-" + System.nanoTime(), PASSWORD).statusCode());
		assertEquals(401, Program.send(Program.request(path)).statusCode());
		// the ISE endpoints know only customers whose NAC type is Cisco ISE
		assertEquals(401, get(ISE + "/mdminfo", checkPointUser, PASSWORD).statusCode());
		// Credentials of the ISE customer with a wrong password are refused on both the GET and
		// the POST endpoints.
		assertEquals(401, get(ISE + "/devices/0/macaddress/" + iseMac + "/all", iseUser, "wrong").statusCode());
		assertEquals(401, post(ISE + "/action/pin_lock", iseUser, "wrong", identifiers(iseMac)).statusCode());
	}

	@Test
	public void iseGetsTheServerInformation() throws Exception
	{
		HttpResponse<String> info = get(ISE + "/mdminfo", iseUser, PASSWORD);
		assertEquals(200, info.statusCode());
		assertEquals("text/xml; charset=UTF-8", info.headers().firstValue("Content-Type").orElse(null));
		String body = info.body();
		assertTrue(body, body.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ise_api>"));
		assertTrue(body, body.contains("<name>mdminfo</name>"));
		assertTrue(body, body.contains("<api_path>" + ISE + "</api_path>"));
		assertTrue(body, body.contains("<redirect_url>https://enroll.example.com/"));
		// The reported batch limit is 500 entries.
		assertTrue(body, body.contains("<query_max_size>500</query_max_size>"));
	}

	@Test
	public void iseGetsDeviceAttributesByMacAddressComplianceAndUserName() throws Exception
	{
		// The "0" in the path is the page number that comes back as paging_info.
		String byMac = get(ISE + "/devices/0/macaddress/" + iseMac + "/all", iseUser, PASSWORD).body();
		assertTrue(byMac, byMac.contains("<paging_info>0</paging_info>"));
		assertTrue(byMac, byMac.contains("<macaddress>" + iseMac + "</macaddress>"));
		assertTrue(byMac, byMac.contains("<register_status>true</register_status>"));
		assertTrue(byMac, byMac.replaceAll("\\s", "").contains("<compliance><status>true</status></compliance>"));
		assertTrue(byMac, byMac.contains("<os_version>Android 4.4</os_version>"));

		// "register_status+model" asks for just those attributes, so os_version must be missing.
		String filtered = get(ISE + "/devices/0/macaddress/" + iseMac + "/register_status+model", iseUser, PASSWORD).body();
		assertTrue(filtered, filtered.contains("<register_status>true</register_status>"));
		assertFalse(filtered, filtered.contains("<os_version>"));

		// An unknown MAC is still listed, with register_status false as its only attribute.
		String unknown = get(ISE + "/devices/0/macaddress/00" + iseMac + "/all", iseUser, PASSWORD).body();
		assertTrue(unknown, unknown.replaceAll("\\s", "").contains(
				"<device><macaddress>00" + iseMac + "</macaddress><attributes><register_status>false</register_status></attributes></device>"));

		// Filtering by compliance splits the customer's devices: the compliant list must not
		// contain the denied MAC, and the non-compliant list must not contain the allowed one.
		String compliant = get(ISE + "/devices/0/compliance/true/all", iseUser, PASSWORD).body();
		assertTrue(compliant, compliant.contains(iseMac));
		assertFalse(compliant, compliant.contains(iseDeniedMac));
		String notCompliant = get(ISE + "/devices/0/compliance/false/all", iseUser, PASSWORD).body();
		assertTrue(notCompliant, notCompliant.contains(iseDeniedMac));
		assertFalse(notCompliant, notCompliant.contains(iseMac));

		// the user name criterion is not supported: refused rather than answered with all devices
		assertEquals(400, get(ISE + "/devices/0/username/someone/all", iseUser, PASSWORD).statusCode());
		// A request with no criterion or value is rejected too.
		assertEquals(400, get(ISE + "/devices/0", iseUser, PASSWORD).statusCode());
	}

	@Test
	public void iseGetsTheDiskEncryptionOfAnEncryptedAndroidDevice() throws Exception
	{
		// The property stays on the shared device after this test until the class cleanup runs.
		property(iseDevice, "Device admin encryption status", "Active");
		String encrypted = get(ISE + "/devices/0/macaddress/" + iseMac + "/disk_encryption_on", iseUser, PASSWORD).body();
		assertTrue(encrypted, encrypted.contains("<disk_encryption_on>true</disk_encryption_on>"));
	}

	@Test
	public void iseQueriesABatchOfMacAddresses() throws Exception
	{
		// The batch holds a compliant MAC, a non-compliant MAC and an unknown one, which must come
		// back with register_status false.
		String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ise_api><name>attributes</name><api_version>1</api_version>"
				+ "<value>" + iseMac + "</value><value>" + iseDeniedMac + "</value><value>00" + iseMac + "</value></ise_api>";
		HttpResponse<String> batch = post(ISE + "/batchdevices/0/macaddress/compliance", iseUser, PASSWORD, body);
		assertEquals(200, batch.statusCode());
		String devices = batch.body().replaceAll("\\s", "");
		assertTrue(devices, devices.contains("<macaddress>" + iseMac + "</macaddress><attributes><compliance><status>true</status>"));
		assertTrue(devices, devices.contains("<macaddress>" + iseDeniedMac + "</macaddress><attributes><compliance><status>false</status>"));
		assertTrue(devices, devices.contains("<macaddress>00" + iseMac + "</macaddress><attributes><register_status>false</register_status>"));

		// A truncated XML body gets 400, and so does any page other than 0.
		assertEquals(400, post(ISE + "/batchdevices/0/macaddress/all", iseUser, PASSWORD, "<ise_api><value>").statusCode());
		assertEquals(400, post(ISE + "/batchdevices/1/macaddress/all", iseUser, PASSWORD, body).statusCode());
	}

	@Test
	public void isePinLockAndWipeCreateTheDeviceTransitions() throws Exception
	{
		// Lock is requested for a registered MAC and an unknown one; each gets its own result, and
		// the unknown one reports devicenotregistered.
		HttpResponse<String> lock = post(ISE + "/action/pin_lock", iseUser, PASSWORD, identifiers(iseMac, "00" + iseMac));
		assertEquals(200, lock.statusCode());
		String locked = lock.body().replaceAll("\\s", "");
		assertTrue(locked, locked.contains("<name>action</name>"));
		assertTrue(locked, locked.contains("<device><macaddress>" + iseMac + "</macaddress><result><action_status>true</action_status></result></device>"));
		assertTrue(locked, locked.contains("<device><macaddress>00" + iseMac + "</macaddress><result><action_status>false</action_status>"
				+ "<failure_reason>devicenotregistered</failure_reason></result></device>"));
		// Exactly one lock transition exists, created by the ISE action for the registered device.
		assertEquals(1, transitions("%Lock%"));

		String wiped = post(ISE + "/action/full_wipe", iseUser, PASSWORD, identifiers(iseMac)).body().replaceAll("\\s", "");
		assertTrue(wiped, wiped.contains("<macaddress>" + iseMac + "</macaddress><result><action_status>true</action_status>"));
		assertEquals(1, transitions("%Wipe%"));
		// Besides creating a wipe transition, the wipe marks the device with the "Device Wiped"
		// property set to "1".
		assertEquals("1", Program.query("select value from deviceproperty where deviceid = ? and propertykey = 'Device Wiped'", iseDevice).get(0));

		// When the only identifier is unknown, the answer is 404; an identifier given by username
		// instead of MAC gets 400.
		assertEquals(404, post(ISE + "/action/pin_lock", iseUser, PASSWORD, identifiers("00" + iseMac)).statusCode());
		assertEquals(400, post(ISE + "/action/pin_lock", iseUser, PASSWORD, "<ise_api><identifier><username>u</username></identifier></ise_api>")
				.statusCode());
	}

	/**
	 * Inserts a customer with its NAC type, its credentials and one os row, and returns the
	 * customer id. With prefix "nac.ciscoise." the credential keys become "nac.ciscoise.username"
	 * and "nac.ciscoise.password".
	 */
	private static long customer(String name, String nacType, String prefix, String user) throws Exception
	{
		long customer = Program.update("insert into customer (externalid, name, insertdate) values (?, ?, now())", name, name);
		String[][] properties = { { "nac.type", nacType }, { prefix + "username", user }, { prefix + "password", hash(PASSWORD) } };
		for (String[] property : properties)
		{
			Program.update("insert into customerproperty (customerid, propertykey, value, insertdate) values (?, ?, ?, now())",
					customer, property[0], property[1]);
		}
		Program.update("insert into os (customerid, name, platform, version, insertdate) values (?, 'Android 4.4', 'android', '4.4', now())",
				customer);
		return customer;
	}

	private static long device(long customer, String mac, String networkAccess) throws Exception
	{
		// The insert-select takes the osid of the customer's own os row; customer() inserts
		// exactly one, so one device row results.
		long device = Program.update("insert into device (customerid, name, osid, managed, compliant, insertdate) "
				+ "select ?, ?, osid, 1, 1, now() from os where customerid = ?", customer, "NAC " + mac, customer);
		property(device, "Wi-Fi MAC address", mac);
		property(device, "Network access allowed", networkAccess);
		return device;
	}

	private static void property(long device, String key, String value) throws Exception
	{
		Program.update("insert into deviceproperty (deviceid, propertykey, value, type, insertdate) values (?, ?, ?, 'server', now())",
				device, key, value);
	}

	/** A MAC address of 12 hex digits without separators, as the controllers send it. */
	private static String mac(long unique, int n)
	{
		// Multiplying by 16 puts n in the last hex digit, so the four MACs of one run differ
		// there. The value is then masked to 48 bits and zero-padded to 12 uppercase hex digits;
		// for unique 1 and n 3 the result is 19, formatted as "000000000013".
		return String.format("%012X", (unique * 16 + n) & 0xFFFFFFFFFFFFL);
	}

	/** A PBKDF2 (HmacSHA256) hash in the stored form "salt:iterations:key", hex digits. */
	private static String hash(String password) throws Exception
	{
		// A 32-byte random salt, 1000 iterations and a 256-bit key give "64 hex digits:1000:64 hex
		// digits"; the literal "1000" must match the iteration count passed to PBEKeySpec.
		byte[] salt = new byte[32];
		new java.security.SecureRandom().nextBytes(salt);
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
				.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 1000, 256)).getEncoded();
		HexFormat hex = HexFormat.of().withUpperCase();
		return hex.formatHex(salt) + ":1000:" + hex.formatHex(key);
	}

	private static String identifiers(String... macs)
	{
		StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ise_api><name>action</name><api_version>1</api_version>");
		for (String mac : macs)
		{
			// identifiers("AB") appends "<identifier><macaddress>AB</macaddress></identifier>" and
			// then closes the body with "</ise_api>".
			body.append("<identifier><macaddress>").append(mac).append("</macaddress></identifier>");
		}
		return body.append("</ise_api>").toString();
	}

	private static long transitions(String packageName) throws Exception
	{
		// Counts the transitions of the ISE device created by the ISE actions. The LIKE pattern
		// matches any package name that contains the given word, for example "%Lock%".
		return Long.parseLong(Program.query("select count(*) from transition where deviceid = ? and createdby = 'Cisco ISE' and packagename like ?",
				iseDevice, packageName).get(0));
	}

	private static String basic(String user, String password)
	{
		// Encodes "user:password" as UTF-8 Base64; for user "u" and password "p" the header is
		// "Basic dTpw".
		return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
	}

	private static HttpResponse<String> get(String path, String user, String password) throws Exception
	{
		return Program.send(Program.request(path).header("Authorization", basic(user, password)));
	}

	private static HttpResponse<String> post(String path, String user, String password, String body) throws Exception
	{
		// Action and batch bodies are sent as text/xml with the same Basic header as get.
		return Program.send(Program.request(path).header("Authorization", basic(user, password)).header("Content-Type", "text/xml")
				.POST(HttpRequest.BodyPublishers.ofString(body)));
	}
}
