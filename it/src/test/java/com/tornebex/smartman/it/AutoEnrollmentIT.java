/*
 * Exercises the auto-enrollment endpoint over HTTP against the live database and application log.
 * Before each test a fresh customer gets two device groups, one enabled at a random URL suffix and
 * one disabled at a suffix built from it, plus a device template on the shared catch-all os row;
 * after each test every row keyed by that customer is deleted, dependent rows first. Signed
 * requests go through post, which wraps a plist of PRODUCT, SERIAL and UDID in signed data; raw
 * bodies go through send. Refusal tests check both the status code and that the device tables are
 * left as they were.
 */
package com.tornebex.smartman.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * An iOS device enrolling through a device group's auto-enrollment URL ("/autoenrollment/<customerId>/<url suffix>")
 * with a signed plist (UDID, SERIAL, PRODUCT).
 */
public class AutoEnrollmentIT
{
	private long customer;
	private long os;
	/**
	 * JUnit 4 builds a new instance for each test method, so each test gets its own random suffix
	 * for the enabled group.
	 */
	private String url = UUID.randomUUID().toString();
	/**
	 * The nanoTime suffix keeps the UDID apart from rows left by other runs, so the property
	 * lookups in the tests match only this test's devices.
	 */
	private String udid = "udid-" + System.nanoTime();

	@Before
	public void customerWithAnAutoEnrollmentGroupAndAnIPhoneTemplate() throws Exception
	{
		customer = Program.update("insert into customer (name, insertdate) values (?, now())", "autoenrollment-" + System.nanoTime());
		Program.update("insert into devicegroup (customerid, name, autoenrollmentenabled, autoenrollmenturl, insertdate) values (?, 'enabled', 1, ?, now())", customer, url);
		// The disabled group's suffix is the enabled one with its first character set to 'd',
		// giving a second suffix of the same shape that the tests can rebuild from url.
		Program.update("insert into devicegroup (customerid, name, autoenrollmentenabled, autoenrollmenturl, insertdate) values (?, 'disabled', 0, ?, now())", customer, "d" + url.substring(1));
		// the public catch-all iOS os of the start rows
		os = Long.parseLong(Program.query("select osid from os where customerid is null and platform = 'iphone' and version = '---'").get(0));
		Program.update("insert into devicetemplate (customerid, name, osid, insertdate) values (?, 'iPhone', ?, now())", customer, os);
	}

	@After
	public void cleanUp() throws Exception
	{
		// Properties are removed through the customer's device ids before the devices go, because
		// once the devices are deleted this subquery would find nothing.
		Program.update("delete from deviceproperty where deviceid in (select deviceid from device where customerid = ?)", customer);
		Program.update("delete from device where customerid = ?", customer);
		Program.update("delete from devicetemplate where customerid = ?", customer);
		Program.update("delete from devicegroup where customerid = ?", customer);
		// The catch-all os row has a null customerid, so this delete never removes it.
		Program.update("delete from os where customerid = ?", customer);
		Program.update("delete from customer where customerid = ?", customer);
	}

	@Test
	public void getAnswersThatTheServletRuns() throws Exception
	{
		HttpResponse<String> response = Program.send(Program.request("/autoenrollment/"));
		assertEquals(200, response.statusCode());
		assertTrue(response.body(), response.body().startsWith("AutoEnrollmentServlet running"));
	}

	@Test
	public void theNewDeviceOfAnEnabledGroupIsRefusedByTheLicenceCheck() throws Exception
	{
		// Only the log text appended during this request is examined: the length taken here is the
		// start offset for the substring below.
		int logBefore = Program.applicationLog().length();
		assertEquals(500, post(url, "SN" + udid).statusCode());
		String log = Program.applicationLog().substring(logBefore);
		// the licence check (DeviceUtils.checkIfLicenseAllowsSavingDevice) finds no valid licence state
		assertTrue(log, log.contains("could not create new device") && log.contains("could not save device due to an unknown error"));
		// An empty result shows that the refused enrollment stored no UDID property.
		assertEquals(List.of(), Program.query("select deviceid from deviceproperty where propertykey = 'UDID' and value = ?", udid));
	}

	@Test
	public void unknownAndDisabledUrlsBrokenRequestsAndAnotherSerialOfAKnownUdidAreRefused() throws Exception
	{
		assertEquals(403, post(UUID.randomUUID().toString(), "SN" + udid).statusCode());
		assertEquals(403, post("d" + url.substring(1), "SN" + udid).statusCode());
		// A truncated plist is answered with 400, as is a complete plist that is sent without the
		// signed-data wrapper.
		assertEquals(400, send(url, "<plist><dict><key>UDID</key>".getBytes(StandardCharsets.UTF_8)).statusCode());
		assertEquals(400, send(url, IosMdmIT.plist("<key>UDID</key><string>" + udid + "</string>").getBytes(StandardCharsets.UTF_8)).statusCode());

		// This device already owns the UDID with serial SN-KNOWN, so a request with the same UDID
		// and SN-OTHER must get 403 and leave it as the customer's only device.
		long known = Program.update("insert into device (customerid, name, osid, insertdate) values (?, 'known', ?, now())", customer, os);
		Program.update("insert into deviceproperty (deviceid, propertykey, value, type) values (?, 'UDID', ?, 'device'), (?, 'SerialNumber', 'SN-KNOWN', 'device')", known, udid, known);
		assertEquals(403, post(url, "SN-OTHER").statusCode());
		assertEquals(List.of(String.valueOf(known)), Program.query("select deviceid from device where customerid = ?", customer));
	}

	@Test
	public void aKnownUdidWithOneOtherSerialAmongItsDevicesIsRefusedWithoutDeletingAny() throws Exception
	{
		long matching = Program.update("insert into device (customerid, name, osid, insertdate) values (?, 'matching', ?, now())", customer, os);
		long other = Program.update("insert into device (customerid, name, osid, insertdate) values (?, 'other', ?, now())", customer, os);
		// Two devices share the UDID with different serials; even a request matching one serial
		// gets 403, and both rows must survive.
		Program.update("insert into deviceproperty (deviceid, propertykey, value, type) values (?, 'UDID', ?, 'device'), (?, 'SerialNumber', 'SN-KNOWN', 'device'),"
				+ " (?, 'UDID', ?, 'device'), (?, 'SerialNumber', 'SN-OTHER', 'device')", matching, udid, matching, other, udid, other);
		assertEquals(403, post(url, "SN-KNOWN").statusCode());
		assertEquals(List.of(matching + "", other + ""), Program.query("select deviceid from device where customerid = ? order by deviceid", customer));
	}

	private HttpResponse<String> post(String suffix, String serial) throws Exception
	{
		// Each call creates a new 2048-bit RSA key pair, so the signing certificate differs on
		// every request.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		byte[] plist = IosMdmIT.plist("<key>PRODUCT</key><string>iPhone6,1</string><key>SERIAL</key><string>" + serial + "</string><key>UDID</key><string>"
				+ udid + "</string>").getBytes(StandardCharsets.UTF_8);
		return send(suffix, IosMdmIT.Der.signedData(plist, true, IosMdmIT.Der.certificate("Apple iPhone Device", keys), keys));
	}

	private HttpResponse<String> send(String suffix, byte[] body) throws Exception
	{
		// Builds "/autoenrollment/<customer>/<suffix>"; for customer 42 and suffix "abc" the path
		// is "/autoenrollment/42/abc".
		return Program.send(Program.request("/autoenrollment/" + customer + "/" + suffix).POST(HttpRequest.BodyPublishers.ofByteArray(body)));
	}
}
