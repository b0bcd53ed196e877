/*
 * Drives the self-service portal end to end over HTTP, with its directory data over JNDI LDAP and
 * its database rows through Program. A once-per-class setup inserts a uniquely named customer with
 * its operating systems, device group, template and configuration rows, and builds the customer's
 * directory tree. Each test then adds its own users and devices under its own uid and steps
 * through pages with the nested Browser. Browser keeps cookies, the last page's HTML and the last
 * POST. Its click rebuilds the current page's form, so each step depends on the page the step
 * before left behind. Assertions check the HTML and then the database, the directory or the
 * recorded mail.
 */
package com.tornebex.smartman.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.naming.Context;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The self-service portal (/ssp) as a browser uses it: a customer whose internal directory (the
 * LDAP stand-in) holds the users, and their devices, all made here.
 */
public class PortalIT
{
	/**
	 * Every directory user starts with this password; the change and reset tests check that it no
	 * longer logs in afterwards.
	 */
	private static final String PASSWORD = "Secret-4711";
	/**
	 * Set once in setup from Program.update's result and used as the customer id by every test and
	 * helper.
	 */
	private static long customer;
	private static String customerName;
	/**
	 * The directory entries for users, the portal's login group and the customer's own directory,
	 * all derived from the unique customer name.
	 */
	private static String usersDn;
	private static String sspGroupDn;
	private static String externalDn;
	/**
	 * The iOS row that addIosDevice gives each device it creates.
	 */
	private static long iosOs;
	/**
	 * One device group, named both in the Android enrollment settings and in the group relation of
	 * every device from addIosDevice.
	 */
	private static long group;

	@BeforeClass
	public static void makeCustomerAndDirectory() throws Exception
	{
		// The nanoTime suffix makes the customer name, and with it every directory entry below,
		// new on each run, so repeated runs against the same database and directory do not
		// collide.
		customerName = "ssp-" + System.nanoTime();
		customer = Program.update("insert into customer (name, externalid, insertdate) values (?, ?, now())", customerName, customerName);
		String o = "o=" + customerName + ",dc=internaluser,dc=com";
		usersDn = "ou=users," + o;
		sspGroupDn = "cn=ssp,ou=groups," + o;
		externalDn = "o=ext-" + customerName + ",dc=internaluser,dc=com";
		// Entries are created parent first, because an LDAP add fails when the parent entry does
		// not exist.
		DirContext ldap = ldap();
		ldap.createSubcontext(o, attributes("objectClass", "organization"));
		ldap.createSubcontext(usersDn, attributes("objectClass", "organizationalUnit"));
		ldap.createSubcontext("ou=groups," + o, attributes("objectClass", "organizationalUnit"));
		// The groupOfNames object class requires at least one member, so the group starts with a
		// placeholder, and addUser adds members to it.
		ldap.createSubcontext(sspGroupDn, attributes("objectClass", "groupOfNames", "member", "cn=nobody"));
		// a directory of the customer's own (users found by their uid)
		ldap.createSubcontext(externalDn, attributes("objectClass", "organization"));
		ldap.close();

		iosOs = Program.update("insert into os (customerid, name, platform, version, insertdate) values (?, 'iOS 7', 'iphone', '7.0', now())", customer);
		long androidOs = Program.update("insert into os (customerid, name, platform, version, insertdate) values (?, 'Android 4', 'android', '4.4', now())", customer);
		group = Program.update("insert into devicegroup (customerid, name, insertdate) values (?, 'Portal', now())", customer);
		long template = Program.update("insert into devicetemplate (customerid, name, osid, insertdate) values (?, 'Android', ?, now())", customer, androidOs);
		// Directory 0 is the internal one with a login group and a login name template. Directory
		// 1 points at the customer's own organization and names no login group, which is why gina
		// logs in without any membership.
		String[][] properties = {
				// the internal directory of the customer, as the web service sets it up
				{ "ldap.0.Id", "0" }, { "ldap.0.DisplayName", "internal directory" }, { "ldap.0.InternalDirectory", "true" },
				{ "ldap.0.Url.Primary", "ldap://localhost:18389/" + o }, { "ldap.0.Lookup.SearchBase", "" },
				{ "ldap.0.Lookup.User", "cn=admin,dc=internaluser,dc=com" }, { "ldap.0.Lookup.Password", "admin" },
				{ "ldap.0.Ssp.LoginGroup", sspGroupDn }, { "ldap.0.Ssp.LoginNameTemplate", "uid=%_USER_%," + usersDn },
				{ "ldap.0.Fields.Username.0", "uid" }, { "ldap.0.Fields.EmailAddress.0", "mail" },
				{ "ldap.1.Id", "1" }, { "ldap.1.DisplayName", "company" }, { "ldap.1.Url.Primary", "ldap://localhost:18389/" + externalDn },
				{ "ldap.1.Lookup.SearchBase", "" }, { "ldap.1.Lookup.User", "cn=admin,dc=internaluser,dc=com" }, { "ldap.1.Lookup.Password", "admin" },
				{ "ldap.1.Fields.Username.0", "uid" },
				// what the portal offers: lock and sync, new Android devices
				{ "ssp.lockdevice", "1" }, { "ssp.syncdevice", "1" }, { "PLATFORM_ANDROID_ENABLED", "1" },
				{ "ssp.android.devicetemplateid", String.valueOf(template) }, { "ssp.00.android.enabled", "1" },
				{ "ssp.00.android.devicegroupid", String.valueOf(group) }, { "ssp.00.android.taskbundleid", "1" },
				{ "ssp.agreementtext", "Be nice to your device." },
				{ "pwd.email.originator", "portal@localhost" }, { "pwd.reset.email.subject", "Your password" },
				{ "pwd.new.email.content", customerName + ": _NEW_PASSWORD_" } };
		for (String[] property : properties)
		{
			// Each pair becomes one customerproperty row of the customer.
			Program.update("insert into customerproperty (customerid, propertykey, value, insertdate) values (?, ?, ?, now())", customer, property[0], property[1]);
		}
	}

	/** Login, the device list, lock (confirmed) and sync each creating their task, and logout. */
	@Test
	public void userSeesHisDevicesLocksAndSyncsOneAndLogsOut() throws Exception
	{
		String guid = addUser("anna", false);
		long device = addIosDevice(guid, "Annas phone");
		Browser browser = new Browser();
		// Login names take the form customer name, colon, user id; the page then shows that name
		// as element text.
		browser.login(customerName + ":anna", PASSWORD);
		assertTrue(browser.page, browser.page.contains(">" + customerName + ":anna<"));
		String row = browser.row("Annas phone");

		// Choosing the lock action only asks for confirmation, so the next assertion expects no
		// transition yet.
		browser.click(row + ":go", row + ":action", "actionLockDevice");
		assertTrue(browser.page, browser.page.contains("id=\"main:confirmDeviceLock:question\">Lock this device?<"));
		assertEquals(List.of(), Program.query("select transitionid from transition where deviceid = ?", device));
		browser.click("main:confirmDeviceLock:ok", "main:confirmDeviceLock:lockMessage", "Found? Call me", "main:confirmDeviceLock:lockPhonenumber", "+49301234567");
		assertTrue(browser.page, browser.page.contains("id=\"main:taskInProgress:inProgress\""));
		// the same form sent again (reload, double click) is not carried out again
		browser.resubmit();
		assertTrue(browser.page, browser.page.contains("id=\"main:taskInProgress:inProgress\""));
		String lock = Program.query("select transitionid from transition where deviceid = ? and createdby = ?", device, "(SSP) anna").get(0);
		assertEquals(1, Program.query("select transitionid from transition where deviceid = ?", device).size());
		// The device remembers the transition it is waiting for in a device property; that
		// property is removed once the finished task is acknowledged.
		assertEquals(List.of(lock), Program.query("select value from deviceproperty where deviceid = ? and propertykey = 'SSP created transition id'", device));

		// the task view follows the task to its end
		Program.update("update transition set status = 100 where transitionid = ?", lock);
		for (int i = 0; i < 3 && !browser.page.contains("main:taskInFinalState:succeeded"); i++)
		{
			browser.click(null, "taskview_isAutorefresh", "1");
		}
		assertTrue(browser.page, browser.page.contains("id=\"main:taskInFinalState:succeeded\""));
		browser.click("main:taskInFinalState:ok");
		assertEquals(List.of(), Program.query("select value from deviceproperty where deviceid = ? and propertykey = 'SSP created transition id'", device));

		// Sync has no confirmation step: one click creates the second transition by anna.
		browser.click(row + ":go", row + ":action", "actionSyncDevice");
		assertTrue(browser.page, browser.page.contains("id=\"main:taskInProgress:inProgress\""));
		assertEquals(2, Program.query("select transitionid from transition where deviceid = ? and createdby = ?", device, "(SSP) anna").size());

		browser.click("main:menuLogout");
		// Logout answers with a page that refers to logout.jsp instead of redirecting, so the test
		// fetches that page itself.
		assertTrue(browser.page, browser.page.contains("url=logout.jsp"));
		browser.get("/ssp/template/logout.jsp");
		assertTrue(browser.page, browser.page.contains("name=\"j_username\""));
		// With the session ended, even the layout page shows the login form again.
		browser.get("/ssp/template/layout.jsf");
		assertTrue(browser.page, browser.page.contains("name=\"j_username\""));
	}

	/** A user of the customer's own directory logs in and sees the devices registered with it. */
	@Test
	public void userOfTheCustomersDirectoryLogsIn() throws Exception
	{
		DirContext ldap = ldap();
		String dn = "uid=gina," + externalDn;
		// gina is created under the customer's own organization and added to no group.
		ldap.createSubcontext(dn, attributes("objectClass", "inetOrgPerson", "uid", "gina", "cn", "Gina", "sn", "Gina", "userPassword", PASSWORD));
		// entryUUID is an operational attribute, so it has to be requested by name to be returned.
		String guid = (String) ldap.getAttributes(dn, new String[] { "entryUUID" }).get("entryUUID").get();
		ldap.close();
		long device = addIosDevice(guid, "Ginas phone");
		// Moves the device from directory 0, as addIosDevice sets it, to directory 1, where gina's
		// entry lives.
		Program.update("update deviceproperty set value = '1' where deviceid = ? and propertykey = 'LDAP Server ID'", device);
		Browser browser = new Browser();
		browser.login(customerName + ":gina", PASSWORD);
		assertTrue(browser.page, browser.page.contains(">" + customerName + ":gina<"));
		// row fails the test through find if no row shows this description.
		browser.row("Ginas phone");
	}

	/** A wrong password and a user outside the portal's group are refused with their own error. */
	@Test
	public void refusedLoginsShowTheirReason() throws Exception
	{
		addUser("bert", false);
		Browser browser = new Browser();
		browser.login(customerName + ":bert", "wrong");
		assertTrue(browser.page, browser.page.contains("<p id=\"loginError\">Wrong user name or password.</p>"));
		// The refused attempt is recorded once for the portal resource, keyed by customer name and
		// bare user id.
		assertEquals(List.of("1"), Program.query("select reasoncode from failedlogin where customer = ? and username = 'bert' and resource = 'sspgui'", customerName));

		DirContext ldap = ldap();
		// carl is made without addUser, so he has the right password but is not in the portal's
		// group.
		ldap.createSubcontext("uid=carl," + usersDn, attributes("objectClass", "inetOrgPerson", "uid", "carl", "cn", "Carl", "sn", "Carl", "userPassword", PASSWORD));
		ldap.close();
		browser.login(customerName + ":carl", PASSWORD);
		assertTrue(browser.page, browser.page.contains("<p id=\"loginError\">This user may not use the self-service portal.</p>"));
	}

	/** New device: agreement, platform, install mode and name; the licence check refuses it. */
	@Test
	public void enrollmentWizardEndsInTheLicenceRefusal() throws Exception
	{
		addUser("dora", false);
		Browser browser = new Browser();
		browser.login(customerName + ":dora", PASSWORD);
		browser.click("main:showDevices:newDevice");
		assertTrue(browser.page, browser.page.contains("Be nice to your device."));
		browser.click("main:acceptAgreement:next", "main:acceptAgreement:acceptAgreement", "on");
		// Takes the value of the platform radio button whose label reads Android, since the number
		// is not known beforehand.
		String android = find(browser.page, "name=\"main:selectPlatform:platform\"[^>]*value=\"(\\d+)\"[^>]*/><label[^>]*> Android");
		browser.click("main:selectPlatform:next", "main:selectPlatform:platform", android);
		browser.click("main:selectInstallMode:next", "main:selectInstallMode:installMode", "1");
		browser.click("main:enterManualHrefData:next", "main:enterManualHrefData:phoneName", "Doras tablet",
				"main:enterManualHrefData:deviceOwner", "Employee device");
		// the licence check refuses the device (the code reports it as an unknown error)
		assertTrue(browser.page, browser.page.contains("<li>\tAn error occurred </li>"));
		assertTrue(Program.applicationLog().contains("could not save device due to an unknown error"));
		// The refused device leaves no row behind.
		assertEquals(List.of(), Program.query("select deviceid from device where customerid = ? and description = ?", customer, "Doras tablet"));
	}

	/** A user who must change his password gets only that page; then the new password logs in. */
	@Test
	public void forcedPasswordChangeThenTheNewPasswordLogsIn() throws Exception
	{
		addUser("emil", true);
		Browser browser = new Browser();
		browser.login(customerName + ":emil", PASSWORD);
		assertTrue(browser.page, browser.page.contains("id=\"main:changePassword:forced\""));
		// The confirmation lacks the final x, so the page refuses the change and stays on the
		// form.
		browser.click("main:changePassword:save", "main:changePassword:newPassword", "Other-0815x", "main:changePassword:confirmPassword", "Other-0815");
		assertTrue(browser.page, browser.page.contains("The passwords do not match"));
		browser.click("main:changePassword:save", "main:changePassword:newPassword", "Other-0815x", "main:changePassword:confirmPassword", "Other-0815x");
		assertTrue(browser.page, browser.page.contains("id=\"main:showDevices:title\">My devices<"));

		// A new Browser has no cookies, so its logins are not helped by the first session.
		Browser again = new Browser();
		again.login(customerName + ":emil", PASSWORD);
		assertTrue(again.page, again.page.contains("id=\"loginError\""));
		again.login(customerName + ":emil", "Other-0815x");
		assertTrue(again.page, again.page.contains("id=\"main:showDevices:title\">My devices<"));
	}

	/** A changed password goes into the password history as a PBKDF2 hash of it. */
	@Test
	public void aChangedPasswordGoesIntoTheHistoryAsPbkdf2Hash() throws Exception
	{
		addUser("hans", true);
		Browser browser = new Browser();
		browser.login(customerName + ":hans", PASSWORD);
		browser.click("main:changePassword:save", "main:changePassword:newPassword", "Other-0815x", "main:changePassword:confirmPassword", "Other-0815x");
		DirContext ldap = ldap();
		// The password history is kept in departmentNumber of the user's entry.
		String history = (String) ldap.getAttributes("uid=hans," + usersDn, new String[] { "departmentNumber" }).get("departmentNumber").get();
		ldap.close();
		// The expected shape is 64 hex digits of salt, the iteration count 100000, 64 hex digits
		// of hash, and a trailing comma.
		assertTrue(history, history.matches("\\p{XDigit}{64}:100000:\\p{XDigit}{64},"));
		// Splitting on colon and comma gives salt, count and hash at indexes 0, 1 and 2.
		String[] hash = history.split("[:,]");
		// Recomputes the hash from the new password with the same salt and count; a 256-bit key
		// gives 32 bytes, which are the 64 hex digits.
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
				.generateSecret(new PBEKeySpec("Other-0815x".toCharArray(), HexFormat.of().parseHex(hash[0]), 100000, 256)).getEncoded();
		// formatHex writes lower case, so the stored hash is lowered before the two are compared.
		assertEquals(HexFormat.of().formatHex(key), hash[2].toLowerCase());
	}

	/** A password reset: the mailed link (once) sets a new password and mails it; it logs in, the old one not. */
	@Test
	public void passwordResetThroughTheMailedLink() throws Exception
	{
		addUser("fritz", false);
		Browser browser = new Browser();
		browser.get("/ssp/template/layout.jsf");
		browser.get("/ssp/passwordreset/resetPassword.jsf");
		browser.click("reset:submit", "reset:customerName", customerName, "reset:username", "fritz");
		assertTrue(browser.page, browser.page.contains("A mail with a link to reset your password has been sent to you."));
		DirContext ldap = ldap();
		// The reset token is stored in carLicense of the user's entry.
		String token = (String) ldap.getAttributes("uid=fritz," + usersDn, new String[] { "carLicense" }).get("carLicense").get();
		ldap.close();

		browser.get("/ssp/passwordreset/resetPassword.jsf");
		browser.click("reset:submit", "reset:customerName", customerName, "reset:username", "nobody");
		assertTrue(browser.page, browser.page.contains("Customer or user unknown."));

		// Picks the recorded mail to fritz that carries his token; orElse gives an empty text, so
		// the following find fails with a readable message instead of an exception.
		String mail = Program.recorded("smtp").stream().filter(m -> m.contains("fritz@localhost") && m.contains(token)).findFirst().orElse("");
		// the link names the program's HTTPS address: followed at the address of the tests
		String link = find(mail, "https://[^/]+(/ssp/passwordreset\\?\\S+)");
		browser.get(link);
		assertTrue(browser.page, browser.page.contains("A mail with your new password has been sent to you."));
		// The new-password mail uses the setup's template of customer name, colon and password, so
		// the word after that prefix is the password; the search runs over all recorded mails
		// joined.
		String password = find(String.join("\n", Program.recorded("smtp")), customerName + ": (\\w+)");
		// Following the same link a second time is refused, so a link sets a password only once.
		browser.get(link);
		assertTrue(browser.page, browser.page.contains("Customer or user unknown."));
		browser.login(customerName + ":fritz", PASSWORD);
		assertTrue(browser.page, browser.page.contains("id=\"loginError\""));
		browser.login(customerName + ":fritz", password);
		assertTrue(browser.page, browser.page.contains(">" + customerName + ":fritz<"));
	}

	/** An administrator whose token an earlier reset cleared is not reset by a link with an empty token. */
	@Test
	public void adminResetLinkWithEmptyTokenIsRefused() throws Exception
	{
		// An administrator row whose stored password is the text old, so an unwanted reset would
		// show as a changed value.
		long admin = Program.update("insert into mdm_user (customerid, email, firstname, lastname, loginname, password, insertdate) values (?, 'admin@localhost', 'Ada', 'Admin', 'admin', 'old', now())", customer);
		Program.update("insert into mdm_user_property (userid, propertykey, value, insertdate) values (?, 'pwd_reset_token', '', now())", admin);
		Browser browser = new Browser();
		// The link carries the customer and user ids with an empty t parameter, matching the empty
		// stored token.
		browser.get("/ssp/passwordreset?cid=" + customer + "&uid=" + admin + "&t=&ut=a");
		assertTrue(browser.page, browser.page.contains("Customer or user unknown."));
		assertEquals(List.of("old"), Program.query("select password from mdm_user where userid = ?", admin));
	}

	/** With an address whitelist, a client from another address is refused; localhost still passes. */
	@Test
	public void requestFromOutsideTheWhitelistIsRefused() throws Exception
	{
		Program.update("update mdm_system set value = '10.9.8.7' where paramkey = 'config.ssp.accessIpWhitelist'");
		try
		{
			Program.redeploy();
			assertTrue(rawGet("127.0.0.2").startsWith("HTTP/1.1 403"));
			assertTrue(rawGet("127.0.0.1").startsWith("HTTP/1.1 200"));
		}
		finally
		{
			// the running program keeps the list (localhost always passes) until it is deployed again
			Program.update("update mdm_system set value = '' where paramkey = 'config.ssp.accessIpWhitelist'");
		}
	}

	/** The first line of the answer to a GET of the login page, sent from the given local address. */
	private static String rawGet(String from) throws Exception
	{
		URI url = URI.create(Program.URL);
		// Binds the client end of the socket to the given address, with port 0 for any free port,
		// so the server sees that address as the request's origin.
		try (Socket socket = new Socket(InetAddress.getByName("127.0.0.1"), url.getPort(), InetAddress.getByName(from), 0))
		{
			OutputStream out = socket.getOutputStream();
			// Connection: close makes the server end the stream after its answer, which lets
			// readAllBytes return.
			out.write(("GET /ssp/template/layout.jsf HTTP/1.1\r\nHost: localhost\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			InputStream in = socket.getInputStream();
			// ISO-8859-1 maps every byte to one character, so the status line is read whatever the
			// body's encoding.
			return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}

	/** A user of the customer's internal directory in its portal group; returns his GUID. */
	private static String addUser(String uid, boolean mustChangePassword) throws Exception
	{
		String dn = "uid=" + uid + "," + usersDn;
		DirContext ldap = ldap();
		BasicAttributes user = attributes("objectClass", "inetOrgPerson", "uid", uid, "cn", uid, "sn", uid, "givenName", uid, "userPassword", PASSWORD,
				"mail", uid + "@localhost");
		if (mustChangePassword)
		{
			// employeeNumber set to true is what makes the portal demand a password change at
			// login in the forced-change tests.
			user.put("employeeNumber", "true");
		}
		ldap.createSubcontext(dn, user);
		// Membership in the login group is what lets the user past the portal's group check.
		ldap.modifyAttributes(sspGroupDn, new ModificationItem[] { new ModificationItem(DirContext.ADD_ATTRIBUTE, new BasicAttribute("member", dn)) });
		// The entry's UUID is returned as the GUID that addIosDevice stores as the device's owner.
		String guid = (String) ldap.getAttributes(dn, new String[] { "entryUUID" }).get("entryUUID").get();
		ldap.close();
		return guid;
	}

	/** A managed iOS 7 device (reachable by iOS MDM) that the user registered in the portal. */
	private static long addIosDevice(String userGuid, String description) throws Exception
	{
		// The nanoTime suffix gives each device a distinct name, and both flags are set to 1.
		long device = Program.update("insert into device (customerid, name, description, osid, managed, compliant, insertdate) values (?, ?, ?, ?, 1, 1, now())",
				customer, "ssp-" + System.nanoTime(), description, iosOs);
		Program.update("insert into devicegrouprel (deviceid, devicegroupid) values (?, ?)", device, group);
		// The owner's GUID together with directory 0 ties the device to a user of the internal
		// directory; Finished marks its enrollment as done.
		String[][] properties = { { "Selfprovisioning Device", userGuid }, { "LDAP Server ID", "0" }, { "Selfprovisioning State", "Finished" },
				{ "Apple push server token", "746f6b656e" }, { "iOS MDM Magic Value", "magic" }, { "Phonenumber", "+4930123456" } };
		for (String[] property : properties)
		{
			Program.update("insert into deviceproperty (deviceid, propertykey, value, type, insertdate) values (?, ?, ?, 'server', now())", device, property[0], property[1]);
		}
		return device;
	}

	/**
	 * Opens a new connection bound as the directory's admin on each call; every caller closes it
	 * after use.
	 */
	private static DirContext ldap() throws Exception
	{
		Hashtable<String, String> env = new Hashtable<>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, "ldap://localhost:18389");
		env.put(Context.SECURITY_PRINCIPAL, "cn=admin,dc=internaluser,dc=com");
		env.put(Context.SECURITY_CREDENTIALS, "admin");
		return new InitialDirContext(env);
	}

	private static BasicAttributes attributes(String... namesAndValues)
	{
		// The true argument makes attribute names case-insensitive.
		BasicAttributes attributes = new BasicAttributes(true);
		for (int i = 0; i < namesAndValues.length; i += 2)
		{
			// Expects name and value pairs, and an odd count throws at the last name. A repeated
			// name adds a value to the existing attribute, so objectClass given twice yields one
			// attribute with two values.
			if (attributes.get(namesAndValues[i]) == null)
			{
				attributes.put(namesAndValues[i], namesAndValues[i + 1]);
			}
			else
			{
				attributes.get(namesAndValues[i]).add(namesAndValues[i + 1]);
			}
		}
		return attributes;
	}

	private static String find(String text, String regex)
	{
		Matcher matcher = Pattern.compile(regex).matcher(text);
		// The failure message holds both the pattern and the searched text; every pattern passed
		// in needs a first capture group, since group 1 is returned.
		assertTrue(regex + " in " + text, matcher.find());
		return matcher.group(1);
	}

	/** A browser: keeps its cookies and follows redirects; submits the portal's form as its buttons do. */
	private static final class Browser
	{
		/**
		 * The CookieManager keeps the session cookie between requests, and redirects are followed,
		 * so a page is always the final answer.
		 */
		private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).followRedirects(HttpClient.Redirect.NORMAL).build();
		/**
		 * The body of the last answer; row and click work on it.
		 */
		private String page;
		/**
		 * The last POST, kept so that resubmit can send exactly the same request again.
		 */
		private HttpRequest last;

		void get(String path) throws Exception
		{
			page = http.send(Program.request(path).GET().build(), HttpResponse.BodyHandlers.ofString()).body();
		}

		void login(String user, String password) throws Exception
		{
			get("/ssp/template/layout.jsf");
			// Loads the layout page first, as a browser would, then posts the credentials; page
			// then holds what the login answered.
			post("/ssp/loginservlet/login", Map.of("j_username", user, "j_password", password));
		}

		/** The client id prefix of the device list's row that shows the device. */
		String row(String description)
		{
			// Pattern.quote makes the description match literally; the captured row index is
			// joined to the list's client id prefix.
			return "main:showDevices:devices:" + find(page, "id=\"main:showDevices:devices:(\\d+):description\">" + Pattern.quote(description) + "<");
		}

		/** Submits the page's form (its hidden fields, the given fields) with the given button or link. */
		void click(String button, String... fields) throws Exception
		{
			// Hidden fields go in first, so fields given by the caller replace a hidden field of
			// the same name, and the map keeps the order in which they were inserted.
			Map<String, String> form = new LinkedHashMap<>();
			Matcher hidden = Pattern.compile("<input[^>]*type=\"hidden\"[^>]*>").matcher(page);
			while (hidden.find())
			{
				// find asserts that every hidden input has both a name and a value attribute.
				form.put(find(hidden.group(), "name=\"([^\"]*)\""), find(hidden.group(), "value=\"([^\"]*)\""));
			}
			for (int i = 0; i < fields.length; i += 2)
			{
				form.put(fields[i], fields[i + 1]);
			}
			if (button != null)
			{
				// The button is posted under its own client id as name and value, which tells the
				// page which button was pressed; a null button sends the form without one.
				form.put(button, button);
			}
			// Posts to the action of the first form whose attributes appear in exactly this order.
			post(find(page, "<form id=\"[^\"]*\" name=\"[^\"]*\" method=\"post\" action=\"([^\"]*)\""), form);
		}

		private void post(String path, Map<String, String> form) throws Exception
		{
			// Names and values are URL-encoded as UTF-8 and joined with ampersands, as an HTML
			// form sends them.
			String body = form.entrySet().stream().map(field -> URLEncoder.encode(field.getKey(), StandardCharsets.UTF_8) + "="
					+ URLEncoder.encode(field.getValue(), StandardCharsets.UTF_8)).collect(Collectors.joining("&"));
			last = Program.request(path).header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(body)).build();
			resubmit();
		}

		/** Sends the last form once more. */
		void resubmit() throws Exception
		{
			page = http.send(last, HttpResponse.BodyHandlers.ofString()).body();
			// Any answer containing the word Exception fails the test, whatever step produced it.
			assertFalse(page, page.contains("Exception"));
		}
	}
}
