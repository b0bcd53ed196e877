package com.tornebex.smartman.winphone.enroll.protocol;

import com.tornebex.smartman.data.dao.DeviceDTO;

import java.security.cert.Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.codec.binary.Base64;

/**
 * Small helper class that creates RequestSecurityTokenResponse XMLs for use with Windows Phone 8
 * Enrollment. The security token is the provisioning document of the device, base64 encoded.
 *
 */
public class RequestSecurityTokenResponse {

	/**
	 * The tokens are plain text in the template. The replacements below run in order, so a value
	 * inserted earlier is also searched by the later replace calls.
	 */
	private static final String PLACEHOLDER_RELATESTO = "PLACEHOLDER_RELATESTO";
	private static final String PLACEHOLDER_CREATED = "PLACEHOLDER_CREATED";
	private static final String PLACEHOLDER_EXPIRES = "PLACEHOLDER_EXPIRES";
	private static final String PLACEHOLDER_SECURITYTOKEN = "PLACEHOLDER_SECURITYTOKEN";

	/** the response is valid for five minutes */
	private static final long VALIDITY_MS = 5 * 60 * 1000;

	/**
	 * Placeholders are replaced with String.replace, which substitutes every occurrence, so each
	 * token must appear only where a value belongs.
	 */
	private static final String XML_TEMPLATE = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\" " +
			"xmlns:u=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\">" +
			"<s:Header><a:Action s:mustUnderstand=\"1\">http://schemas.microsoft.com/windows/pki/2009/01/enrollment/RSTRC/wstep</a:Action>" +
			"<a:RelatesTo>" + PLACEHOLDER_RELATESTO + "</a:RelatesTo>" +
			"<o:Security s:mustUnderstand=\"1\" xmlns:o=\"" + EnrollmentProtocolUtils.XMLNS_WSSE + "\">" +
			"<u:Timestamp u:Id=\"_0\"><u:Created>" + PLACEHOLDER_CREATED + "</u:Created><u:Expires>" + PLACEHOLDER_EXPIRES + "</u:Expires></u:Timestamp>" +
			"</o:Security></s:Header><s:Body>" +
			"<RequestSecurityTokenResponseCollection xmlns=\"" + EnrollmentProtocolUtils.XMLNS_WST + "\"><RequestSecurityTokenResponse>" +
			"<TokenType>http://schemas.microsoft.com/5.0.0.0/ConfigurationManager/Enrollment/DeviceEnrollmentToken</TokenType>" +
			"<RequestedSecurityToken><BinarySecurityToken ValueType=\"http://schemas.microsoft.com/5.0.0.0/ConfigurationManager/Enrollment/DeviceEnrollmentProvisionDoc\" " +
			"EncodingType=\"" + EnrollmentProtocolUtils.XMLNS_WSSE + "#base64binary\" xmlns=\"" + EnrollmentProtocolUtils.XMLNS_WSSE + "\">" +
			PLACEHOLDER_SECURITYTOKEN + "</BinarySecurityToken></RequestedSecurityToken>" +
			"<RequestID xmlns=\"http://schemas.microsoft.com/windows/pki/2009/01/enrollment\">0</RequestID>" +
			"</RequestSecurityTokenResponse></RequestSecurityTokenResponseCollection></s:Body></s:Envelope>";

	/**
	 * Returns the RequestSecurityTokenResponse in XML format for Windows Phone 8 Enrollment.
	 * @param msgId the message-ID of the corresponding request.
	 * @param device the device to enroll
	 * @param clientCert the client certificate issued for the device
	 * @param rootCert the root certificate
	 * @return The xml-code to be returned in the body-part of the http-message
	 * @throws Exception if the provisioning document could not be created
	 */
	public static String createRequestSecurityTokenResponse(String msgId, DeviceDTO device, Certificate clientCert,
			Certificate rootCert) throws Exception {
		// The token is built before any XML, so a failing factory throws out of this method and no
		// partial response is produced.
		String securityToken = WinPhoneSecurityTokenFactory.createSecurityToken(device, clientCert, rootCert);

		// A new SimpleDateFormat per call, since instances must not be shared between threads. The
		// literal 'Z' is only right because the zone is set to UTC on the next line.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		// One Date serves both stamps, so Expires is exactly VALIDITY_MS later: Created
		// 10:00:00.000 gives Expires 10:05:00.000.
		Date created = new Date();

		String ret = XML_TEMPLATE;
		// A null msgId throws a NullPointerException in escapeXml.
		ret = ret.replace(PLACEHOLDER_RELATESTO, escapeXml(msgId));
		ret = ret.replace(PLACEHOLDER_CREATED, sdf.format(created));
		ret = ret.replace(PLACEHOLDER_EXPIRES, sdf.format(new Date(created.getTime() + VALIDITY_MS)));
		// The base64 alphabet holds no XML special characters, so the token needs no escaping.
		ret = ret.replace(PLACEHOLDER_SECURITYTOKEN, Base64.encodeBase64String(securityToken.getBytes("UTF-8")));
		return ret;
	}

	// the message-ID comes from the device and must not break the XML structure
	private static String escapeXml(String value) {
		// The ampersand goes first so that the entities added afterwards are not escaped again:
		// "a<b" becomes "a&lt;b", not "a&amp;lt;b".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

}
