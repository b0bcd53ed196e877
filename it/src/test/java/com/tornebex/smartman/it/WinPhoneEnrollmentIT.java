package com.tornebex.smartman.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.CookieManager;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;

/** A Windows Phone enrolls: Discovery, GetPolicies and RequestSecurityToken (SOAP) at the enrollment servlet. */
public class WinPhoneEnrollmentIT
{
	static final String ENROLLMENT = "/smartman/winphone/enrollment/";

	/** A phone of the test's own customer, waiting for enrollment as the enrollment transition left it. */
	static final class Phone
	{
		final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		final String name = "WP" + System.nanoTime();
		final String token = "t" + System.nanoTime();
		final String password = "pw" + System.nanoTime();
		final long customer;
		final long device;
		final long enrollment;
		final KeyPair keys;

		Phone() throws Exception
		{
			customer = Program.update("insert into customer (externalid, name, insertdate, tan) values (?, ?, now(), 0)", name, name);
			long os = Program.update("insert into os (customerid, name, platform, version, insertdate, tan)"
					+ " values (?, 'Windows Phone 8', 'windowsphone', '8.0.10211.204', now(), 0)", customer);
			long group = Program.update("insert into devicegroup (customerid, name, insertdate, tan) values (?, ?, now(), 0)", customer, name);
			device = Program.update("insert into device (customerid, name, osid, managed, compliant, insertdate, tan) values (?, ?, ?, 0, 1, now(), 0)",
					customer, name, os);
			Program.update("insert into devicegrouprel (deviceid, devicegroupid) values (?, ?)", device, group);
			property(device, "Activation token", token);
			property(device, "OmaDmEnrollmentPassword", password);
			enrollment = Program.update("insert into transition (customerid, deviceid, devicegroupid, enforce, scheduleddate, packagename, createdby, status,"
					+ " errorcode, insertdate, tan) values (?, ?, ?, 0, now(), 'winphoneenroll: test', 'admin', 4, 0, now(), 0)", customer, device, group);
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			keys = generator.generateKeyPair();
		}

		HttpResponse<String> post(String service, String envelope) throws Exception
		{
			return http.send(Program.request(ENROLLMENT + service).header("Content-Type", "application/soap+xml; charset=utf-8")
					.POST(HttpRequest.BodyPublishers.ofString(envelope)).build(), HttpResponse.BodyHandlers.ofString());
		}

		HttpResponse<String> getPolicies(String username, String password) throws Exception
		{
			return post("PolicyService.svc", envelope("http://schemas.microsoft.com/windows/pki/2009/01/enrollmentpolicy/IPolicy/GetPolicies", username, password,
					"<GetPolicies xmlns=\"http://schemas.microsoft.com/windows/pki/2009/01/enrollmentpolicy\"><client><lastUpdate xsi:nil=\"true\"/>"
							+ "<preferredLanguage xsi:nil=\"true\"/></client><requestFilter xsi:nil=\"true\"/></GetPolicies>"));
		}

		HttpResponse<String> requestSecurityToken(String username, String password) throws Exception
		{
			Security.addProvider(new BouncyCastleProvider());
			byte[] csr = new PKCS10CertificationRequest("SHA1withRSA", new X500Principal("CN=" + name), keys.getPublic(), null, keys.getPrivate())
					.getEncoded();
			return post("Service.svc", envelope("http://schemas.microsoft.com/windows/pki/2009/01/enrollment/RST/wstep", username, password,
					"<wst:RequestSecurityToken xmlns:wst=\"http://docs.oasis-open.org/ws-sx/ws-trust/200512\">"
							+ "<wst:TokenType>http://schemas.microsoft.com/5.0.0.0/ConfigurationManager/Enrollment/DeviceEnrollmentToken</wst:TokenType>"
							+ "<wst:RequestType>http://docs.oasis-open.org/ws-sx/ws-trust/200512/Issue</wst:RequestType>"
							+ "<wsse:BinarySecurityToken ValueType=\"http://schemas.microsoft.com/windows/pki/2009/01/enrollment#PKCS10\""
							+ " EncodingType=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd#base64binary\">"
							+ Base64.getEncoder().encodeToString(csr) + "</wsse:BinarySecurityToken></wst:RequestSecurityToken>"));
		}

		/** Enrolls with the phone's own credentials; returns the provisioning document. */
		String enroll() throws Exception
		{
			getPolicies(name + "\\" + token, password);
			return provisioningDocument(requestSecurityToken(name + "\\" + token, password).body());
		}
	}

	static void property(long device, String key, String value) throws Exception
	{
		Program.update("insert into deviceproperty (deviceid, propertykey, value, type, insertdate, tan) values (?, ?, ?, 'server', now(), 0)", device, key, value);
	}

	static String envelope(String action, String username, String password, String body)
	{
		return "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\"><s:Header>"
				+ "<a:Action s:mustUnderstand=\"1\">" + action + "</a:Action><a:MessageID>urn:uuid:" + System.nanoTime() + "</a:MessageID>"
				+ (username == null ? "" : "<wsse:Security s:mustUnderstand=\"1\"><wsse:UsernameToken><wsse:Username>" + username
						+ "</wsse:Username><wsse:Password>" + password + "</wsse:Password></wsse:UsernameToken></wsse:Security>")
				+ "</s:Header><s:Body>" + body + "</s:Body></s:Envelope>";
	}

	static String provisioningDocument(String response)
	{
		return new String(Base64.getDecoder().decode(first("DeviceEnrollmentProvisionDoc[^>]*>([^<]+)<", response)));
	}

	static String first(String regex, String text)
	{
		Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(text);
		assertTrue(regex + " in " + text, m.find());
		return m.group(1);
	}

	static X509Certificate certificate(String base64) throws Exception
	{
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
	}

	@Test
	public void aPhoneDiscoversGetsThePolicyAndACertificateTheServerSignedForIt() throws Exception
	{
		Phone phone = new Phone();
		HttpResponse<String> discovery = phone.post("Discovery.svc", envelope(
				"http://schemas.microsoft.com/windows/management/2012/01/enrollment/IDiscoveryService/Discover", null, null,
				"<Discover xmlns=\"http://schemas.microsoft.com/windows/management/2012/01/enrollment/\"><request><EmailAddress>user@example.com</EmailAddress>"
						+ "<RequestVersion>1.0</RequestVersion></request></Discover>"));
		assertEquals(200, discovery.statusCode());
		String server = Program.query("select value from mdm_system where paramkey = 'config.core.winphoneEnrollmentServerUrl'").get(0)
				.replace("_SERVERFQDN_", "localhost");
		assertEquals(server + "/PolicyService.svc", first("<EnrollmentPolicyServiceUrl>([^<]+)<", discovery.body()));
		assertEquals(server + "/Service.svc", first("<EnrollmentServiceUrl>([^<]+)<", discovery.body()));

		HttpResponse<String> policies = phone.getPolicies(phone.name + "\\" + phone.token, phone.password);
		assertEquals("2048", first("<minimalKeyLength>([^<]+)<", policies.body()));
		assertTrue(policies.body().contains("<defaultName>szOID_OIWSEC_sha1RSASign</defaultName>"));

		String document = provisioningDocument(phone.requestSecurityToken(phone.name + "\\" + phone.token, phone.password).body());
		X509Certificate root = certificate(first("type=\"Root\">.*?name=\"EncodedCertificate\" value=\"([^\"]+)\"", document));
		X509Certificate client = certificate(first("type=\"My\">.*?name=\"EncodedCertificate\" value=\"([^\"]+)\"", document));
		client.verify(root.getPublicKey());
		// keyCertSign: a chain validator accepts only certificates of a root that may sign them
		assertTrue(root.getKeyUsage()[5]);
		assertEquals(Base64.getEncoder().encodeToString(root.getEncoded()),
				Program.query("select value from customerproperty where customerid = ? and propertykey = 'X509_ROOT_CERT'", phone.customer).get(0)
						.replaceAll("\\s", ""));
		assertEquals(phone.keys.getPublic(), client.getPublicKey());
		assertTrue(client.getSubjectX500Principal().getName().contains("CN=" + phone.customer + "_" + phone.device));
		long validity = Long.parseLong(Program.query("select value from mdm_system where paramkey = 'config.core.winphoneCertValidity'").get(0));
		long days = (client.getNotAfter().getTime() - System.currentTimeMillis()) / 86400000L;
		assertTrue(days + " days", days == validity || days == validity - 1);
		assertEquals(Program.query("select value from mdm_system where paramkey = 'config.core.winphoneServiceUrl'").get(0).replace("_SERVERFQDN_", "localhost"),
				first("name=\"ADDR\" value=\"([^\"]+)\"", document));
		assertEquals(List.of("100"), Program.query("select status from transition where transitionid = ?", phone.enrollment));
	}

	@Test
	public void wrongCredentialsAreRefused() throws Exception
	{
		Phone phone = new Phone();
		HttpResponse<String> policies = phone.getPolicies(phone.name + "\\" + phone.token, "wrong");
		assertTrue(policies.body(), policies.body().contains("Authentication"));
		assertTrue(policies.body(), policies.body().contains("Fault"));

		phone.getPolicies(phone.name + "\\" + phone.token, phone.password);
		HttpResponse<String> token = phone.requestSecurityToken("OtherCustomer\\" + phone.token, phone.password);
		assertTrue(token.body(), token.body().contains("Authentication"));
		assertEquals(List.of(), Program.query("select value from deviceproperty where deviceid = ? and propertykey = 'Client X.509 certificate'", phone.device));
		assertEquals(List.of("4"), Program.query("select status from transition where transitionid = ?", phone.enrollment));
	}
}
