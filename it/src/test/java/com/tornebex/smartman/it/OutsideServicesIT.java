/*
 * Integration tests that call the program's clients of outside services in the test JVM: push
 * services (APNs, app relay, MPNS, C2DM, GCM), the VPP service, a BES, LDAP, SMS senders, SMTP
 * mail and the app store search. Each test instance inserts its own customer at construction and
 * cleanUp deletes every row tied to it afterwards. Tests set up customer and device properties
 * through Program's SQL helpers, read devices back through the program's DAO factory and call the
 * business objects or connection managers. Success is judged from the return values and from the
 * requests each local service recorded, fetched with Program.recorded under a service name.
 */
package com.tornebex.smartman.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tornebex.sms.SMSSender;
import com.tornebex.sms.file.SMSSrvFileIF;
import com.tornebex.sms.http.HttpSmsPost;
import com.tornebex.sms.http.lzpd.LzpdHttpSmsPost;
import com.tornebex.sms.smtp.SmtpSmsSender;
import com.tornebex.smartman.communication.applepns.APNSConnectionManager;
import com.tornebex.smartman.communication.applepns.APNSConnectionManagerForApp;
import com.tornebex.smartman.communication.googlec2dm.C2DMConnectionManager;
import com.tornebex.smartman.communication.googlecm.GCMConnectionManager;
import com.tornebex.smartman.communication.microsoftpns.MPNSConnectionManager;
import com.tornebex.smartman.data.bo.BESLookupBO;
import com.tornebex.smartman.data.bo.BESLookupFilter;
import com.tornebex.smartman.data.bo.BESLookupResult;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.CustomerBO;
import com.tornebex.smartman.data.bo.DeviceBO;
import com.tornebex.smartman.data.bo.DeviceGroupBO;
import com.tornebex.smartman.data.bo.LdapLookupInternalBO;
import com.tornebex.smartman.data.bo.LdapLookupResultInternal;
import com.tornebex.smartman.data.bo.LdapLookupSearchFilter;
import com.tornebex.smartman.data.bo.LdapModifyBO;
import com.tornebex.smartman.data.bo.LdapServerConfig;
import com.tornebex.smartman.data.bo.VppUser;
import com.tornebex.smartman.data.bo.VppUserBO;
import com.tornebex.smartman.data.bo.exception.ApplePushNotificationServiceException;
import com.tornebex.smartman.data.bo.vpp.VppAppInformation;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.scheduler.besoperation.BESOperationObjectProcessor;
import com.tornebex.smartman.tools.TextMailer;
import com.tornebex.smartman.tools.appsearch.IosAppSearch;

import java.net.URI;
import java.net.http.HttpRequest;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

/**
 * The program's clients of outside services, run in the test JVM with the program's database
 * (Hibernate's own connections), each against its local stand-in.
 */
public class OutsideServicesIT
{
	/**
	 * The nanoTime suffix makes the name unique, so a test can find its own entries among
	 * everything the services have recorded.
	 */
	private final String name = "outside-" + System.nanoTime();
	/**
	 * Inserted as the field is initialised; JUnit builds a new instance per test, so each test has
	 * its own customer.
	 */
	private final long customer = insert("insert into customer (name, insertdate) values (?, now())", name);

	/**
	 * Field initialisers cannot throw checked exceptions here, so any failure is rethrown
	 * unchecked.
	 */
	private static long insert(String sql, Object... params)
	{
		try
		{
			return Program.update(sql, params);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	@After
	public void cleanUp() throws Exception
	{
		// Subquery for this customer's managed objects, shared by the deletes below that reach
		// rows through them.
		String mos = "(select rcsobjectid from rcsmanagedobject where customerid = ?)";
		// Order runs from dependent rows to the customer; each statement has exactly one
		// placeholder, bound to the customer id.
		for (String sql : new String[] {"delete from transition where customerid = ?",
				"delete from besoperationproperty where besoperationid in (select besoperationid from besoperation where foreignid in " + mos + ")",
				"delete from besoperation where foreignid in " + mos, "delete from rcsmanagedobjectproperty where rcsobjectid in " + mos,
				"delete from rcsmanagedobject where customerid = ?", "delete from devicegrouprel where deviceid in (select deviceid from device where customerid = ?)",
				"delete from devicegroup where customerid = ?", "delete from deviceproperty where deviceid in (select deviceid from device where customerid = ?)",
				"delete from device where customerid = ?", "delete from os where customerid = ?", "delete from customerproperty where customerid = ?",
				"delete from customer where customerid = ?"})
		{
			Program.update(sql, customer);
		}
	}

	/**
	 * Properties come in key/value pairs; an odd count fails at properties[i + 1].
	 */
	private DeviceDTO device(String... properties) throws Exception
	{
		long device = Program.update("insert into device (customerid, name, insertdate) values (?, ?, now())", customer, name);
		for (int i = 0; i < properties.length; i += 2)
		{
			Program.update("insert into deviceproperty (deviceid, propertykey, value, insertdate) values (?, ?, ?, now())", device, properties[i], properties[i + 1]);
		}
		// Reads the device through the program's own DAO layer inside a transaction, committed in
		// the finally block even if the lookup fails.
		SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();
		factory.beginTransaction();
		try
		{
			return factory.getDeviceDAO().findDevice((int) device);
		}
		finally
		{
			factory.commitTransaction();
		}
	}

	private void customerProperty(String key, String value) throws Exception
	{
		Program.update("insert into customerproperty (customerid, propertykey, value, insertdate) values (?, ?, ?, now())", customer, key, value);
	}

	/** A push certificate (PKCS12, password "secret") of the development service, valid now or long expired. */
	private String pushCertificate(boolean valid) throws Exception
	{
		// Only reserves a unique path; the empty file is removed so keytool creates the keystore
		// there itself.
		Path keyStore = Files.createTempFile("push", ".p12");
		Files.delete(keyStore);
		// With a start one day back and 30 days of validity the certificate is valid now; starting
		// two years back, its 30 days ended long ago.
		Process keytool = new ProcessBuilder("keytool", "-genkeypair", "-alias", "push", "-keyalg", "RSA", "-storetype", "pkcs12",
				"-dname", "CN=Apple Development IOS Push Services: " + name + ", UID=com.apple.mgmt." + name, "-startdate", valid ? "-1d" : "-2y",
				"-validity", "30", "-keystore", keyStore.toString(), "-storepass", "secret").redirectErrorStream(true).start();
		// An exit code other than 0 means keytool created no keystore.
		assertEquals(0, keytool.waitFor());
		String encoded = Base64.getEncoder().encodeToString(Files.readAllBytes(keyStore));
		Files.delete(keyStore);
		return encoded;
	}

	@Test
	public void anApnsPushReachesTheStandInWithTheDeviceTokenAndAnExpiredCertificateIsFlagged() throws Exception
	{
		customerProperty("APPLE_PUSHSERVER_PKCS12_KEYSTORE", pushCertificate(true));
		customerProperty("APPLE_PUSHSERVER_PKCS12_KEYSTORE_PASSWORD", "secret");
		// 16 hex digits of nanoTime plus 32 fixed digits make a 48-digit token unique to this run.
		String token = String.format("%016x", System.nanoTime()) + "0a1b2c3d4e5f60718293a4b5c6d7e8f9";
		assertTrue(APNSConnectionManager.getInstance().sendMDMPushNotification(device(), token, "magic-" + name, true));
		// Polls up to 50 times, 100 ms apart, about five seconds, for the push to show up at the
		// service before the final assertion.
		for (int i = 0; i < 50 && !Program.recorded("apns").contains("PUSH " + token + " {\"mdm\":\"magic-" + name + "\"}"); i++)
		{
			Thread.sleep(100);
		}
		assertTrue(Program.recorded("apns").contains("PUSH " + token + " {\"mdm\":\"magic-" + name + "\"}"));

		// Swaps in an expired certificate under the same property key.
		Program.update("update customerproperty set value = ? where customerid = ? and propertykey = 'APPLE_PUSHSERVER_PKCS12_KEYSTORE'", pushCertificate(false), customer);
		Program.update("insert into customer (name, insertdate) values (?, now())", name + "-other");
		try
		{
			// another customer id: a new connection, with the expired certificate
			Program.update("update customerproperty set customerid = (select customerid from customer where name = ?) where customerid = ?", name + "-other", customer);
			long other = Long.parseLong(Program.query("select customerid from customer where name = ?", name + "-other").get(0));
			long device = Program.update("insert into device (customerid, name, insertdate) values (?, ?, now())", other, name);
			SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();
			factory.beginTransaction();
			DeviceDTO expired = factory.getDeviceDAO().findDevice((int) device);
			factory.commitTransaction();
			try
			{
				// The call must throw; reaching the next line fails the test.
				APNSConnectionManager.getInstance().sendMDMPushNotification(expired, token, "magic-" + name, true);
				fail("pushed with an expired certificate");
			}
			catch (ApplePushNotificationServiceException e)
			{
				// The cause's text is given as the message, so a different failure shows what went
				// wrong.
				assertTrue(String.valueOf(e.getCause()), String.valueOf(e.getCause()).contains("certificate_expired"));
			}
			// Besides the exception, the customer record must report its APNs certificate as
			// expired.
			assertTrue(new CustomerBO().getDetailed((int) other).isAPNSExpired());
		}
		finally
		{
			// Deletes the other customer's device and properties before the customer, on success
			// or failure.
			Program.update("delete from device where customerid = (select customerid from customer where name = ?)", name + "-other");
			Program.update("delete from customerproperty where customerid = (select customerid from customer where name = ?)", name + "-other");
			Program.update("delete from customer where name = ?", name + "-other");
		}
	}

	@Test
	public void anAppMessageWithQuotesIsSentAsValidJson() throws Exception
	{
		new APNSConnectionManagerForApp().sendAppMessagePushNotification((int) customer, "quote-" + name, "0a1b2c3d", "Say \"hi\"");
		// Picks this test's request by its AdC value; get() fails the test when none was recorded.
		String request = Program.recorded("apnsapp").stream().filter(r -> r.contains("<AdC>quote-" + name + "</AdC>")).findFirst().get();
		// (?s) lets the pattern span lines, and the MIME decoder accepts line breaks inside the
		// Base64 text between the aMsg tags.
		String frame = new String(Base64.getMimeDecoder().decode(request.replaceFirst("(?s).*<aMsg>(.*)</aMsg>.*", "$1")), "UTF-8");
		// The quotes must be escaped in the JSON: the expected text is "msg":"Say \"hi\"".
		assertTrue(frame, frame.contains("\"msg\":\"Say \\\"hi\\\"\""));
	}

	@Test
	public void theAppAndWindowsPhoneRelaysC2dmAndGcmEachReceiveTheirMessage() throws Exception
	{
		new APNSConnectionManagerForApp().sendAppMessagePushNotification((int) customer, "udid-" + name, "0a1b2c3d", "app message " + name);
		assertTrue(Program.recorded("apnsapp").stream().anyMatch(r -> r.startsWith("POST /apns ") && r.contains("<AdC>udid-" + name + "</AdC>")));

		new MPNSConnectionManager().sendMPNSToastNotificationMessage(device("MPNS Device URI", "http://push.example/" + name), "title", "subtitle", "text");
		assertTrue(Program.recorded("mpns").stream().anyMatch(r -> r.contains("<destinationUrl>http://push.example/" + name + "</destinationUrl>")));

		// C2DM needs these three account properties; its log shows a ClientLogin request before
		// the send.
		customerProperty("google.c2dm.accountName", name + "@example.com");
		customerProperty("google.c2dm.accountPassword", "secret");
		customerProperty("google.c2dm.accountType", "HOSTED_OR_GOOGLE");
		DeviceDTO android = device("C2DM Registration ID", "reg-" + name);
		C2DMConnectionManager.getInstance((int) customer).sendC2DMessage(android, "c2dm message", "1", false);
		List<String> c2dm = Program.recorded("c2dm");
		assertTrue(c2dm.stream().anyMatch(r -> r.startsWith("POST /accounts/ClientLogin ") && r.contains(name)));
		assertTrue(c2dm.stream().anyMatch(r -> r.startsWith("POST /c2dm/send ") && r.contains("registration_id=reg-" + name)));

		// Reuses the device with the C2DM registration ID; GCM is expected to send to the same ID.
		new GCMConnectionManager().sendGCMessage(android, "gcm message", "2");
		assertTrue(Program.recorded("gcm").stream().anyMatch(r -> r.startsWith("POST /gcm/send ") && r.contains("reg-" + name) && r.contains("gcm message")));
	}

	@Test
	public void vppUsersAndLicencesAreReadAndALicenceIsAssociatedAndDisassociated() throws Exception
	{
		// The token is stored encrypted with the program's own encryptValue.
		customerProperty("apple.vpp.stoken", BoUtil.getInstance().encryptValue("stoken-" + name));
		customerProperty("apple.vpp.invitation.originator", "smartman@localhost");
		customerProperty("apple.vpp.invitation.subject", "VPP " + name);
		// The placeholders are replaced per user when the invitation mail is written.
		customerProperty("apple.vpp.invitation.content", "Dear _FIRSTNAME_ _LASTNAME_, join at _VPP_INVITATION_URL_");
		VppUserBO users = new VppUserBO();
		users.setCustomerId((int) customer);
		VppUser user = new VppUser();
		user.setFirstName("John");
		user.setLastName("Doe");
		user.setEmail(name + "@example.com");
		// Saves the user; setDetailed is given the test's name as its second argument throughout.
		users.setDetailed(user, name);
		users.inviteUsersToVpp(new VppUser[] { user }, false);
		assertTrue(Program.recorded("smtp").stream().anyMatch(r -> r.startsWith("MAIL " + name + "@example.com ") && r.contains("inviteCode=")));
		// Inviting with a mail changes the user's VPP status to "Registered".
		assertEquals("Registered", users.getList(null)[0].getVppStatus());
		// the account holds no licence until the test's own purchase at the stand-in
		String adamId = String.valueOf(System.nanoTime() % 1000000);
		Program.send(HttpRequest.newBuilder(URI.create("https://vpp.itunes.apple.com/WebObjects/MZFinance.woa/wa/standinPurchase"))
				.POST(HttpRequest.BodyPublishers.ofString("{\"adamId\":\"" + adamId + "\",\"count\":2}")));
		VppAppInformation app = new CustomerBO().getAllVppApps(new CustomerBO().getDetailed((int) customer)).stream()
				.filter(a -> a.getAppStoreId().equals(adamId)).findFirst().get();
		// The purchase asked for a count of 2, so two licences for this app must be available.
		assertEquals(2, app.getAvailableLicenses().size());
		VppUser detailed = users.getDetailed(user.getId());
		// Adds a licence to the user's list; saving the user associates it, and clearing the list
		// and saving again disassociates it.
		detailed.getVppUserWithLicenses().getLicenses().add(app.getAvailableLicenses().get(0));
		users.setDetailed(detailed, name);
		detailed = users.getDetailed(user.getId());
		assertEquals(adamId, detailed.getVppUserWithLicenses().getLicenses().get(0).getAdamId());
		detailed.getVppUserWithLicenses().getLicenses().clear();
		users.setDetailed(detailed, name);
		assertTrue(users.getDetailed(user.getId()).getVppUserWithLicenses().getLicenses().isEmpty());
		users.remove(user.getId(), name);
	}

	/** A customer without invitation text stops no run, and a user without a first name is invited all the same. */
	@Test
	public void vppInvitationsGoOnWithoutMailTextAndWithoutFirstName() throws Exception
	{
		customerProperty("apple.vpp.stoken", BoUtil.getInstance().encryptValue("stoken-" + name));
		customerProperty("apple.vpp.invitation.originator", "smartman@localhost");
		customerProperty("apple.vpp.invitation.subject", "VPP " + name);
		VppUserBO users = new VppUserBO();
		users.setCustomerId((int) customer);
		VppUser[] invited = new VppUser[2];
		for (int i = 0; i < invited.length; i++)
		{
			invited[i] = new VppUser();
			invited[i].setLastName("Doe");
			// The index prefix gives "0<name>@example.com" and "1<name>@example.com", unique
			// addresses for the two users.
			invited[i].setEmail(i + name + "@example.com");
			users.setDetailed(invited[i], name);
		}
		// No invitation content is set yet; the call must still finish and register every user
		// with the VPP service.
		users.inviteUsersToVpp(invited, false);
		for (VppUser user : invited)
		{
			// Each user is expected at the VPP service as "<customer id>_<guid>".
			assertTrue(Program.recorded("vpp").stream().anyMatch(r -> r.contains(customer + "_" + user.getGuid())));
		}
		customerProperty("apple.vpp.invitation.content", "Dear _FIRSTNAME_ _LASTNAME_, join at _VPP_INVITATION_URL_");
		users.inviteUsersToVpp(new VppUser[] { invited[0] }, true);
		// The empty first name leaves two spaces: "Dear _FIRSTNAME_ _LASTNAME_" becomes "Dear
		// Doe".
		assertTrue(Program.recorded("smtp").stream().anyMatch(r -> r.startsWith("MAIL 0" + name + "@example.com ") && r.contains("Dear  Doe, join at")));
		for (VppUser user : invited)
		{
			users.remove(user.getId(), name);
		}
	}

	@Test
	public void besUsersAreFoundAndImportedAndABesLockIsSent() throws Exception
	{
		int userId = (int) (System.nanoTime() % 1000000000);
		// Registers a user with the local BES service as "id;name;email;serial".
		Program.send(HttpRequest.newBuilder(URI.create("http://localhost:18111/")).POST(HttpRequest.BodyPublishers.ofString(
				userId + ";BES " + name + ";" + name + "@bes.example;35.123.456")));
		// The password is stored encrypted, as the program expects.
		customerProperty("bes.url", "localhost:18110");
		customerProperty("bes.username", "admin");
		customerProperty("bes.password", BoUtil.getInstance().encryptValue("secret"));
		// imported before (the licence check refuses new devices): the device is known by its BES user id
		long os = Program.update("insert into os (customerid, name, platform, version, insertdate) values (?, 'BlackBerry', 'blackberry', '---', now())", customer);
		long group = Program.update("insert into devicegroup (customerid, name, insertdate) values (?, ?, now())", customer, name);
		// The BES User ID property is what ties the lookup result to this existing device.
		int device = device("BES User ID", String.valueOf(userId)).getId();
		Program.update("update device set osid = ? where deviceid = ?", os, device);

		BESLookupBO bes = new BESLookupBO();
		bes.setCustomerId((int) customer);
		BESLookupFilter filter = new BESLookupFilter();
		filter.setUserName(name);
		List<BESLookupResult> found = bes.getList(filter);
		assertEquals(1, found.size());
		// The serial registered as "35.123.456" comes back with its dots removed.
		assertEquals("35123456", found.get(0).getSerialNumber());
		DeviceGroupBO groups = new DeviceGroupBO();
		groups.setCustomerId((int) customer);
		bes.importDevices(found, null, groups.getDetailed((int) group), name);
		// Import renames the device to the BES user name, sets its description to the mail address
		// and puts it into the chosen group.
		assertEquals(List.of("BES " + name + " " + name + "@bes.example " + group), Program.query(
				"select concat(d.name, ' ', d.description, ' ', r.devicegroupid) from device d join devicegrouprel r on r.deviceid = d.deviceid where d.deviceid = ?", device));

		// the lock as the scheduler hands it to the BES
		Program.update("update customer set externalid = ? where customerid = ?", name, customer);
		DeviceBO devices = new DeviceBO();
		devices.setCustomerId((int) customer);
		// Returns the id of the transition that carries the lock.
		Integer lock = devices.lockDevice(devices.getDetailed(device), String.valueOf(userId), name, null, null);
		SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();
		factory.beginTransaction();
		TransitionDTO transition = factory.getTransitionDAO().findTransition(lock);
		BESOperationObjectProcessor processor = new BESOperationObjectProcessor();
		// The processor is wired by hand with the open transaction's factory and file data DAO, as
		// the scheduler would before processing.
		processor.setDaoFactory(factory);
		processor.setFileDataDao(BoUtil.getInstance().getCoreFileDataDAO());
		assertTrue(processor.createExportData(transition, factory.getRcsMoDAO().findRcsMo(transition.getRcsobjectId())));
		factory.commitTransaction();
		// The BES records the call as "setDevicePassword <number> <user id>".
		assertTrue(Program.recorded("bes").stream().anyMatch(r -> r.matches("setDevicePassword \\d+ " + userId)));
	}

	@Test
	public void theLdapBeansFindUsersAndGroupsAndChangeAPassword() throws Exception
	{
		LdapServerConfig directory = new LdapServerConfig();
		directory.setPrimaryUrl(BoUtil.getInstance().getCoreInternalLdapUrl());
		directory.setLookupUser(BoUtil.getInstance().getCoreInternalLdapUser());
		directory.setLookupPassword(BoUtil.getInstance().getCoreInternalLdapUserPassword());
		LdapModifyBO root = new LdapModifyBO();
		root.connect(directory);
		// Creates the customer's subtree and returns a configuration for it; the finally block
		// removes it again.
		LdapServerConfig internal = root.addCustomer((int) customer);
		try
		{
			LdapModifyBO modify = new LdapModifyBO();
			modify.connect(internal);
			Map<String, String> user = new HashMap<String, String>();
			user.put("uid", "jdoe");
			user.put("givenName", "John");
			user.put("sn", "Doe");
			user.put("mail", "jdoe@example.com");
			user.put("userPassword", "first-secret");
			// Returns the new user's DN, which the group assignment and password change use.
			String dn = modify.addUser(user);
			String group = modify.addGroup("sales");
			modify.assignGroup(dn, group);

			LdapLookupInternalBO lookup = new LdapLookupInternalBO();
			lookup.connect(internal);
			LdapLookupSearchFilter filter = new LdapLookupSearchFilter();
			filter.setUsername("jdoe");
			LdapLookupResultInternal[] found = lookup.getList(filter);
			assertEquals(1, found.length);
			assertEquals("jdoe@example.com", found[0].getEmailAddress());
			assertTrue(found[0].getMemberOfGroups().contains(group));
			assertTrue(found[0].getMemberOfGroups().contains(internal.getSspLoginGroup()));
			// The test expects exactly two groups, sales and the login group named by the previous
			// assertion.
			assertEquals(2, modify.listGroups().size());

			// Sets a new password and, through the true flag, requires a change at next login,
			// which the checks below read back.
			modify.updateUserPassword(dn, "second-secret", true);
			LdapLookupResultInternal changed = lookup.getDetailedByGuid(found[0].getGuid());
			assertTrue(changed.isNeedsPasswordChange());
			// The replaced password is kept as the single previous password.
			assertEquals(1, changed.getPreviousPasswords().size());
			lookup.close();
			modify.close();
		}
		finally
		{
			root.removeCustomer((int) customer);
			root.close();
		}
	}

	@Test
	public void aTextSmsGoesOutThroughEachSenderType() throws Exception
	{
		Path folder = Files.createTempDirectory("sms");
		// Each sender type gets the same message; the class name in the text tells their records
		// apart.
		for (SMSSender sender : new SMSSender[] { new HttpSmsPost(), new LzpdHttpSmsPost(), new SmtpSmsSender(), new SMSSrvFileIF() })
		{
			String text = sender.getClass().getSimpleName() + " " + name;
			Properties sms = new Properties();
			sms.setProperty(SMSSender.PROPKEY_MESSAGETYPE, String.valueOf(SMSSender.TYPE_TEXT));
			sms.setProperty(SMSSender.PROPKEY_MESSAGE, text);
			sms.setProperty(SMSSender.PROPKEY_PHONE_NUMBER, "+491701234567");
			sms.setProperty(SMSSender.PROPKEY_CUSTOMER_ID, String.valueOf(customer));
			sms.setProperty(SMSSender.PROPKEY_CUSTOMER_NAME, name);
			sms.setProperty(SMSSender.PROPKEY_SMS_ID, "1");
			sms.setProperty(SMSSender.PROPKEY_VALIDITY_PERIOD, "60");
			sms.setProperty(SMSSender.PROPKEY_ORIGINATOR, "SmartMan");
			sender.setAllParameter(sms);
			// The SMTP sender takes a mail address in place of the gateway URL; the others post to
			// the local HTTP gateway.
			sender.setSmsdcUrl(sender instanceof SmtpSmsSender ? "sms@localhost" : "http://localhost:18103/smsdc.cgi");
			sender.setSmtpHost("localhost");
			sender.setSmtpOriginator("smartman@localhost");
			// The file-based sender writes into this folder under names starting with "SM", as the
			// last check expects.
			sender.setSmsOutFolder(folder.toString());
			sender.setSmsFilePattern("SM");
			assertTrue(text, sender.sendSms());
		}
		assertTrue(Program.recorded("sms").stream().anyMatch(r -> r.startsWith("POST /smsdc.cgi ") && r.contains("HttpSmsPost " + name)));
		assertTrue(Program.recorded("sms").stream().anyMatch(r -> r.startsWith("POST /smsdc.cgi ") && r.contains("LzpdHttpSmsPost " + name)));
		assertTrue(Program.recorded("smtp").stream().anyMatch(r -> r.startsWith("MAIL sms@localhost ") && r.contains("SmtpSmsSender " + name)));
		// Closes the directory stream after the check.
		try (java.util.stream.Stream<Path> files = Files.list(folder))
		{
			assertTrue(files.anyMatch(file -> file.getFileName().toString().startsWith("SM")));
		}
	}

	@Test
	public void aMailReachesTheSmtpServerAndTheAppStoreIsSearched() throws Exception
	{
		new TextMailer().sendMail("smartman@localhost", name + "@example.com", "subject " + name, "content");
		assertTrue(Program.recorded("smtp").stream().anyMatch(r -> r.startsWith("MAIL " + name + "@example.com ") && r.contains("subject " + name)));
		// The local app store service is expected to name app 42 "App 42".
		assertEquals("App 42", new IosAppSearch().getIosResultWithAppStoreId("42").getTrackName());
	}
}
