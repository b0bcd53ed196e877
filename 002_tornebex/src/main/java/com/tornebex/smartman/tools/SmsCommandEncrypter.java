package com.tornebex.smartman.tools;

import com.tornebex.smartman.data.bo.exception.SmsCommandEncrypterException;
import com.tornebex.smartman.scheduler.clientcommand.CommandSms;
import com.tornebex.smartman.tools.base64.BASE64Encoder;
import com.tornebex.smartman.tools.rc4.RC4;

import java.io.UnsupportedEncodingException;

/**
 * Builds the text of a command SMS for the MDM agent from the command line of a CommandSms
 * (see CommandSms.toContent()), either readable or encrypted for one device.
 */
public class SmsCommandEncrypter {

	private static final String CHARSET = "UTF-8";

	/**
	 * The command line behind the sync prefix, e.g. "//smartClient/ L 1234 x" for " L 1234 x".
	 */
	public static String createUnencryptedSmsString(String content) {
		return CommandSms.SMS_SYNC_MESSAGE + content;
	}

	/**
	 * The command line encrypted with RC4, keyed with the IMEI followed by the OMA DS client
	 * password of the device, and Base64 encoded. It follows the prefix, the SMS protocol level
	 * of the device and the length of the command line, each ended by "/"; e.g.
	 * "//sM/1/9/&lt;Base64&gt;" for a command line of 9 characters.
	 * 
	 * @throws SmsCommandEncrypterException if the IMEI or the password is missing
	 */
	public static String createEncryptedSmsString(String content, String imei, String password, Integer smsProtoLevel)
			throws SmsCommandEncrypterException {
		// Both parts form the key, so the check runs before anything is encrypted.
		if (imei == null || imei.length() == 0 || password == null || password.length() == 0) {
			throw new SmsCommandEncrypterException("IMEI and OMA DS client password are needed to encrypt a command sms");
		}
		try {
			byte[] data = content.getBytes(CHARSET);
			// A new cipher for each message, so every SMS starts at the beginning of the key
			// stream.
			RC4 cipher = new RC4((imei + password).getBytes(CHARSET));
			// Encrypts in place; data holds the cipher text afterwards.
			cipher.encrypt(data);

			StringBuilder sms = new StringBuilder();
			sms.append(CommandSms.SMS_ENCRYPTED_COMMAND_PREFIX);
			sms.append(smsProtoLevel);
			sms.append(CommandSms.SMS_LENGTH_SEPARATOR);
			// Length in characters of the plain command line, not in UTF-8 bytes; for "ä" they are
			// 1 and 2.
			sms.append(content.length());
			sms.append(CommandSms.SMS_LENGTH_SEPARATOR);
			sms.append(new BASE64Encoder().encode(data));
			return sms.toString();
		} catch (UnsupportedEncodingException e) {
			throw new SmsCommandEncrypterException("could not encrypt command sms", e);
		}
	}
}
