/*
 * Integration tests that drive the iOS MDM check-in and server endpoints the way an iPhone would.
 * Each test gets its own customer, OS and device group rows. Each test then builds one or more
 * Device objects, each with a database row, a freshly generated RSA key and a self-signed
 * certificate whose SHA-1 fingerprint is stored as a device property. Requests are plist bodies
 * that Device.put wraps with the device's UDID and Device.send signs with a detached CMS signature
 * in the Mdm-Signature header. Assertions read back HTTP status codes and bodies, device
 * properties, command results and transition history through Program's SQL helpers.
 */
package com.tornebex.smartman.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tornebex.smartman.data.bo.iosmobileconfig.MobileConfig;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.net.CookieManager;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * An enrolled iPhone talking to the iOS MDM check-in and server endpoints: its requests are plists
 * signed (Mdm-Signature, detached CMS) with a client certificate whose CN is
 * "<customerId>_<deviceId>" and whose SHA-1 fingerprint is stored on the device.
 */
public class IosMdmIT
{
	private static final String CHECKIN = "/smartman/iosmdm/checkin";
	private static final String SERVER = "/smartman/iosmdm/server";

	/**
	 * Keys of the rows inserted in customer(), which a new JUnit instance holds for each test;
	 * Device and queue attach their rows to them.
	 */
	private long customer;
	private long os;
	private long group;

	@Before
	public void customer() throws Exception
	{
		// Program.update's return value is used as the key of the inserted row; the nanoTime
		// suffix keeps customer names apart across runs.
		customer = Program.update("insert into customer (name, insertdate) values (?, now())", "iosmdm-" + System.nanoTime());
		os = Program.update("insert into os (customerid, name, platform, version, insertdate) values (?, 'iOS 7', 'iphone', '7.0', now())", customer);
		group = Program.update("insert into devicegroup (customerid, name, insertdate) values (?, 'iPhones', now())", customer);
	}

	@After
	public void cleanUp() throws Exception
	{
		// Deletes run from dependent rows up to the customer row: commands before their managed
		// object, properties before their device, and the customer last.
		Program.update("delete from iosmdmcommand where foreignid in (select rcsobjectid from rcsmanagedobject where customerid = ?)", customer);
		Program.update("delete from rcsmanagedobject where customerid = ?", customer);
		Program.update("delete from transition where customerid = ?", customer);
		Program.update("delete from transitionhistory where customerid = ?", customer);
		Program.update("delete from deviceproperty where deviceid in (select deviceid from device where customerid = ?)", customer);
		Program.update("delete from device where customerid = ?", customer);
		Program.update("delete from devicegroup where customerid = ?", customer);
		Program.update("delete from os where customerid = ?", customer);
		Program.update("delete from customer where customerid = ?", customer);
	}

	@Test
	public void checkInStoresPushTokenAndMagicAndCheckOutMarksTheDevice() throws Exception
	{
		// Not enrolled: the device has no UDID, push token or magic yet, so the check-in messages
		// below are what create them.
		Device iphone = new Device(false);
		assertEquals(200, iphone.put(CHECKIN, "<key>MessageType</key><string>Authenticate</string><key>Topic</key><string>com.apple.mgmt.test</string>", true).statusCode());
		byte[] token = HexFormat.of().parseHex("0a1b2c3d4e5f60718293a4b5c6d7e8f90a1b2c3d4e5f60718293a4b5c6d7e8f9");
		assertEquals(200, iphone.put(CHECKIN, "<key>MessageType</key><string>TokenUpdate</string><key>Topic</key><string>com.apple.mgmt.test</string>"
				+ "<key>Token</key><data>" + Base64.getEncoder().encodeToString(token) + "</data><key>PushMagic</key><string>magic-" + iphone.udid + "</string>", true).statusCode());
		assertEquals(HexFormat.of().withUpperCase().formatHex(token), iphone.property("Apple push server token"));
		assertEquals("magic-" + iphone.udid, iphone.property("iOS MDM Magic Value"));
		assertEquals(iphone.udid, iphone.property("UDID"));

		assertEquals(200, iphone.put(CHECKIN, "<key>MessageType</key><string>CheckOut</string><key>Topic</key><string>com.apple.mgmt.test</string>", true).statusCode());
		assertEquals("1", iphone.property("iOS MDM checked out"));
	}

	@Test
	public void tokenUpdateSignedWithAnotherCertificateLeavesTheUdidUnset() throws Exception
	{
		Device iphone = new Device(false);
		// Replaces the stored fingerprint with 40 hex digits that differ from the digest of the
		// device's certificate, so the signature no longer matches the device.
		Program.update("update deviceproperty set value = ? where deviceid = ? and propertykey = 'Client X.509 certificate SHA-1 fingerprint'", "00".repeat(20), iphone.id);
		assertEquals(401, iphone.put(CHECKIN, "<key>MessageType</key><string>TokenUpdate</string><key>Topic</key><string>com.apple.mgmt.test</string>"
				+ "<key>Token</key><data>AAEC</data><key>PushMagic</key><string>magic</string>", true).statusCode());
		// The refused TokenUpdate must leave nothing behind: no UDID row is written.
		assertEquals(null, iphone.property("UDID"));
	}

	@Test
	public void checkInOfADeviceWithARedirectRuleIsRedirectedToItsTarget() throws Exception
	{
		Device redirected = new Device(false);
		Device other = new Device(false);
		// The rule matches on serial number, so only the device whose Authenticate carries "SN" +
		// its UDID is redirected.
		long rule = Program.update("insert into redirectrule (serialnumber, target) values (?, 'https://mdm.example.com/checkin')", "SN" + redirected.udid);
		try
		{
			// the rules are read when the first request after the start makes the session handler cache
			Program.redeploy();
			HttpResponse<String> answer = redirected.put(CHECKIN, "<key>MessageType</key><string>Authenticate</string><key>SerialNumber</key><string>SN" + redirected.udid + "</string>", true);
			assertEquals(302, answer.statusCode());
			assertEquals("https://mdm.example.com/checkin", answer.headers().firstValue("Location").orElse(null));
			// The same request shape with a different serial number is answered normally, which
			// shows the redirect depends on the rule and not on the message.
			assertEquals(200, other.put(CHECKIN, "<key>MessageType</key><string>Authenticate</string><key>SerialNumber</key><string>SN" + other.udid + "</string>", true).statusCode());
		}
		finally
		{
			// Removes the rule even when an assertion fails, so it cannot redirect devices in
			// later tests.
			Program.update("delete from redirectrule where redirectruleid = ?", rule);
		}
	}

	@Test
	public void idleGetsTheQueuedCommandAndItsAcknowledgedResultLandsOnTheDevice() throws Exception
	{
		// Enrolled, so the server already knows its UDID and can hand it queued commands.
		Device iphone = new Device(true);
		String command = iphone.queue("DeviceInformation", "<key>Queries</key><array><string>DeviceName</string><string>SerialNumber</string></array>").get(0);

		HttpResponse<String> idle = iphone.put(SERVER, "<key>Status</key><string>Idle</string>", true);
		assertEquals(200, idle.statusCode());
		// The Idle answer must carry both the command's UUID and its RequestType; the body is
		// passed as the message so a failure shows what the server sent.
		assertTrue(idle.body(), idle.body().contains("<string>" + command + "</string>") && idle.body().contains("<string>DeviceInformation</string>"));

		HttpResponse<String> next = iphone.put(SERVER, "<key>Status</key><string>Acknowledged</string><key>CommandUUID</key><string>" + command + "</string>"
				+ "<key>QueryResponses</key><dict><key>DeviceName</key><string>Test iPhone</string><key>SerialNumber</key><string>SN" + iphone.udid + "</string></dict>", true);
		assertEquals(200, next.statusCode());
		// One row per command UUID is expected, so the list holds exactly the stored result.
		assertEquals(List.of("Acknowledged"), Program.query("select result from iosmdmcommand where commanduuid = ?", command));

		// the device puts off the follow-up query: the session ends, the device is saved, the transition is done
		Matcher followUp = Pattern.compile("<key>CommandUUID</key>\\s*<string>([^<]+)</string>").matcher(next.body());
		assertTrue(next.body(), followUp.find());
		// An empty body answers NotNow, ending the exchange; the property and transition checks
		// that follow rely on the session having ended.
		assertEquals("", iphone.put(SERVER, "<key>Status</key><string>NotNow</string><key>CommandUUID</key><string>" + followUp.group(1) + "</string>", true).body());
		assertEquals("Test iPhone", iphone.property("DeviceName"));
		// The serial number reported in QueryResponses is "SN" + UDID, so the expected ID is
		// "Appl" followed by that serial.
		assertEquals("ApplSN" + iphone.udid, iphone.property("ActiveSync ID"));
		assertTrue(iphone.transitionStates().contains("8 0"));
	}

	@Test
	public void errorAndNotNowAreRecordedOnTheCommandsAndTheTransition() throws Exception
	{
		Device iphone = new Device(true);
		// Two commands with no extra Command entries; queue returns their UUIDs in queue order,
		// DeviceLock first.
		List<String> commands = iphone.queue("DeviceLock", "", "ClearPasscode", "");

		assertTrue(iphone.put(SERVER, "<key>Status</key><string>Idle</string>", true).body().contains(commands.get(0)));
		HttpResponse<String> next = iphone.put(SERVER, "<key>Status</key><string>Error</string><key>CommandUUID</key><string>" + commands.get(0) + "</string>"
				+ "<key>ErrorChain</key><array><dict><key>ErrorCode</key><integer>12021</integer><key>ErrorDomain</key><string>MCMDMErrorDomain</string>"
				+ "<key>USEnglishDescription</key><string>Not allowed</string></dict></array>", true);
		// The stored result and error chain are joined with a space, so the expected string is
		// "Error" followed by code, domain and description from the ErrorChain.
		assertEquals(List.of("Error [12021] [MCMDMErrorDomain] Not allowed"),
				Program.query("select concat(result, ' ', errorchain) from iosmdmcommand where commanduuid = ?", commands.get(0)));
		assertTrue(iphone.transitionStates().contains("-2 -45"));

		// After the error the server moves on and its answer carries the second queued command.
		assertTrue(next.body().contains(commands.get(1)));
		assertEquals("", iphone.put(SERVER, "<key>Status</key><string>NotNow</string><key>CommandUUID</key><string>" + commands.get(1) + "</string>", true).body());
		assertEquals(List.of("NotNow"), Program.query("select result from iosmdmcommand where commanduuid = ?", commands.get(1)));
		assertTrue(iphone.transitionStates().contains("6 -46"));
	}

	@Test
	public void unknownDevicesForeignSignaturesAndBrokenPlistsAreRefused() throws Exception
	{
		Device iphone = new Device(true);
		Device stranger = new Device(true);
		// Renames the stranger's stored UDID so the UDID it sends matches no device.
		Program.update("update deviceproperty set value = ? where deviceid = ? and propertykey = 'UDID'", "gone-" + stranger.udid, stranger.id);
		assertEquals(401, stranger.put(SERVER, "<key>Status</key><string>Idle</string>", true).statusCode());

		// The stranger now claims the iphone's UDID but still signs with its own certificate, so
		// the signature does not belong to the claimed device.
		stranger.udid = iphone.udid;
		assertEquals(401, stranger.put(SERVER, "<key>Status</key><string>Idle</string>", true).statusCode());
		// Unsigned, from the right device: refused with 400 rather than 401.
		assertEquals(400, iphone.put(SERVER, "<key>Status</key><string>Idle</string>", false).statusCode());
		// A truncated plist, correctly signed over its own bytes, is refused as malformed.
		assertEquals(400, iphone.send(SERVER, "<plist><dict><key>UDID</key>".getBytes(StandardCharsets.UTF_8), true).statusCode());
		// A proper request still succeeds, so the refusals above left the iphone usable.
		assertEquals(200, iphone.put(SERVER, "<key>Status</key><string>Idle</string>", true).statusCode());
	}

	/** A profile that is written out again, as before its transfer to a device, keeps an SCEP subject value with a comma. */
	@Test
	public void aRewrittenProfileKeepsAnScepSubjectValueWithAComma() throws Exception
	{
		String profile = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict><key>PayloadType</key><string>Configuration</string>"
				+ "<key>PayloadIdentifier</key><string>p</string><key>PayloadUUID</key><string>P1</string><key>PayloadVersion</key><integer>1</integer>"
				+ "<key>PayloadContent</key><array><dict><key>PayloadType</key><string>com.apple.security.scep</string><key>PayloadIdentifier</key><string>p.scep"
				+ "</string><key>PayloadUUID</key><string>P2</string><key>PayloadVersion</key><integer>1</integer><key>PayloadContent</key><dict><key>URL</key>"
				+ "<string>https://ca.localhost/scep</string><key>Subject</key><array><array><array><string>O</string><string>Acme, Inc.</string></array></array>"
				+ "<array><array><string>CN</string><string>dev</string></array></array></array></dict></dict></array></dict></plist>";
		// Parses the profile, writes it again and removes whitespace between tags so the checks
		// below do not depend on indentation.
		String written = MobileConfig.fromPlist(profile.getBytes(StandardCharsets.UTF_8)).toPlist().replaceAll(">\\s+<", "><");
		// The organisation value must come back as one string including its comma, not split into
		// separate entries.
		assertTrue(written, written.contains("<array><string>O</string><string>Acme, Inc.</string></array>"));
		assertTrue(written, written.contains("<array><string>CN</string><string>dev</string></array>"));
	}

	/** A device row of the test's customer with its client certificate; enrolled: with push token and magic. */
	private class Device
	{
		final long id;
		String udid = "udid-" + System.nanoTime();
		final KeyPair keys;
		final byte[] certificate;
		/**
		 * Its own cookie store keeps one server session per device across its requests, apart from
		 * other Device objects.
		 */
		private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

		Device(boolean enrolled) throws Exception
		{
			id = Program.update("insert into device (customerid, name, osid, insertdate) values (?, ?, ?, now())", customer, udid, os);
			Program.update("insert into devicegrouprel (deviceid, devicegroupid) values (?, ?)", id, group);
			// Stored before the enrolled properties so every device has it, enrolled or not.
			property("Device Dir Property", "UDID");
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			keys = generator.generateKeyPair();
			// The CN is "<customer id>_<device id>", taken from the rows just inserted.
			certificate = Der.certificate(customer + "_" + id, keys);
			// The fingerprint is taken over the exact DER bytes that send() embeds in each
			// signature, as 40 upper-case hex digits.
			property("Client X.509 certificate SHA-1 fingerprint",
					HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("SHA-1").digest(certificate)));
			if (enrolled)
			{
				property("UDID", udid);
				property("Apple push server token", "00AA");
				property("iOS MDM Magic Value", "magic");
			}
		}

		void property(String key, String value) throws Exception
		{
			// Always inserts a new row; calling it twice with the same key leaves two rows.
			Program.update("insert into deviceproperty (deviceid, propertykey, value, type, insertdate) values (?, ?, ?, 'server', now())", id, key, value);
		}

		String property(String key) throws Exception
		{
			List<String> values = Program.query("select value from deviceproperty where deviceid = ? and propertykey = ?", id, key);
			// Returns null when the device has no row for the key, and the first row returned
			// otherwise.
			return values.isEmpty() ? null : values.get(0);
		}

		/** The states (status and error code) its transitions went through, as the transition history records them; the scheduler may move on from them at any time. */
		List<String> transitionStates() throws Exception
		{
			// Each entry is "status errorcode", such as "8 0", in the order the history rows were
			// inserted.
			return Program.query("select concat(status, ' ', errorcode) from transitionhistory where deviceid = ? order by transitionhistoryid", id);
		}

		/** Queues commands (name, Command entries, ...) as the transition path leaves them for the device: one transition, pushed (status 4). */
		List<String> queue(String... commands) throws Exception
		{
			// One hidden managed object holds every command of this call; the single transition
			// below points at it.
			long object = Program.update("insert into rcsmanagedobject (customerid, internalname, name, version, objecttype, invisible, insertdate) "
					+ "values (?, 'wizard_AutoGenerated', 'wizard_AutoGenerated', '1.0', 'IOSMDMCommand', 1, now())", customer);
			List<String> uuids = new ArrayList<>();
			// Arguments come in pairs, so an odd count fails with an
			// ArrayIndexOutOfBoundsException at commands[i + 1]. For ("DeviceLock", "",
			// "ClearPasscode", "") the loop runs with i = 0 and i = 2, giving positions 0 and 1.
			for (int i = 0; i < commands.length; i += 2)
			{
				// The same upper-case UUID goes into both the plist and the commanduuid column, so
				// the device's answers can be matched to the row.
				String uuid = UUID.randomUUID().toString().toUpperCase();
				Program.update("insert into iosmdmcommand (foreignid, position, name, plist, commanduuid, insertdate) values (?, ?, ?, ?, ?, now())", object, i / 2,
						commands[i], plist("<key>CommandUUID</key><string>" + uuid + "</string><key>Command</key><dict><key>RequestType</key><string>"
								+ commands[i] + "</string>" + commands[i + 1] + "</dict>"), uuid);
				uuids.add(uuid);
			}
			// Status 4 with error code 0, scheduled now, is what the doc comment calls pushed: the
			// state in which the server hands the commands out on Idle.
			Program.update("insert into transition (customerid, deviceid, rcsobjectid, enforce, scheduleddate, packagename, createdby, status, errorcode, insertdate) "
					+ "values (?, ?, ?, 0, now(), 'iosmdmcommand: test', 'test', 4, 0, now())", customer, id, object);
			return uuids;
		}

		HttpResponse<String> put(String path, String entries, boolean signed) throws Exception
		{
			// The UDID entry always comes first and uses the device's current udid field.
			return send(path, plist("<key>UDID</key><string>" + udid + "</string>" + entries).getBytes(StandardCharsets.UTF_8), signed);
		}

		HttpResponse<String> send(String path, byte[] body, boolean signed) throws Exception
		{
			// The body is fixed as bytes before signing, so the signature covers exactly what is
			// sent.
			HttpRequest.Builder request = Program.request(path).PUT(HttpRequest.BodyPublishers.ofByteArray(body));
			if (signed)
			{
				// attached is false, so the CMS structure carries the certificate and signature
				// but not the body itself.
				request.header("Mdm-Signature", Base64.getEncoder().encodeToString(Der.signedData(body, false, certificate, keys)));
			}
			return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
		}
	}

	static String plist(String entries)
	{
		// Entries are placed inside a single top-level dict; the caller must supply well-formed
		// key/value pairs.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
				+ "<plist version=\"1.0\"><dict>" + entries + "</dict></plist>\n";
	}

	/** A device's self-signed certificate "O=Test, CN=<cn>" and its CMS signatures (SHA-256 with RSA). */
	static final class Der
	{
		static
		{
			// Runs once when Der is first used; certificate and signedData both name the "BC"
			// provider and would fail without this registration.
			Security.addProvider(new BouncyCastleProvider());
		}

		static byte[] certificate(String cn, KeyPair keys) throws Exception
		{
			X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
			// Issuer and subject share this name, so the certificate is self-signed with the
			// device's own key.
			X509Principal name = new X509Principal("O=Test, CN=" + cn);
			generator.setSerialNumber(BigInteger.ONE);
			generator.setIssuerDN(name);
			generator.setSubjectDN(name);
			// Valid from one day back to absorb clock differences. The L suffix keeps 365 *
			// 86400000 = 31,536,000,000 ms in long arithmetic, past the int range.
			generator.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
			generator.setNotAfter(new Date(System.currentTimeMillis() + 365 * 86400000L));
			generator.setPublicKey(keys.getPublic());
			generator.setSignatureAlgorithm("SHA256WithRSA");
			return generator.generate(keys.getPrivate(), "BC").getEncoded();
		}

		static byte[] signedData(byte[] content, boolean attached, byte[] certificate, KeyPair keys) throws Exception
		{
			// Re-parses the stored DER bytes into an X509Certificate, which addSigner and the cert
			// store need.
			X509Certificate signer = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certificate));
			CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
			generator.addSigner(keys.getPrivate(), signer, CMSSignedDataGenerator.DIGEST_SHA256);
			// Puts the signer certificate into the CMS structure, so its fingerprint can be
			// computed from the signature alone.
			generator.addCertificatesAndCRLs(CertStore.getInstance("Collection", new CollectionCertStoreParameters(List.of(signer)), "BC"));
			return generator.generate(new CMSProcessableByteArray(content), attached, "BC").getEncoded();
		}
	}
}
