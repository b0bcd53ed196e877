package com.tornebex.smartman.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** An enrolled Windows Phone in management sessions (SyncML DM 1.2) at the Windows Phone MDM servlet. */
public class WinPhoneMdmIT
{
	static final String MDM = "/smartman/winphone/mdm";

	/** One management session of an enrolled phone; its messages are told apart by the session cookie. */
	static final class Session
	{
		final WinPhoneEnrollmentIT.Phone phone;
		final String udid = String.format("%032X", System.nanoTime());
		int msgId;

		Session(WinPhoneEnrollmentIT.Phone phone)
		{
			this.phone = phone;
		}

		String send(String cred, String body) throws Exception
		{
			msgId++;
			String message = "<SyncML xmlns=\"SYNCML:SYNCML1.2\"><SyncHdr><VerDTD>1.2</VerDTD><VerProto>DM/1.2</VerProto><SessionID>1</SessionID><MsgID>" + msgId
					+ "</MsgID><Target><LocURI>" + Program.URL + MDM + "</LocURI></Target><Source><LocURI>" + udid + "</LocURI></Source>" + cred
					+ "</SyncHdr><SyncBody>" + body + "<Final/></SyncBody></SyncML>";
			HttpResponse<String> response = phone.http.send(Program.request(MDM).header("Content-Type", OmaDmIT.XML)
					.POST(HttpRequest.BodyPublishers.ofString(message)).build(), HttpResponse.BodyHandlers.ofString());
			assertEquals(200, response.statusCode());
			assertEquals(OmaDmIT.XML, response.headers().firstValue("Content-Type").get());
			return response.body();
		}

		/** The first message: the credentials of the provisioning document, a client-initiated alert and the device information. */
		String start(String user, String password) throws Exception
		{
			return send("<Cred><Meta><Format xmlns=\"syncml:metinf\">b64</Format><Type xmlns=\"syncml:metinf\">syncml:auth-basic</Type></Meta><Data>"
					+ Base64.getEncoder().encodeToString((user + ":" + password).getBytes()) + "</Data></Cred>",
					"<Alert><CmdID>1</CmdID><Data>1201</Data></Alert><Replace><CmdID>2</CmdID><Item><Source><LocURI>./DevInfo/DevId</LocURI></Source><Data>" + udid
							+ "</Data></Item><Item><Source><LocURI>./DevInfo/Man</LocURI></Source><Data>NOKIA</Data></Item><Item><Source><LocURI>./DevInfo/Mod"
							+ "</LocURI></Source><Data>Lumia 920</Data></Item></Replace>");
		}
	}

	static String parm(String document, String name)
	{
		return WinPhoneEnrollmentIT.first("value=\"APPSRV\".*?name=\"" + name + "\" value=\"([^\"]+)\"", document);
	}

	/** The rows and file of a Windows Phone profile with a password policy and the given further payloads, assigned to the device for installation. */
	static long assignProfile(WinPhoneEnrollmentIT.Phone phone, String payloads) throws Exception
	{
		long profile = Program.update("insert into rcsmanagedobject (customerid, internalname, internalversion, name, version, objecttype, invisible, insertdate,"
				+ " tan) values (?, ?, 1, ?, '1.0', 'WinPhoneProfile', 0, now(), 0)", phone.customer, phone.name, phone.name);
		Program.update("insert into file (rcsobjectid, file, mimetype, insertdate, tan) values (?, 'profile.xml', 'text/xml', now(), 0)", profile);
		Path folder = Paths.get(Program.query("select value from mdm_system where paramkey = 'config.core.objectBasePath'").get(0),
				String.valueOf(phone.customer), phone.name, "1");
		Files.createDirectories(folder);
		Files.writeString(folder.resolve("profile.xml"), "<WindowsPhoneProfile payloadUUID=\"P1\"><passwordPolicy payloadUUID=\"P2\">"
				+ "<devicePasswordEnabled>true</devicePasswordEnabled><allowSimpleDevicePassword>false</allowSimpleDevicePassword>"
				+ "<minDevicePasswordLength>6</minDevicePasswordLength><alphanumericDevicePasswordRequired>1</alphanumericDevicePasswordRequired>"
				+ "<devicePasswordExpiration>0</devicePasswordExpiration><devicePasswordHistory>0</devicePasswordHistory>"
				+ "<maxDevicePasswordFailedAttempts>10</maxDevicePasswordFailedAttempts><maxInactivityTimeDeviceLock>5</maxInactivityTimeDeviceLock>"
				+ "</passwordPolicy>" + payloads + "</WindowsPhoneProfile>");
		return Program.update("insert into assignedrcsmo (status, action, deviceid, rcsobjectid, insertdate, tan) values ('assigned', 'install', ?, ?, now(), 0)",
				phone.device, profile);
	}

	@Test
	public void aSessionGetsTheDeviceDetailsAndThePoliciesOfItsProfileAndTheResultsAreStored() throws Exception
	{
		WinPhoneEnrollmentIT.Phone phone = new WinPhoneEnrollmentIT.Phone();
		String document = phone.enroll();
		long assignment = assignProfile(phone, "");
		Session session = new Session(phone);

		String first = session.start(parm(document, "AAUTHNAME"), parm(document, "AAUTHSECRET"));
		assertEquals("212", OmaDmIT.headerStatus(first));
		assertEquals(List.of("200"), Program.query("select status from transition where transitionid = ?", phone.enrollment));
		String details = session.send("", OmaDmIT.reply(first, "212", Map.of("./DevDetail/OEM", "NOKIA")));
		assertTrue(details, details.contains("<LocURI>./DevDetail/SwV</LocURI>"));

		// a version new to the database
		String version = "8.0." + System.nanoTime() % 100000 + ".390";
		String policies = session.send("", OmaDmIT.reply(details, "200", Map.of("./DevDetail/SwV", version, "./DevDetail/OEM", "NOKIA",
				"./DevInfo/DevId", session.udid, "./DevDetail/Ext/Microsoft/DeviceName", "Lumia of " + phone.name)));
		assertTrue(policies, policies.matches(".*<Sequence><CmdID>\\d+</CmdID><Replace>.*<LocURI>./Vendor/MSFT/DeviceLock/Provider/smartman/MinDevicePasswordLength"
				+ "</LocURI></Target><Meta><Format xmlns=\"syncml:metinf\">int</Format></Meta><Data>6</Data>.*"));
		String finalGets = session.send("", OmaDmIT.reply(policies, "200", Map.of()));
		String last = session.send("", OmaDmIT.reply(finalGets, "200", Map.of()));
		assertFalse(last, last.contains("<Get>") || last.contains("<Replace>"));

		assertEquals(List.of("OEM=NOKIA", "UDID=" + session.udid.toLowerCase(), "User specified device name=Lumia of " + phone.name,
				"WinPhoneVersion=" + version), Program.query("select concat(propertykey, '=', value) from deviceproperty where deviceid = ? and propertykey in"
						+ " ('OEM', 'UDID', 'User specified device name', 'WinPhoneVersion') order by propertykey", phone.device));
		assertEquals(List.of("Windows Phone " + version), Program.query("select o.name from device d join os o on o.osid = d.osid where d.deviceid = ? and o.customerid is null",
				phone.device));
		assertEquals(List.of("installed verify"), Program.query("select concat(status, ' ', action) from assignedrcsmo where assignedrcsmoid = ?", assignment));
		assertEquals(List.of("200"), Program.query("select c.result from transition t join omadmcommand c on c.foreignid = t.rcsobjectid where t.deviceid = ?"
				+ " and t.packagename = 'refresh: Management session' and c.name = 'MinDevicePasswordLengthCommand'", phone.device));
	}

	/** A device property value goes into the profile as it is, even one that reads like a placeholder of the profile. */
	@Test
	public void aDevicePropertyValueGoesIntoTheProfileAsItIs() throws Exception
	{
		WinPhoneEnrollmentIT.Phone phone = new WinPhoneEnrollmentIT.Phone();
		String document = phone.enroll();
		String name = "Mail of %_EXT(a;b)_%";
		WinPhoneEnrollmentIT.property(phone.device, "User specified device name", name);
		assignProfile(phone, "<easAccount payloadUUID=\"P3\"><emailAddress>m@localhost</emailAddress><accountName>%_DEVPROP(User specified device name)_%"
				+ "</accountName><serverName>mail.localhost</serverName><userName>m</userName><useSSL>true</useSSL><schedule>0</schedule><mailAgeFilter>0"
				+ "</mailAgeFilter><syncEmail>true</syncEmail><syncContacts>false</syncContacts><syncCalendar>false</syncCalendar><syncTask>false</syncTask></easAccount>");
		Session session = new Session(phone);

		String first = session.start(parm(document, "AAUTHNAME"), parm(document, "AAUTHSECRET"));
		String details = session.send("", OmaDmIT.reply(first, "212", Map.of("./DevDetail/OEM", "NOKIA")));
		String policies = session.send("", OmaDmIT.reply(details, "200", Map.of("./DevDetail/SwV", "8.0.10211.204", "./DevDetail/OEM", "NOKIA",
				"./DevInfo/DevId", session.udid, "./DevDetail/Ext/Microsoft/DeviceName", name)));
		assertTrue(policies, policies.contains("<Data>" + name + "</Data>"));
	}

	@Test
	public void wrongCredentialsAreRefused() throws Exception
	{
		WinPhoneEnrollmentIT.Phone phone = new WinPhoneEnrollmentIT.Phone();
		String document = phone.enroll();
		String first = new Session(phone).start(parm(document, "AAUTHNAME"), "wrong");
		assertEquals("401", OmaDmIT.headerStatus(first));
		assertFalse(first, first.contains("<Get>"));
		assertEquals(List.of("100"), Program.query("select status from transition where transitionid = ?", phone.enrollment));
	}
}
