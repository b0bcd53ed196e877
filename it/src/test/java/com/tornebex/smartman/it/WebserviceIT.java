package com.tornebex.smartman.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.CookieManager;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The admin web service (SOAP) with its JAAS login: an admin of customer 0 (MTA) and the admin of a
 * customer that the MTA admin creates through the service.
 */
public class WebserviceIT
{
	private static final String PATH = "/smartman/ws/MDMWebservice";
	private static final String PASSWORD = "Ws-Secret-42";

	private static final long UNIQUE = System.nanoTime();
	private static final String MTA_USER = "ws-mta-" + UNIQUE;
	private static final String CUSTOMER = "WS customer " + UNIQUE;
	private static long customerId;
	private static long deviceId;
	private static long iosOs;
	private static long androidOs;
	private static long windowsPhoneOs;

	@BeforeClass
	public static void makeAdminCustomerAndDevice() throws Exception
	{
		Program.update("insert into mdm_user (customerid, loginname, password, roleid, insertdate) values (0, ?, ?, "
				+ "(select roleid from mdm_role where customerid is null and name = 'Administrator'), now())", MTA_USER, pbkdf2(PASSWORD));
		Client mta = new Client();
		assertTrue(mta.login("MTA", MTA_USER, PASSWORD));
		String created = mta.call("createAndSaveCustomer", "<name>" + CUSTOMER + "</name><externalId>ext-" + UNIQUE + "</externalId>"
				+ "<techContactLastName>Doe</techContactLastName><techContactFirstName>Jane</techContactFirstName><techContactEmail>tech@example.com</techContactEmail>"
				+ "<adminUserLoginName>admin</adminUserLoginName><adminUserLastName>Admin</adminUserLastName><adminUserFirstName>Ada</adminUserFirstName>"
				+ "<adminUserEmail>admin@example.com</adminUserEmail><adminUserPassword>" + PASSWORD + "</adminUserPassword>"
				+ "<adminUserPasswordNeedsChange>false</adminUserPasswordNeedsChange>");
		customerId = Long.parseLong(value(created, "customerId"));
		iosOs = os("iOS", "iphone", "6.0");
		androidOs = os("Android", "android", "4.0");
		windowsPhoneOs = os("Windows Phone", "windowsphone", "8.0");
		deviceId = Program.update("insert into device (customerid, name, description, osid, managed, compliant, insertdate) values (?, ?, 'a phone', ?, 1, 1, now())",
				customerId, "phone-" + UNIQUE, androidOs);
		Program.update("insert into devicegrouprel (deviceid, devicegroupid) select ?, devicegroupid from devicegroup where customerid = ? and name = 'Default'", deviceId, customerId);
		Program.update("insert into deviceproperty (deviceid, propertykey, value, type, insertdate) values (?, 'Phonenumber', '+49301234', 'server', now()), (?, 'IMEI', '350000000000001', 'device', now())",
				deviceId, deviceId);
	}

	@AfterClass
	public static void removeCustomerAndAdmin() throws Exception
	{
		Client admin = new Client();
		if (customerId != 0 && admin.login(CUSTOMER, "admin", PASSWORD))
		{
			for (String id : Program.query("select deviceid from device where customerid = ?", customerId))
			{
				admin.call("removeDevice", "<device><id>" + id + "</id></device>");
			}
			Client mta = new Client();
			mta.login("MTA", MTA_USER, PASSWORD);
			mta.call("removeCustomer", "<customer><id>" + customerId + "</id><name>" + CUSTOMER + "</name><externalId>ext-" + UNIQUE + "</externalId></customer>");
		}
		Program.update("delete from mdm_user_property where userid in (select userid from mdm_user where customerid = 0 and loginname = ?)", MTA_USER);
		Program.update("delete from failedlogin where customer = 'MTA' and username = ?", MTA_USER);
		Program.update("delete from mdm_user where customerid = 0 and loginname = ?", MTA_USER);
	}

	@Test
	public void servesItsWsdlAndLogsInWithTheRightPasswordOnlyCountingFailedLogins() throws Exception
	{
		HttpResponse<String> wsdl = Program.send(Program.request(PATH + "?wsdl"));
		assertEquals(200, wsdl.statusCode());
		assertTrue(wsdl.body().contains("name=\"MDMWebserviceService\""));
		assertTrue(wsdl.body().contains("<wsdl:operation name=\"createTaskBundleTransition\">"));

		Client mta = new Client();
		assertFalse(mta.login("MTA", MTA_USER, "wrong"));
		assertEquals(List.of("1"), Program.query("select p.value from mdm_user_property p join mdm_user u on u.userid = p.userid "
				+ "where u.customerid = 0 and u.loginname = ? and p.propertykey = 'pwd_failed_login_count'", MTA_USER));
		assertEquals(List.of("admingui 1"), Program.query("select concat(resource, ' ', reasoncode) from failedlogin where customer = 'MTA' and username = ?", MTA_USER));
		assertEquals("not logged in", value(mta.call("listCustomers", ""), "faultstring"));

		assertTrue(mta.login("MTA", MTA_USER, PASSWORD));
		assertEquals(List.of(), Program.query("select p.value from mdm_user_property p join mdm_user u on u.userid = p.userid "
				+ "where u.customerid = 0 and u.loginname = ? and p.propertykey = 'pwd_failed_login_count'", MTA_USER));
		String customers = mta.call("listCustomers", "<customerFilter><name>" + CUSTOMER + "</name></customerFilter>");
		assertEquals(String.valueOf(customerId), value(customers, "id"));

		assertEquals("true", value(mta.call("logout", ""), "logoutSuccess"));
		assertEquals("not logged in", value(mta.call("listCustomers", ""), "faultstring"));
	}

	@Test
	public void aCustomerAdminReadsDevicesAndManagesGroupsProfilesAndTaskBundles() throws Exception
	{
		Client admin = new Client();
		assertTrue(admin.login(CUSTOMER, "admin", PASSWORD));

		String device = value(admin.call("listDevices", "<deviceFilter><id>" + deviceId + "</id></deviceFilter>"), "deviceList");
		assertEquals("phone-" + UNIQUE, value(device, "name"));
		assertEquals("+49301234", value(device, "phoneNumber"));
		assertTrue(device.contains("<properties><propertyKey>IMEI</propertyKey><value>350000000000001</value><type>device</type></properties>"));

		String group = value(admin.call("listDeviceGroups", "<deviceGroupFilter><name>Default</name></deviceGroupFilter>"), "deviceGroupList");
		String sets = group.substring(group.indexOf("<complianceSetCorporate>"));
		String groupId = value(admin.call("saveDeviceGroup", "<deviceGroup><name>Sales</name><description>sales team</description>" + sets + "</deviceGroup>"), "deviceGroupId");
		admin.call("saveDeviceGroup", "<deviceGroup><id>" + groupId + "</id><name>Sales EMEA</name><description>sales team</description>" + sets + "</deviceGroup>");
		assertEquals(List.of("Sales EMEA"), Program.query("select name from devicegroup where devicegroupid = ?", groupId));
		assertEquals("true", value(admin.call("removeDeviceGroup", "<deviceGroup><id>" + groupId + "</id><name>Sales EMEA</name><description>sales team</description>" + sets + "</deviceGroup>"), "success"));
		assertEquals(List.of(), Program.query("select name from devicegroup where devicegroupid = ?", groupId));

		String content = Base64.getEncoder().encodeToString(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
				+ "<key>PayloadIdentifier</key><string>com.example.ws" + UNIQUE + "</string><key>PayloadType</key><string>Configuration</string>"
				+ "<key>PayloadUUID</key><string>ws-" + UNIQUE + "</string><key>PayloadVersion</key><integer>1</integer><key>PayloadContent</key><array/></dict></plist>")
				.getBytes(StandardCharsets.UTF_8));
		String profileId = value(admin.call("saveIOSProfile", "<iosProfile><name>Mail</name><description>mail settings</description><version>1</version>"
				+ "<operatingSystems><id>" + iosOs + "</id><name>iOS</name><version>6.0</version><platform>iphone</platform></operatingSystems>"
				+ "<content>" + content + "</content></iosProfile>"), "iosProfileId");
		String profile = value(admin.call("listIOSProfiles", "<iosProfileFilter><id>" + profileId + "</id></iosProfileFilter>"), "iosProfileList");
		assertEquals("Mail", value(profile, "name"));
		assertEquals(content, value(profile, "content"));

		String bundleId = value(admin.call("saveTaskBundle", "<taskBundle><name>Welcome</name><version>1</version>"
				+ "<operatingSystems><id>" + androidOs + "</id><name>Android</name><version>4.0</version><platform>android</platform></operatingSystems>"
				+ "<tasks><type>TextSms</type><name>Hello</name><messageText>welcome</messageText><enforce>true</enforce></tasks></taskBundle>"), "taskBundleId");
		String bundle = value(admin.call("listTaskBundles", "<taskBundleFilter><id>" + bundleId + "</id></taskBundleFilter>"), "taskBundleList");
		assertEquals("Welcome", value(bundle, "name"));
		String transitionId = value(admin.call("createTaskBundleTransition", "<device>" + device + "</device><taskBundle>" + bundle + "</taskBundle>"), "transitionId");
		assertEquals(List.of(deviceId + " taskbundle: Welcome 1"), Program.query("select concat(deviceid, ' ', packagename) from transition where transitionid = ?", transitionId));
		assertTrue(admin.call("listTransitions", "").contains("<transitionList><id>" + transitionId + "</id>"));
	}

	@Test
	public void aDeviceWithoutDescriptionIsRemoved() throws Exception
	{
		Client admin = new Client();
		assertTrue(admin.login(CUSTOMER, "admin", PASSWORD));
		long device = Program.update("insert into device (customerid, name, osid, managed, compliant, insertdate) values (?, ?, ?, 1, 1, now())",
				customerId, "bare-" + UNIQUE, androidOs);
		assertEquals("true", value(admin.call("removeDevice", "<device><id>" + device + "</id></device>"), "success"));
		assertEquals(List.of(), Program.query("select deviceid from device where deviceid = ?", device));
	}

	@Test
	public void addingADeviceIsRefusedByTheLicenceCheck() throws Exception
	{
		Client admin = new Client();
		assertTrue(admin.login(CUSTOMER, "admin", PASSWORD));
		String group = value(admin.call("listDeviceGroups", "<deviceGroupFilter><name>Default</name></deviceGroupFilter>"), "deviceGroupList");
		int logged = Program.applicationLog().length();
		String answer = admin.call("saveDevice", "<device><name>new-" + UNIQUE + "</name><description>new phone</description><phoneNumber>+49305678</phoneNumber>"
				+ "<operatingSystem><id>" + windowsPhoneOs + "</id><name>Windows Phone</name><version>8.0</version><platform>windowsphone</platform></operatingSystem><group>" + group + "</group>"
				+ "<properties><propertyKey>IMEI</propertyKey><value>350000000000002</value><type>device</type></properties></device>");
		assertEquals("could not save device", value(answer, "faultstring"));
		String log = Program.applicationLog().substring(logged);
		assertTrue(log.contains("could not save device due to an unknown error") && log.contains("DeviceUtils.checkIfLicenseAllowsSavingDevice"));
		assertEquals(List.of(), Program.query("select deviceid from device where name = ?", "new-" + UNIQUE));
	}

	@Test
	public void adminUsersAreSetAndReadAndAUserLackingARightIsRefused() throws Exception
	{
		Client admin = new Client();
		assertTrue(admin.login(CUSTOMER, "admin", PASSWORD));
		String user = value(admin.call("createAdminUser", "<userName>second</userName><lastName>Second</lastName><firstName>Sam</firstName><email>sam@example.com</email>"), "adminUser");
		String userId = value(admin.call("saveAdminUser", "<adminUser>" + user + "<password>" + PASSWORD + "</password></adminUser>"), "adminUserId");
		assertEquals("Second", value(admin.call("listAdminUsers", "<adminUserFilter><id>" + userId + "</id></adminUserFilter>"), "lastName"));
		assertTrue(new Client().login(CUSTOMER, "second", PASSWORD));

		long role = Program.update("insert into mdm_role (customerid, name, description, insertdate) values (?, 'Browse devices', 'devices only', now())", customerId);
		Program.update("insert into mdm_rolerightrel (roleid, rightid) select ?, rightid from mdm_right where name = 'DEVICE_BROWSE'", role);
		String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(PASSWORD.getBytes(StandardCharsets.UTF_8)));
		Program.update("insert into mdm_user (customerid, loginname, password, roleid, insertdate) values (?, 'viewer', ?, ?, now())", customerId, md5, role);
		try
		{
			Client viewer = new Client();
			assertTrue(viewer.login(CUSTOMER, "viewer", PASSWORD));
			String hash = Program.query("select password from mdm_user where customerid = ? and loginname = 'viewer'", customerId).get(0);
			assertTrue(hash.length() == 136 && hash.contains(":100000:"));
			assertTrue(viewer.call("listDevices", "").contains("<name>phone-" + UNIQUE + "</name>"));
			assertEquals("right DEVICEGROUP_UPDATE is necessary to execute this action", value(viewer.call("saveDeviceGroup", "<deviceGroup><name>x</name></deviceGroup>"), "faultstring"));
			assertEquals("right USER_BROWSE is necessary to execute this action", value(viewer.call("listAdminUsers", ""), "faultstring"));
		}
		finally
		{
			Program.update("delete from mdm_user where customerid = ? and loginname = 'viewer'", customerId);
			Program.update("delete from mdm_role where roleid = ?", role);
		}
	}

	@Test
	public void listedAdminUsersCarryNoPasswordAndAreWrittenBackWithIt() throws Exception
	{
		Client admin = new Client();
		assertTrue(admin.login(CUSTOMER, "admin", PASSWORD));
		String created = value(admin.call("createAdminUser", "<userName>fourth</userName><lastName>Fourth</lastName><firstName>Fay</firstName><email>fay@example.com</email>"), "adminUser");
		String userId = value(admin.call("saveAdminUser", "<adminUser>" + created + "<password>" + PASSWORD + "</password></adminUser>"), "adminUserId");
		String hash = Program.query("select password from mdm_user where userid = ?", userId).get(0);
		String user = value(admin.call("listAdminUsers", "<adminUserFilter><id>" + userId + "</id></adminUserFilter>"), "adminUserList");
		assertFalse(user, user.contains(hash) || user.contains("<password>"));

		admin.call("saveAdminUser", "<adminUser>" + user.replace("<lastName>Fourth</lastName>", "<lastName>Forth</lastName>") + "</adminUser>");
		assertEquals(List.of("Forth " + hash), Program.query("select concat(lastname, ' ', password) from mdm_user where userid = ?", userId));
		assertEquals(List.of(hash + ","), Program.query("select value from mdm_user_property where userid = ? and propertykey = 'pwd_previous_passwords'", userId));
	}

	@Test
	public void anAdminUserSavedAgainWithoutPasswordKeepsIt() throws Exception
	{
		Client admin = new Client();
		assertTrue(admin.login(CUSTOMER, "admin", PASSWORD));
		String user = value(admin.call("createAdminUser", "<userName>third</userName><lastName>Third</lastName><firstName>Tom</firstName><email>tom@example.com</email>"), "adminUser");
		String userId = value(admin.call("saveAdminUser", "<adminUser>" + user + "<password>" + PASSWORD + "</password></adminUser>"), "adminUserId");
		admin.call("saveAdminUser", "<adminUser><id>" + userId + "</id><userName>third</userName><lastName>Thorne</lastName><firstName>Tom</firstName><email>tom@example.com</email></adminUser>");
		assertEquals(List.of("Thorne"), Program.query("select lastname from mdm_user where userid = ?", userId));
		assertTrue(new Client().login(CUSTOMER, "third", PASSWORD));
	}

	@Test
	public void aComplianceCriterionWithoutActionsIsSaved() throws Exception
	{
		Client admin = new Client();
		assertTrue(admin.login(CUSTOMER, "admin", PASSWORD));
		String setId = value(admin.call("saveComplianceSet", "<complianceSet><name>Unrooted</name><description>no root</description><androidEnabled>true</androidEnabled>"
				+ "<criteria><criterionType>android_root_allowed</criterionType><value>false</value><platform>android</platform></criteria></complianceSet>"), "complianceSetId");
		assertEquals(List.of("android_root_allowed false"), Program.query("select concat(criteriakey, ' ', value) from compliancecriteria where compliancecriteriasetid = ?", setId));
	}

	/** A SOAP client with its own HTTP session, which holds the login. */
	private static final class Client
	{
		private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

		String call(String operation, String parameters) throws Exception
		{
			String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ws=\"http://ws.smartman.tornebex.com/\">"
					+ "<soapenv:Body><ws:" + operation + ">" + parameters + "</ws:" + operation + "></soapenv:Body></soapenv:Envelope>";
			HttpRequest request = Program.request(PATH).header("Content-Type", "text/xml; charset=utf-8").header("SOAPAction", "\"\"")
					.POST(HttpRequest.BodyPublishers.ofString(envelope)).build();
			return http.send(request, HttpResponse.BodyHandlers.ofString()).body();
		}

		boolean login(String customer, String user, String password) throws Exception
		{
			return "true".equals(value(call("login", "<customerName>" + customer + "</customerName><userName>" + user + "</userName><password>" + password + "</password>"), "loginSuccess"));
		}
	}

	/** The content of the first element of that name. */
	private static String value(String xml, String element)
	{
		int start = xml.indexOf("<" + element + ">");
		assertTrue(element + " in " + xml, start >= 0);
		start += element.length() + 2;
		return xml.substring(start, xml.indexOf("</" + element + ">", start));
	}

	private static long os(String name, String platform, String version) throws Exception
	{
		return Program.update("insert into os (customerid, name, platform, version, insertdate) values (?, ?, ?, ?, now())", customerId, name, platform, version);
	}

	/** A password hash as the program stores it: PBKDF2 with HmacSHA256, hex salt:iterations:key. */
	static String pbkdf2(String password) throws Exception
	{
		byte[] salt = new byte[32];
		new SecureRandom().nextBytes(salt);
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(password.toCharArray(), salt, 100000, 256)).getEncoded();
		HexFormat hex = HexFormat.of().withUpperCase();
		return hex.formatHex(salt) + ":100000:" + hex.formatHex(key);
	}
}
