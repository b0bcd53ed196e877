/*
 * Drives the ActiveSync proxy path over HTTP using devices created once for the whole class. Setup
 * makes one customer and three devices keyed by their ActiveSync ID property: one allowed, one
 * denied, and one allowed whose id is the uppercase hex of an ASCII string. The unknown id is
 * never stored. Allowed traffic is checked against the proxy's answer and the "exchange"
 * recording. Denied and unknown traffic must get 403 and never show up there. The access-log test
 * polls the configured log file until the last device appears. All fields are static because the
 * class fixture sets them once for every test.
 */
package com.tornebex.smartman.it;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Exchange ActiveSync proxy as a phone's mail client uses it: requests of allowed devices reach
 * the Exchange stand-in and its answer comes back; denied and unknown devices get the configured
 * denied answer; every decision is written to the access log.
 */
public class EasProxyIT
{
	private static final String PROXY = "/smartman/Microsoft-Server-ActiveSync";

	private static long customer;
	private static String allowed;
	private static String denied;
	private static String unknown;
	/** The device id of a request with a Base64-encoded query, as the proxy reads it (hex digits). */
	private static String encoded;

	@BeforeClass
	public static void makeDevices() throws Exception
	{
		// A single nanoTime value makes all ids of this run unique, so rows from earlier runs
		// cannot match.
		long unique = System.nanoTime();
		allowed = "ALLOWED" + unique;
		denied = "DENIED" + unique;
		unknown = "UNKNOWN" + unique;
		// Uppercase hex of the ASCII bytes: "Phone" alone becomes "50686F6E65", and the digits of
		// unique follow as 3x pairs.
		encoded = java.util.HexFormat.of().withUpperCase().formatHex(("Phone" + unique).getBytes(StandardCharsets.US_ASCII));
		customer = Program.update("insert into customer (externalid, name, insertdate) values (?, ?, now())", "EAS " + unique, "EAS " + unique);
		device(allowed, "1");
		device(denied, "0");
		device(encoded, "1");
	}

	@AfterClass
	public static void removeDevices() throws Exception
	{
		// Properties are deleted through a join on this customer's devices before the devices
		// themselves.
		Program.update("delete p from deviceproperty p join device d on d.deviceid = p.deviceid where d.customerid = ?", customer);
		Program.update("delete from device where customerid = ?", customer);
		Program.update("delete from customer where customerid = ?", customer);
	}

	@Test
	public void requestsOfAnAllowedDeviceAreForwardedToExchange() throws Exception
	{
		// OPTIONS must report both the server version header and a protocol list that includes
		// 14.1.
		HttpResponse<String> options = Program.send(Program.request(PROXY + "?User=alice&DeviceId=" + allowed + "&DeviceType=iPhone")
				.method("OPTIONS", HttpRequest.BodyPublishers.noBody()));
		assertEquals(200, options.statusCode());
		assertEquals("14.3", options.headers().firstValue("MS-Server-ActiveSync").orElse(null));
		assertTrue(options.headers().firstValue("MS-ASProtocolVersions").orElse("").contains("14.1"));

		// The last byte is nanoTime masked to 0..127, so the body, and with it the recorded
		// request line checked below, belongs to this run.
		byte[] wbxml = { 3, 1, 106, 0, 0, 0x1c, 0x45, 0x46, 1, 1, (byte) (System.nanoTime() & 0x7f) };
		// A byte-array handler lets the echoed body be compared byte for byte with what was sent.
		HttpResponse<byte[]> sync = Program.HTTP.send(Program.request(PROXY + "?Cmd=Sync&User=alice&DeviceId=" + allowed + "&DeviceType=iPhone")
				.header("Content-Type", "application/vnd.ms-sync.wbxml").header("MS-ASProtocolVersion", "14.1")
				.POST(HttpRequest.BodyPublishers.ofByteArray(wbxml)).build(), HttpResponse.BodyHandlers.ofByteArray());
		assertEquals(200, sync.statusCode());
		assertEquals("application/vnd.ms-sync.wbxml", sync.headers().firstValue("Content-Type").orElse(null));
		assertEquals("14.3", sync.headers().firstValue("MS-Server-ActiveSync").orElse(null));
		assertArrayEquals(wbxml, sync.body());
		// Every byte of wbxml is below 128, so the UTF-8 decoding maps each byte to one character
		// and matches the recording exactly; the recorded path has no /smartman prefix.
		assertTrue(Program.recorded("exchange").contains("POST /Microsoft-Server-ActiveSync?Cmd=Sync&User=alice&DeviceId=" + allowed
				+ "&DeviceType=iPhone " + new String(wbxml, StandardCharsets.UTF_8)));

		// the Base64-encoded query of newer clients: the device id is read from its bytes as hex digits
		HttpResponse<String> ping = Program.send(Program.request(PROXY + "?" + encodedQuery(encoded))
				.header("Content-Type", "application/vnd.ms-sync.wbxml").POST(HttpRequest.BodyPublishers.ofString("ping")));
		assertEquals(200, ping.statusCode());
		assertEquals("ping", ping.body());
	}

	@Test
	public void deniedAndUnknownDevicesGetTheDeniedAnswerAndNeverReachExchange() throws Exception
	{
		// Each id is tried with both a POST and an OPTIONS request; neither may reach the
		// "exchange" recording.
		for (String deviceId : new String[] { denied, unknown })
		{
			String query = "?Cmd=FolderSync&User=bob&DeviceId=" + deviceId + "&DeviceType=Android";
			HttpResponse<String> post = Program.send(Program.request(PROXY + query).header("Content-Type", "application/vnd.ms-sync.wbxml")
					.POST(HttpRequest.BodyPublishers.ofString("folders")));
			assertEquals(403, post.statusCode());
			HttpResponse<String> options = Program.send(Program.request(PROXY + query).method("OPTIONS", HttpRequest.BodyPublishers.noBody()));
			assertEquals(403, options.statusCode());
			assertFalse(Program.recorded("exchange").stream().anyMatch(request -> request.contains(deviceId)));
		}
	}

	@Test
	public void aGetWithoutDeviceIdShowsTheRunningPage() throws Exception
	{
		// A plain GET with no query gets status 500 and the running page; the regex escapes the
		// brackets, and ".+" accepts any text inside them.
		HttpResponse<String> page = Program.send(Program.request(PROXY));
		assertEquals(500, page.statusCode());
		assertTrue(page.body(), page.body().matches("<html><head><title>Exchange ActiveSync Proxy</title></head><body>"
				+ "Exchange ActiveSync Proxy \\[.+\\] running\\.</body></html>"));
	}

	@Test
	public void theAccessLogRecordsTheRequests() throws Exception
	{
		for (String deviceId : new String[] { allowed, denied, unknown })
		{
			Program.send(Program.request(PROXY + "?Cmd=Ping&User=carol&DeviceId=" + deviceId + "&DeviceType=iPhone")
					.header("Content-Type", "application/vnd.ms-sync.wbxml").POST(HttpRequest.BodyPublishers.ofString("ping")));
		}
		// the log is written once a minute (config.eas.accesLogCommitInterval)
		Path log = Paths.get(Program.query("select value from mdm_system where paramkey = 'config.eas.accessLogPath'").get(0));
		String entries = "";
		// Polls once a second for up to 75 seconds, longer than the one-minute commit interval,
		// and stops early once unknown, the last id sent, appears.
		for (int i = 0; i < 75 && !entries.contains(unknown); i++)
		{
			Thread.sleep(1000);
			// A log file that does not exist yet counts as empty, so polling goes on.
			entries = Files.exists(log) ? Files.readString(log) : "";
		}
		// "[^>]*" cannot cross a '>', so the deviceId and its accessPermission must be in the same
		// entry.
		assertTrue(entries, entries.matches("(?s).*deviceId=\"" + allowed + "\"[^>]*accessPermission=\"TrafficAllowed\".*"));
		assertTrue(entries, entries.matches("(?s).*deviceId=\"" + denied + "\"[^>]*accessPermission=\"TrafficDenied\".*"));
		assertTrue(entries, entries.matches("(?s).*deviceId=\"" + unknown + "\"[^>]*accessPermission=\"UnknownActiveSyncId\".*"));
	}

	private static void device(String activeSyncId, String trafficAllowed) throws Exception
	{
		// A device has no os; only its two server-type properties matter to the proxy.
		long device = Program.update("insert into device (customerid, name, insertdate) values (?, ?, now())", customer, "EAS " + activeSyncId);
		Program.update("insert into deviceproperty (deviceid, propertykey, value, type, insertdate) values (?, 'ActiveSync ID', ?, 'server', now())",
				device, activeSyncId);
		Program.update("insert into deviceproperty (deviceid, propertykey, value, type, insertdate) values (?, 'ActiveSync traffic allowed', ?, 'server', now())",
				device, trafficAllowed);
	}

	/** A Base64-encoded ActiveSync query (Ping): version, command, locale, device id, policy key, device type. */
	private static String encodedQuery(String hexDeviceId)
	{
		// Turns the hex id back into its raw bytes, so a device created from encoded is addressed
		// by the same bytes.
		byte[] id = java.util.HexFormat.of().parseHex(hexDeviceId);
		ByteArrayOutputStream query = new ByteArrayOutputStream();
		// The id length is written as a single byte, so ids longer than 255 bytes would wrap.
		query.writeBytes(new byte[] { (byte) 141, 18, 9, 4, (byte) id.length });
		query.writeBytes(id);
		query.writeBytes(new byte[] { 0, 6 });
		query.writeBytes("iPhone".getBytes(StandardCharsets.US_ASCII));
		// The result has no '=' padding, so it can be placed straight into the query string.
		return Base64.getEncoder().withoutPadding().encodeToString(query.toByteArray());
	}
}
