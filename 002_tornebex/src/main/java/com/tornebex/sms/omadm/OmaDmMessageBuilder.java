package com.tornebex.sms.omadm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Builds the OMA-DM messages that are sent as WAP push over sms, as upper case hex strings:
 * <ul>
 * <li>the notification (package #0) that asks the device to open a management session,
 * <li>the bootstrap, a client provisioning document with the DM account (application w7).
 * </ul>
 * Both start with the user data header that addresses the WAP push port (6 bytes). The
 * notification message also carries the header length byte in front of it, the bootstrap message
 * does not (it is added by the sender, which splits the bootstrap into several sms if needed).
 */
public class OmaDmMessageBuilder {

	private static final Log logger = LogFactory.getLog(OmaDmMessageBuilder.class);

	/** length of the user data header in bytes */
	private static final int UDHL = 6;

	/** user data header length byte */
	private static final String UDH_LENGTH = "06";

	/** user data header: application port addressing, destination port 2948, source port 9200 */
	private static final String UDH = "05040B8423F0";

	/** WSP: transaction id and PDU type push */
	private static final String WSP_PUSH = "0106";

	/**
	 * WSP headers of the notification: content type application/vnd.syncml.notification (0x44)
	 * and X-Wap-Application-Id x-wap-application:syncml.dm (0x07)
	 */
	private static final String WSP_HEADERS_NOTIFICATION = "C4AF87";

	/** WSP content type application/vnd.wap.connectivity-wbxml (0x36) */
	private static final int WSP_CONTENT_TYPE_CONNECTIVITY_WBXML = 0xB6;

	/** WSP content type parameter SEC with the value USERPIN */
	private static final byte[] WSP_PARAM_SEC_USERPIN = { (byte) 0x91, (byte) 0x81 };

	/** WSP content type parameter MAC */
	private static final int WSP_PARAM_MAC = 0x92;

	/** WSP value length follows as uintvar */
	private static final int WSP_LENGTH_QUOTE = 0x1F;

	/** notification: version 1.2 of the notification */
	private static final int NOTIFICATION_VERSION = 12;

	/** notification: ui-mode not specified */
	private static final int NOTIFICATION_UI_MODE = 0;

	/** notification: initiated by the server */
	private static final int NOTIFICATION_INITIATOR_SERVER = 1;

	/** WBXML version 1.3 */
	private static final int WBXML_VERSION = 0x03;

	/** public id of "-//WAPFORUM//DTD PROV 1.0//EN" */
	private static final int WBXML_PUBLIC_ID_PROV = 0x0B;

	/** charset UTF-8 */
	private static final int WBXML_CHARSET_UTF8 = 0x6A;

	private static final int WBXML_END = 0x01;
	private static final int WBXML_STR_I = 0x03;
	private static final int WBXML_HAS_ATTRIBUTES = 0x80;
	private static final int WBXML_HAS_CONTENT = 0x40;

	/** tags of the provisioning document */
	private static final int TAG_WAP_PROVISIONINGDOC = 0x05;
	private static final int TAG_CHARACTERISTIC = 0x06;
	private static final int TAG_PARM = 0x07;

	/** attribute start tokens of the provisioning document */
	private static final int ATTR_NAME = 0x05;
	private static final int ATTR_VALUE = 0x06;
	private static final int ATTR_VERSION = 0x45;
	private static final int ATTR_TYPE = 0x50;

	private static final String PROVISIONINGDOC_VERSION = "1.0";

	/** the network access point of the DM account, if an access point address is given */
	private static final String NAPID = "NAP1";

	/**
	 * Builds the notification that asks the device to start a management session with the
	 * server.
	 * 
	 * @param sessionId the id of the session to start
	 * @param serverId the server id of the DM account on the device
	 * @param serverPassword the password of the server at the device
	 * @param serverNonce the server nonce (base64) of the DM account on the device
	 * @return the message, its message is null if it could not be built
	 */
	public static OmaDmMessage buildOmaDmNotificationMessage(short sessionId, String serverId,
			String serverPassword, String serverNonce) {
		try {
			// A null serverId, serverPassword or serverNonce throws here or below, and the catch
			// then returns a message of null.
			byte[] serverIdBytes = serverId.getBytes("UTF-8");

			ByteArrayOutputStream notification = new ByteArrayOutputStream();
			// version (10 bits), ui-mode (2 bits), initiator (1 bit), future use (27 bits)
			long header = ((long) NOTIFICATION_VERSION << 30) | ((long) NOTIFICATION_UI_MODE << 28)
					| ((long) NOTIFICATION_INITIATOR_SERVER << 27);
			// The header is 40 bits and is written big endian as 5 bytes. Version 12 << 30 and
			// initiator 1 << 27 give 0x308000000, that is 03 08 00 00 00.
			for (int shift = 32; shift >= 0; shift -= 8) {
				notification.write((int) (header >> shift) & 0xFF);
			}
			// session id (16 bits)
			notification.write((sessionId >> 8) & 0xFF);
			// The & 0xFF masks undo the sign extension of short, so (short) 0xABCD is written as
			// AB CD.
			notification.write(sessionId & 0xFF);
			// length of the server identifier (8 bits) and the server identifier
			notification.write(serverIdBytes.length);
			notification.write(serverIdBytes);
			byte[] notificationBytes = notification.toByteArray();

			// digest = H(B64(H(server-identifier:password)):nonce:B64(H(notification)))
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] credentials = Base64.encodeBase64(md5.digest((serverId + ":" + serverPassword)
					.getBytes("UTF-8")));
			byte[] notificationDigest = Base64.encodeBase64(md5.digest(notificationBytes));
			ByteArrayOutputStream digestInput = new ByteArrayOutputStream();
			digestInput.write(credentials);
			digestInput.write(':');
			// The nonce is used as raw decoded bytes, while the other two parts stay base64 text.
			digestInput.write(Base64.decodeBase64(serverNonce.getBytes("UTF-8")));
			digestInput.write(':');
			digestInput.write(notificationDigest);
			byte[] digest = md5.digest(digestInput.toByteArray());

			// Order: length byte, UDH, WSP push, header length, headers, 16 byte MD5 digest,
			// notification.
			StringBuilder message = new StringBuilder();
			message.append(UDH_LENGTH).append(UDH).append(WSP_PUSH);
			// "C4AF87" is 6 hex digits, so 6 / 2 = 3 is written as "03".
			message.append(byteToHexStr(new byte[] { (byte) (WSP_HEADERS_NOTIFICATION.length() / 2) }));
			message.append(WSP_HEADERS_NOTIFICATION);
			message.append(byteToHexStr(digest));
			message.append(byteToHexStr(notificationBytes));

			return new OmaDmMessage(message.toString(), UDHL);
		} catch (Exception e) {
			logger.error("could not build oma dm notification message", e);
			return new OmaDmMessage();
		}
	}

	/**
	 * Builds the bootstrap that creates the DM account on the device. It is signed with the
	 * profile pin (USERPIN), if one is given.
	 * 
	 * @param serverUrl the address of the server
	 * @param serverId the server id
	 * @param serverPassword the password of the server at the device
	 * @param serverNonce the server nonce
	 * @param clientUserName the user name of the device at the server
	 * @param clientPassword the password of the device at the server
	 * @param clientNonce the client nonce
	 * @param profilePin the pin the user enters to install the bootstrap, may be null
	 * @param apnAddress the access point to use, may be null
	 * @param autoConnect whether the device shall connect to the server right away
	 * @return the message, its message is null if it could not be built
	 */
	public static OmaDmMessage buildOmaDmBootstrapMessage(String serverUrl, String serverId,
			String serverPassword, String serverNonce, String clientUserName, String clientPassword,
			String clientNonce, String profilePin, String apnAddress, boolean autoConnect) {
		try {
			byte[] document = buildProvisioningDocument(serverUrl, serverId, serverPassword,
					serverNonce, clientUserName, clientPassword, clientNonce, apnAddress, autoConnect);

			// content type with SEC and MAC if signed
			ByteArrayOutputStream contentType = new ByteArrayOutputStream();
			// An empty pin counts as no pin, and the message goes out unsigned.
			if (profilePin != null && profilePin.length() > 0) {
				Mac hmac = Mac.getInstance("HmacSHA1");
				hmac.init(new SecretKeySpec(profilePin.getBytes("UTF-8"), "HmacSHA1"));
				// HMAC-SHA1 gives 20 bytes. As upper case hex this is 40 ASCII characters, ended
				// by 0x00 below.
				byte[] mac = byteToHexStr(hmac.doFinal(document)).getBytes("US-ASCII");

				ByteArrayOutputStream value = new ByteArrayOutputStream();
				value.write(WSP_CONTENT_TYPE_CONNECTIVITY_WBXML);
				value.write(WSP_PARAM_SEC_USERPIN);
				value.write(WSP_PARAM_MAC);
				value.write(mac);
				value.write(0x00);

				// The signed value has 1 + 2 + 1 + 40 + 1 = 45 bytes. The uintvar 45 is the single
				// byte 0x2D.
				contentType.write(WSP_LENGTH_QUOTE);
				writeUintvar(contentType, value.size());
				value.writeTo(contentType);
			} else {
				contentType.write(WSP_CONTENT_TYPE_CONNECTIVITY_WBXML);
			}

			ByteArrayOutputStream headersLength = new ByteArrayOutputStream();
			// The headers length is 1 when unsigned (B6 only). When signed it is 1 + 1 + 45 = 47.
			writeUintvar(headersLength, contentType.size());

			StringBuilder message = new StringBuilder();
			message.append(UDH).append(WSP_PUSH);
			message.append(byteToHexStr(headersLength.toByteArray()));
			message.append(byteToHexStr(contentType.toByteArray()));
			message.append(byteToHexStr(document));

			return new OmaDmMessage(message.toString(), UDHL);
		} catch (Exception e) {
			logger.error("could not build oma dm bootstrap message", e);
			return new OmaDmMessage();
		}
	}

	/**
	 * The provisioning document (WBXML) with the DM account:
	 * 
	 * <pre>
	 * &lt;wap-provisioningdoc version="1.0"&gt;
	 *   &lt;characteristic type="NAPDEF"&gt; (only with an access point address)
	 *   &lt;characteristic type="APPLICATION"&gt;
	 *     APPID w7, PROVIDER-ID, NAME, TO-NAPID, ADDR,
	 *     APPAUTH of the device at the server (APPSRV), APPAUTH of the server at the device (CLIENT),
	 *     INIT (only with auto connect)
	 * </pre>
	 */
	private static byte[] buildProvisioningDocument(String serverUrl, String serverId,
			String serverPassword, String serverNonce, String clientUserName, String clientPassword,
			String clientNonce, String apnAddress, boolean autoConnect) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Version, public id, charset, then a string table of length 0. Because of that every
		// string below must be inline (STR_I).
		out.write(WBXML_VERSION);
		out.write(WBXML_PUBLIC_ID_PROV);
		out.write(WBXML_CHARSET_UTF8);
		// empty string table
		out.write(0x00);

		// 0x05 | 0x80 | 0x40 = 0xC5. The attributes end with the next END, and the content ends
		// with a further END at the bottom.
		out.write(TAG_WAP_PROVISIONINGDOC | WBXML_HAS_ATTRIBUTES | WBXML_HAS_CONTENT);
		writeAttribute(out, ATTR_VERSION, PROVISIONINGDOC_VERSION);
		out.write(WBXML_END);

		// TO-NAPID is written under the same condition, so it refers to a NAPDEF only when that
		// NAPDEF exists.
		if (apnAddress != null) {
			startCharacteristic(out, "NAPDEF");
			writeParm(out, "NAPID", NAPID);
			writeParm(out, "NAME", serverId);
			writeParm(out, "NAP-ADDRESS", apnAddress);
			writeParm(out, "NAP-ADDRTYPE", "APN");
			out.write(WBXML_END);
		}

		startCharacteristic(out, "APPLICATION");
		writeParm(out, "APPID", "w7");
		writeParm(out, "PROVIDER-ID", serverId);
		writeParm(out, "NAME", serverId);
		if (apnAddress != null) {
			writeParm(out, "TO-NAPID", NAPID);
		}
		writeParm(out, "ADDR", serverUrl);

		startCharacteristic(out, "APPAUTH");
		writeParm(out, "AAUTHLEVEL", "APPSRV");
		writeParm(out, "AAUTHTYPE", "DIGEST");
		writeParm(out, "AAUTHNAME", clientUserName);
		writeParm(out, "AAUTHSECRET", clientPassword);
		writeParm(out, "AAUTHDATA", clientNonce);
		out.write(WBXML_END);

		startCharacteristic(out, "APPAUTH");
		writeParm(out, "AAUTHLEVEL", "CLIENT");
		writeParm(out, "AAUTHTYPE", "DIGEST");
		writeParm(out, "AAUTHNAME", serverId);
		writeParm(out, "AAUTHSECRET", serverPassword);
		writeParm(out, "AAUTHDATA", serverNonce);
		out.write(WBXML_END);

		if (autoConnect) {
			// INIT has a name and no value.
			writeParm(out, "INIT", null);
		}
		// APPLICATION
		out.write(WBXML_END);

		// wap-provisioningdoc
		out.write(WBXML_END);
		// Every element started with content needs its own END. The two ENDs above close
		// APPLICATION and then wap-provisioningdoc.
		return out.toByteArray();
	}

	private static void startCharacteristic(ByteArrayOutputStream out, String type) throws IOException {
		// Only the attribute list is closed here. The caller writes the END that closes the
		// content.
		out.write(TAG_CHARACTERISTIC | WBXML_HAS_ATTRIBUTES | WBXML_HAS_CONTENT);
		writeAttribute(out, ATTR_TYPE, type);
		out.write(WBXML_END);
	}

	/**
	 * A parm without content; a null value writes the name only.
	 */
	private static void writeParm(ByteArrayOutputStream out, String name, String value) throws IOException {
		// There is no content flag, so the single END below closes both the attributes and the
		// element.
		out.write(TAG_PARM | WBXML_HAS_ATTRIBUTES);
		writeAttribute(out, ATTR_NAME, name);
		if (value != null) {
			writeAttribute(out, ATTR_VALUE, value);
		}
		out.write(WBXML_END);
	}

	private static void writeAttribute(ByteArrayOutputStream out, int attributeStart, String value) throws IOException {
		out.write(attributeStart);
		// The string is inline and ended by 0x00. "1.0" is written as 03 31 2E 30 00, and a null
		// value throws.
		out.write(WBXML_STR_I);
		out.write(value.getBytes("UTF-8"));
		out.write(0x00);
	}

	/**
	 * Writes a variable length unsigned integer (7 bits a byte, high bit set on all but the last).
	 */
	private static void writeUintvar(ByteArrayOutputStream out, int value) {
		// 5 bytes of 7 bits (35 bits) hold any 32 bit int. The >>> shift stops the loop for
		// negative values too.
		byte[] buf = new byte[5];
		int idx = 0;
		do {
			buf[idx++] = (byte) (value & 0x7F);
			value = value >>> 7;
		} while (value != 0);
		// Bytes are collected low first and written high first. 300 gives 0x82 0x2C, and 45 gives
		// the single byte 0x2D.
		while (idx > 1) {
			out.write(buf[--idx] | 0x80);
		}
		out.write(buf[0]);
	}

	private static String byteToHexStr(byte[] buf) {
		StringBuilder sb = new StringBuilder(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			// forDigit returns lower case letters, so toUpperCase below turns "b6" into "B6".
			sb.append(Character.forDigit((buf[i] & 0xF0) >> 4, 16));
			sb.append(Character.forDigit(buf[i] & 0x0F, 16));
		}
		return sb.toString().toUpperCase();
	}
}
