/*
 * Hashes, checks and generates passwords for two kinds of users, and runs the email-driven
 * password reset for both. The first kind is SmartManUser records saved through SmartManUserBO,
 * sent with USERTYPE_ADMIN. The second is users of a customer's internal LDAP directory, sent with
 * USERTYPE_SSP. Static helpers create and recognise salted SHA-1 ({SSHA}), PBKDF2 hex and MD5
 * hashes, and isPreviousPassword picks the matching verifier for each stored hash. A reset takes
 * two calls: a handleReset...Request method stores a random token with the user and mails a link
 * carrying cid, uid, t and ut. A later handle...PasswordReset call with those values checks the
 * token, clears it, stores a generated password and mails that password. Welcome mails are sent at
 * once, or queued for SendWelcomeEmailThread once createNewSendWelcomeEmailThread has been called.
 */
package com.tornebex.smartman.tools;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.Customer;
import com.tornebex.smartman.data.bo.LdapLookupResultInternal;
import com.tornebex.smartman.data.bo.LdapModifyBO;
import com.tornebex.smartman.data.bo.LdapServerConfig;
import com.tornebex.smartman.data.bo.SmartManUser;
import com.tornebex.smartman.data.bo.exception.CustomerNotFoundException;
import com.tornebex.smartman.data.bo.exception.LdapLookupException;
import com.tornebex.smartman.data.bo.exception.LdapModifyException;
import com.tornebex.smartman.data.bo.exception.SmartManUserNotFoundException;
import com.tornebex.smartman.data.bo.wrapper.CustomerBO;
import com.tornebex.smartman.data.bo.wrapper.LdapLookupInternalBO;
import com.tornebex.smartman.data.bo.wrapper.SmartManUserBO;
import com.tornebex.smartman.smartMailer.Mailer;
import com.tornebex.smartman.smartMailer.MailerException;
import com.tornebex.smartman.smartMailer.MailerSettings;
import com.tornebex.smartman.tools.base64.BASE64Encoder;
import com.tornebex.smartman.tools.base64.Base64Coder;

import de.rtner.security.auth.spi.PBKDF2Engine;
import de.rtner.security.auth.spi.PBKDF2Formatter;
import de.rtner.security.auth.spi.PBKDF2HexFormatter;
import de.rtner.security.auth.spi.PBKDF2Parameters;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The only instance state is the optional welcome-mail thread; the reset handlers and token
 * helpers are instance methods, while hashing and hash checks are static.
 */
public class UserPasswordUtils {
	
	// character counts used for generated initial passwords
	private static final int NUMBER_OF_SPECIAL_CHARACTER = 0;
	private static final int COUNT_OF_NUMBER = 6;
	private static final int NUMBER_OF_UPPER_CASE = 6;
	private static final int NUMBER_OF_LOWERCASE = 6;
	
	/**
	 * Outcome of each reset handler; OKAY is returned only after the mail was handed to the Mailer
	 * without an exception.
	 */
	public enum ResetPasswordStatus {
		INTERNAL_ERROR, UNKNOWN_CUSTOMER, UNKNOWN_USER, NO_EMAIL_ADDRESS, INVALID_RESET_TOKEN, NO_INTERNAL_LDAP_CONFIGURED, OKAY;
	}
	
	private static final Log logger = LogFactory
			.getLog(UserPasswordUtils.class);

	/**
	 * Salt bytes are appended both to the password before hashing and to the digest afterwards;
	 * extractSSHA1SaltFromHash reads back exactly this many trailing bytes.
	 */
	private static final int SSHA1_SALT_LENGTH = 8;
	public static final String SSHA1_HASH_SCHEME = "{SSHA}";
	private static final String PBKDF2_ALGORITHM = "HmacSHA256";
	private static final String PBKDF2_HMAC_CHARSET = "ISO-8859-1";
	/**
	 * Written into every hash from hashPasswordPBKDF2; isPBKDF2Hash looks for ":" + this value +
	 * ":", so changing it makes existing hashes fail that check.
	 */
	private static final int PBKDF2_ITERATIONS = 100000;

	/**
	 * These placeholders are used as regex patterns by replaceAll and replaceFirst; they contain
	 * only letters and underscores, so they match literally.
	 */
	public static final String PLACEHOLDER_RESET_TOKEN_LINK = "_RESET_TOKEN_LINK_";
	public static final String PLACEHOLDER_NEW_PASSWORD = "_NEW_PASSWORD_";
	public static final String PLACEHOLDER_FIRSTNAME = "_FIRSTNAME_";
	public static final String PLACEHOLDER_LASTNAME = "_LASTNAME_";
	public static final String PLACEHOLDER_LOGIN_NAME = "_LOGINNAME_";
	public static final String PLACEHOLDER_CUSTOMER_NAME = "_CUSTOMERNAME_";
	/**
	 * Query parameter names of the link built by generateResetPasswordLink; ut carries
	 * USERTYPE_ADMIN or USERTYPE_SSP.
	 */
	public static final String PARAM_CUSTOMERID = "cid";
	public static final String PARAM_USERID = "uid";
	public static final String PARAM_TOKEN = "t";
	public static final String PARAM_USERTYPE = "ut";
	public static final String USERTYPE_ADMIN = "a";
	public static final String USERTYPE_SSP = "s";
	
	/**
	 * Stays null until createNewSendWelcomeEmailThread is called; while null, sendWelcomeMail
	 * sends in the caller's thread.
	 */
	private SendWelcomeEmailThread sendWelcomeEmailThread;

	
	public static synchronized String hashPasswordSSHA1(String password) {
		// A fresh 8-byte random salt per call means hashing the same password twice gives
		// different strings, so verification must reuse the stored salt.
		Random random = new SecureRandom();
		byte[] saltBytes = new byte[SSHA1_SALT_LENGTH];
		random.nextBytes(saltBytes);
		return hashPasswordSSHA1(password, saltBytes);
	}

	/**
	 * Hashes the password with PBKDF2 (HmacSHA256) using a random 32 byte salt.
	 */
	public static synchronized String hashPasswordPBKDF2(String password) 
			throws NoSuchAlgorithmException {
		// getInstance throws NoSuchAlgorithmException if SHA1PRNG is not provided. The 32-byte
		// salt gives the 64 hex salt characters that the length check in isPBKDF2Hash counts on.
		SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
		byte[] salt = new byte[32];
		sr.nextBytes(salt);
		return hashPasswordPBKDF2(password, salt);
	}

	/**
	 * Hashes the password with PBKDF2 (HmacSHA256) using the given salt and
	 * returns the hex formatted result.
	 */
	public static synchronized String hashPasswordPBKDF2(String password, byte[] saltBytes) {
		PBKDF2Formatter formatter = new PBKDF2HexFormatter();
		// Salt, iteration count and, once derived, the key all sit in params, so the hex formatter
		// writes them into one string that verifyPasswordPBKDF2 can parse back.
		PBKDF2Parameters params = new PBKDF2Parameters(PBKDF2_ALGORITHM,
				PBKDF2_HMAC_CHARSET, saltBytes, PBKDF2_ITERATIONS);

		// derive the pbkdf2 key
		PBKDF2Engine e = new PBKDF2Engine(params);
		params.setDerivedKey(e.deriveKey(password));
		return formatter.toString(params);
	}

	private static synchronized String hashPasswordSSHA1(String password, byte[] saltBytes) {
		// convert the clear password to bytes, avoid problems with multibyte
		// characters
		byte[] pwdBytes = null;
		try {
			// UTF-8 gives the same bytes for non-ASCII passwords on every platform; the
			// default-charset fallback runs only if UTF-8 is unavailable.
			pwdBytes = password.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			logger.error("could not get UTF-8 bytes from password", e);
			pwdBytes = password.getBytes();
		}

		// append the salt to the password bytes
		byte[] saltedPwd = new byte[pwdBytes.length + SSHA1_SALT_LENGTH];
		System.arraycopy(pwdBytes, 0, saltedPwd, 0, pwdBytes.length);
		System.arraycopy(saltBytes, 0, saltedPwd, pwdBytes.length,
				SSHA1_SALT_LENGTH);

		// hash the salted password and append the salt to the digest
		try {
			// "SHA" is SHA-1 with a 20-byte digest; digest plus 8 salt bytes make 28 bytes, which
			// Base64 encodes as the 40 characters after {SSHA} that isSSHA1Hash expects.
			MessageDigest md = MessageDigest.getInstance("SHA");
			byte[] digest = md.digest(saltedPwd);

			byte[] hashAndSalt = new byte[digest.length + SSHA1_SALT_LENGTH];
			System.arraycopy(digest, 0, hashAndSalt, 0, digest.length);
			System.arraycopy(saltBytes, 0, hashAndSalt, digest.length,
					SSHA1_SALT_LENGTH);

			return SSHA1_HASH_SCHEME + new BASE64Encoder().encode(hashAndSalt);
		} catch (NoSuchAlgorithmException e) {
			logger.error("could not calculate password hash", e);
			// Callers get null instead of an exception when SHA-1 is unavailable.
			return null;
		}
	}

	public static boolean verifyPasswordSSHA1(String enteredClear, String expectedHash) throws IOException {
		// Rehashes the entered password with the salt taken from the stored hash; equal strings
		// mean the same password. Throws IOException if the stored body is not valid Base64.
		byte[] salt = extractSSHA1SaltFromHash(expectedHash);
		String hashedSameSalt = hashPasswordSSHA1(enteredClear, salt);
		return hashedSameSalt.equals(expectedHash);
	}

	/**
	 * Verifies a clear password against a hex formatted PBKDF2 hash.
	 */
	public static boolean verifyPasswordPBKDF2(String enteredClear, String expectedHash) {
		// Null or empty input is rejected before the stored hash is parsed, so it returns false
		// even when expectedHash is malformed.
		if (enteredClear == null || enteredClear.length() == 0) {
			logger.info("password verification failed, password is empty");
			return false;
		}
		PBKDF2Formatter formatter = new PBKDF2HexFormatter();
		// Only algorithm and charset are set here; fromString fills in salt, iteration count and
		// derived key from the stored hash.
		PBKDF2Parameters p = new PBKDF2Parameters();
		p.setHashAlgorithm(PBKDF2_ALGORITHM);
		p.setHashCharset(PBKDF2_HMAC_CHARSET);
		
		// A true result is treated as a malformed hash and raised as IllegalArgumentException
		// instead of returning false.
		boolean hasNoGoodFormat = formatter.fromString(p, expectedHash);
        if (hasNoGoodFormat) {
        	throw new IllegalArgumentException("expected hash data does not have correct format (\""+expectedHash+"\")");
        }
        
		PBKDF2Engine e = new PBKDF2Engine(p);
		
		// Derives a key from the entered password with the parsed salt and iterations and compares
		// it with the stored derived key.
		return e.verifyKey(enteredClear);
	}

	/**
	 * Same salt-reuse check as verifyPasswordSSHA1, used by isPreviousPassword for {SSHA} entries.
	 */
	private static synchronized boolean isPreviousPasswordSSHA1(String clear, String previous) throws IOException {
		byte[] salt = extractSSHA1SaltFromHash(previous);
		if (hashPasswordSSHA1(clear, salt).equals(previous)) {
			return true;
		}
		return false;
	}

	private static synchronized boolean isPreviousPasswordPBKDF2(String clear, String previous) {
		return verifyPasswordPBKDF2(clear, previous);
	}

	private static byte[] extractSSHA1SaltFromHash(String hash) throws IOException {
		// Removes every occurrence of the {SSHA} prefix, leaving only the Base64 body.
		String withoutScheme = hash.replace(SSHA1_HASH_SCHEME, "");
		byte[] hashBytes = null;
		try {
			hashBytes = Base64Coder.decode(withoutScheme);
		} catch (IOException e) {
			throw new IOException("could not base64 decode password hash", e);
		}
		byte[] salt = new byte[SSHA1_SALT_LENGTH];
		// The salt is the last 8 decoded bytes, matching the digest-then-salt layout written by
		// hashPasswordSSHA1.
		System.arraycopy(hashBytes, hashBytes.length - SSHA1_SALT_LENGTH, salt,
				0, SSHA1_SALT_LENGTH);
		return salt;
	}

	/**
	 * Returns the index of the first stored hash that matches clear. Example: for [PBKDF2 hash of
	 * another password, {SSHA} hash of clear] the result is 1. Entries in neither format are
	 * skipped but still advance the index.
	 */
	public static synchronized int isPreviousPassword(String clear, List<String> previousPasswords) throws IOException {
		int pos = 0;
		for (String previous : previousPasswords) {
			if (isSSHA1Hash(previous)) {
				if (isPreviousPasswordSSHA1(clear, previous)) {
					return pos;
				}
			} else if (isPBKDF2Hash(previous)) {
				if (isPreviousPasswordPBKDF2(clear, previous)) {
					return pos;
				}
			}
			pos++;
		}

		// No match, including an empty list, gives Integer.MAX_VALUE rather than -1.
		return Integer.MAX_VALUE;
	}

	public static boolean isSSHA1Hash(String value) {
		if (value == null || value.length() == 0) {
			return false;
		}

		if (!value.startsWith(SSHA1_HASH_SCHEME)) {
			return false;
		}

		// After the prefix there must be exactly 40 Base64 characters, the encoded length of a
		// 20-byte digest plus 8 salt bytes.
		return value.matches("^(\\{SSHA\\})([0-9a-zA-Z/=+]){40}");
	}

	/**
	 * Checks whether the value looks like a hex formatted PBKDF2 hash created
	 * by {@link #hashPasswordPBKDF2(String, byte[])}: 136 characters long and
	 * containing the iteration count.
	 */
	public static boolean isPBKDF2Hash(String value) {
		if (value == null || value.length() == 0) {
			return false;
		}
		// A 32-byte salt gives 64 hex characters, ":100000:" adds 8, and 64 remain for the derived
		// key, making 136; hashes made with another salt length fail here.
		if (value.length() != 136) {
            return false;
        }
		// Also rejects hashes made with a different iteration count.
		if (!value.contains(":" + PBKDF2_ITERATIONS + ":")) {
			return false;
		}
		return true;
	}

	
	public static boolean isMD5Hash(String value) {
		if (value == null || value.length() == 0) {
			return false;
		}
		// Exactly 32 hex digits, the hex length of an MD5 digest as returned by hashPasswordMD5
		// and hashPasswordSMD5; no prefix is involved.
		return value.matches("^([0-9a-fA-F]){32}");
	}	
	

	// MD5 over the timestamp (truncated to seconds) followed by the input
	public static String hashPasswordSMD5(String input, Date salt) throws NoSuchAlgorithmException {
		// Dropping the milliseconds makes every Date within the same second give the same hash,
		// e.g. 1234567 ms becomes 1234000.
		long date = salt.getTime();
		date /= 1000; 
		date *= 1000;

		MessageDigest md = MessageDigest.getInstance("MD5");
		md.reset();
		// Hashes the decimal text of that millisecond value, then the input, both encoded in the
		// platform default charset.
		md.update( String.valueOf(date).getBytes());
		md.update(input.getBytes());

		byte[] digest = md.digest();
		String dig="";
		for (int i = 0; i < digest.length; i++) {
		    // Masking with 0xff maps a negative byte to 0..255, and values below 16 get a leading
		    // zero (0x0a becomes "0a"), so the result is always 32 lowercase hex characters.
		    String tmp = Integer.toHexString(digest[i] & 0xff);
		    dig=dig+(tmp.length()<2 ? ("0" + tmp) : tmp);
		}
		return dig;
	}

	
	public static String hashPasswordMD5(String input) throws NoSuchAlgorithmException {
		// Unsalted MD5 of the input in the default charset, hex-encoded the same way as
		// hashPasswordSMD5.
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.reset();
		md.update(input.getBytes());

		byte[] digest = md.digest();
		String dig="";
		for (int i = 0; i < digest.length; i++) {
		    String tmp = Integer.toHexString(digest[i] & 0xff);
		    dig=dig+(tmp.length()<2 ? ("0" + tmp) : tmp);
		}
		return dig;
	}
	

	/**
	 * Builds an 18-character password with exactly 6 digits, 6 uppercase and 6 lowercase ASCII
	 * letters in random order. NUMBER_OF_SPECIAL_CHARACTER is 0, so no special characters are
	 * added.
	 */
	public static String generateInitialPassword() {
		String initialPassword = "";
		int numberOfLowerCase = NUMBER_OF_LOWERCASE;
		int numberOfUpperCase = NUMBER_OF_UPPER_CASE;
		int numberOfNumber= COUNT_OF_NUMBER;
		int numberOfSpecial = NUMBER_OF_SPECIAL_CHARACTER;
		int lengthOfPw = numberOfLowerCase+numberOfUpperCase+numberOfNumber+numberOfSpecial;
		Random rand = new SecureRandom();
		// Each round picks one of four categories; if that category's quota is used up the round
		// adds nothing, so the loop ends only when every quota is zero.
		while (initialPassword.length() < lengthOfPw) {
			int choice = rand.nextInt(4);
			int pickedNumber = 0;

			switch (choice) {
			case 0:
				if (numberOfNumber > 0) {
					// In ASCII 48 is '0', 65 is 'A' and 97 is 'a', so the three branches yield
					// '0'-'9', 'A'-'Z' and 'a'-'z'.
					pickedNumber = rand.nextInt(10) + 48;
					initialPassword = initialPassword
							+ String.valueOf((char) pickedNumber);
					numberOfNumber--;
				}
				break;
			case 1:
				if (numberOfUpperCase > 0) {
					pickedNumber = rand.nextInt(26) + 65;
					initialPassword = initialPassword
							+ String.valueOf((char) pickedNumber);
					numberOfUpperCase--;
				}
				break;
			case 2:
				if (numberOfLowerCase > 0) {
					pickedNumber = rand.nextInt(26) + 97;
					initialPassword = initialPassword
							+ String.valueOf((char) pickedNumber);
					numberOfLowerCase--;
				}
				break;
			case 3:
				if (numberOfSpecial > 0) {
					// Picks one of four ASCII punctuation ranges (33-47, 58-64, 91-96, 123-126)
					// with equal chance, then a character inside it.
					int choiceOfSpecialCharacter = rand.nextInt(4);
					switch (choiceOfSpecialCharacter) {
					case 0:
						pickedNumber = rand.nextInt(15) + 33;
						initialPassword = initialPassword
								+ String.valueOf((char) pickedNumber);
						break;
					case 1:
						pickedNumber = rand.nextInt(7) + 58;
						initialPassword = initialPassword
								+ String.valueOf((char) pickedNumber);
						break;
					case 2:
						pickedNumber = rand.nextInt(6) + 91;
						initialPassword = initialPassword
								+ String.valueOf((char) pickedNumber);
						break;
					case 3:
						pickedNumber = rand.nextInt(4) + 123;
						initialPassword = initialPassword
								+ String.valueOf((char) pickedNumber);
						break;
					}
					numberOfSpecial--;
				}
				break;
			}
		}
		return initialPassword;
	}
	
	/**
	 * Returns 16 characters from digits and both letter cases. The class is chosen first with
	 * equal chance, so any given digit is more likely than any given letter.
	 */
	private String generateResetToken() {
		Random random = new SecureRandom();
		StringBuilder sb = new StringBuilder();
		for (int i=0; i<16; i++) {
			int choice = random.nextInt(3);
			int pickedNumber = 0;

			switch (choice) {
			case 0:
				pickedNumber = random.nextInt(10) + 48;
				break;
			case 1:
				pickedNumber = random.nextInt(26) + 65;
				break;
			default:
				pickedNumber = random.nextInt(26) + 97;
				break;
			}
			
			sb.append(String.valueOf((char)pickedNumber));
		}
		return sb.toString();
	}
	
	/**
	 * Result has the form servletUrl?cid=customerId&uid=encodedUserId&t=token&ut=type, where the
	 * servlet URL depends on the customer's server FQDN from CustomerUtils. Only userId is
	 * URL-encoded; the token is alphanumeric and needs no encoding.
	 */
	private String generateResetPasswordLink(String resetToken,
			String userId, Integer customerId, String type) {
		
		CustomerUtils custUtils = new CustomerUtils();
		
		StringBuilder sb = new StringBuilder();
		sb.append(BoUtil.getInstance().getCorePasswordResetServletUrl(
				custUtils.getCustomerServerFqdn(customerId)));
		sb.append("?");
		sb.append(PARAM_CUSTOMERID + "=" + customerId);
		try {
			sb.append("&");
			sb.append(PARAM_USERID + "=" + URLEncoder.encode(userId, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			logger.fatal("could not encode userid " + userId, e);
		}
		sb.append("&");
		sb.append(PARAM_TOKEN + "=" + resetToken);
		sb.append("&");
		sb.append(PARAM_USERTYPE + "=" + type);
		return sb.toString();
	}

	public ResetPasswordStatus handleResetAdminPasswordRequest(
			Customer customer, SmartManUser user) {
		logger.info("handleResetAdminPasswordRequest()");
		
		// Checked before a token is generated, so a user without an address keeps any earlier
		// stored token.
		if (user.getEmail() == null || user.getEmail().length() == 0) {
			return ResetPasswordStatus.NO_EMAIL_ADDRESS;
		}
		
		String resetToken = generateResetToken();
		String resetLink = generateResetPasswordLink(resetToken,
				String.valueOf(user.getId()), customer.getId(), USERTYPE_ADMIN);
		
		try {
			logger.debug("generated resetToken");
			// The token is saved on the user before the mail goes out, so the link works as soon
			// as it arrives; if sending fails later, the saved token remains.
			user.setProperty("pwd_reset_token",
					resetToken);
			SmartManUserBO userBo = new SmartManUserBO();
			userBo.setDetailed(customer.getId(), user, "[system]");
		} catch (Exception e) {
			logger.error("could not save user", e);
			return ResetPasswordStatus.INTERNAL_ERROR;
		}

		String content = customer.getResetPasswordTokenLinkEmailContent();
		// quoteReplacement keeps $ and \ in the link or names from being read as group references
		// by replaceAll.
		content = content.replaceAll(PLACEHOLDER_RESET_TOKEN_LINK,
				Matcher.quoteReplacement(resetLink));
		content = content.replaceAll(PLACEHOLDER_FIRSTNAME,
				Matcher.quoteReplacement(user.getFirstName()));
		content = content.replaceAll(PLACEHOLDER_LASTNAME,
				Matcher.quoteReplacement(user.getLastName()));
		content = content.replaceAll(PLACEHOLDER_LOGIN_NAME,
				Matcher.quoteReplacement(user.getLoginName()));

		try {
			sendPasswordResetLinkMessage(content, user.getEmail(), customer);
		} catch (Exception e) {
			logger.error("could not send reset link mail to "
					+ user.getEmail(), e);
			return ResetPasswordStatus.INTERNAL_ERROR;
		}

		return ResetPasswordStatus.OKAY;
	}

	public ResetPasswordStatus handleResetSspPasswordRequest(
			LdapServerConfig ldapServerConfig, Customer customer,
			LdapLookupResultInternal user) {
		logger.info("handleResetSspPasswordRequest()");
		
		// Same flow as the admin request, except the user lives in LDAP and the token is written
		// to its carLicense attribute.
		if (user.getEmailAddress() == null || user.getEmailAddress().length() == 0) {
			return ResetPasswordStatus.NO_EMAIL_ADDRESS;
		}
		
		String resetToken = generateResetToken();
		String resetLink = generateResetPasswordLink(resetToken,
				user.getGuid(), customer.getId(), USERTYPE_SSP);
		
		LdapModifyBO modifyBo = null;
		try {
			modifyBo = new LdapModifyBO();
			modifyBo.connect(ldapServerConfig);
			Map<String, String> props = new HashMap<String, String>();
			props.put("carLicense", resetToken);
			modifyBo.updateUser(user.getDistinguishedName(), props);
			modifyBo.close();
		} catch (Exception e) {
			logger.error("could not update internal user with dn\""
					+ user.getDistinguishedName() + "\"", e);
			return ResetPasswordStatus.INTERNAL_ERROR;
		} finally {
			// The finally block also closes the connection when connect or updateUser throws.
			if (modifyBo != null) {
				try {
					modifyBo.close();
				} catch (LdapModifyException e) {
					logger.error("could not close internal ldap connection", e);
				}
			}
		}

		String content = customer.getResetPasswordTokenLinkEmailContent();
		content = content.replaceAll(PLACEHOLDER_RESET_TOKEN_LINK,
				Matcher.quoteReplacement(resetLink));
		content = content.replaceAll(PLACEHOLDER_FIRSTNAME,
				Matcher.quoteReplacement(user.getGivenName()));
		content = content.replaceAll(PLACEHOLDER_LASTNAME,
				Matcher.quoteReplacement(user.getSurname()));
		content = content.replaceAll(PLACEHOLDER_LOGIN_NAME,
				Matcher.quoteReplacement(user.getUsername()));

		try {
			sendPasswordResetLinkMessage(content, user.getEmailAddress(), customer);
		} catch (Exception e) {
			logger.error("could not send reset link mail to "
					+ user.getEmailAddress(), e);
			return ResetPasswordStatus.INTERNAL_ERROR;
		}

		return ResetPasswordStatus.OKAY;
	}

	private void sendPasswordResetLinkMessage(String message,
			String recipient, Customer customer) throws MailerException {

		// SMTP host and login come from the global BoUtil settings; subject and sender come from
		// the customer properties pwd.reset.email.subject and pwd.email.originator.
		MailerSettings mailersettings = new MailerSettings();
		mailersettings.setRecipients(new String[] { recipient });
		mailersettings.setSmtpHost(BoUtil.getInstance().getCoreEmailSmtpHost());
		mailersettings.setUsername(BoUtil.getInstance()
				.getCoreEmailSmtpUsername());
		mailersettings.setPassword(BoUtil.getInstance()
				.getCoreEmailSmtpPassword());
		mailersettings.setSubject(customer
				.getPropertyValue("pwd.reset.email.subject"));
		mailersettings.setOriginator(customer
				.getPropertyValue("pwd.email.originator"));
		Mailer mailer = new Mailer(mailersettings);
		mailer.sendMail(message);

	}

	public ResetPasswordStatus handleAdminPasswordReset(Integer customerId,
			Integer userId, String token) {
		logger.debug("handleAdminPasswordReset()");

		SmartManUser user = null;
		Customer customer = null;
		// Generated before any lookup, but stored only if customer, user and token checks all
		// pass.
		String newPassword = generateInitialPassword();

		try {
			CustomerBO customerBo = new CustomerBO();
			customer = customerBo.getDetailed(customerId);

			SmartManUserBO userBo = new SmartManUserBO();
			user = userBo.getDetailed(customerId, userId);
			
			String savedToken = user.getPropertyValue("pwd_reset_token");
			// An empty saved token means no reset is pending, so an empty t parameter cannot match
			// it; a null saved token also fails because token.equals(null) is false. token itself
			// must not be null.
			if ("".equals(savedToken) || !token.equals(savedToken)) {
				return ResetPasswordStatus.INVALID_RESET_TOKEN;
			}
			
			user.setPassword(newPassword);
			// Clearing the token makes the link single-use, and the following flag marks that the
			// generated password must be changed.
			user.setProperty("pwd_reset_token", "");
			user.setPasswordChangeNeeded(true);
			// The user is saved before the mail is sent; if mailing fails, the new password is
			// already stored and the old token is gone.
			userBo.setDetailed(customerId, user, "[system]");

		} catch (CustomerNotFoundException e) {
			logger.warn("could not find customer with id=" + customerId);
			return ResetPasswordStatus.UNKNOWN_CUSTOMER;
		} catch (SmartManUserNotFoundException e) {
			logger.warn("could not find user with id= " + userId
					+ " and customerid=" + customerId);
			return ResetPasswordStatus.UNKNOWN_USER;
		} catch (Exception e) {
			logger.error("could not reset password fpr user with id=" + userId
					+ " and customerid=" + customerId);
			return ResetPasswordStatus.INTERNAL_ERROR;
		}

		// send email to recipient
		String content = customer.getNewPasswordEmailContent();
		content = content.replaceAll(PLACEHOLDER_NEW_PASSWORD,
				Matcher.quoteReplacement(newPassword));
		content = content.replaceAll(PLACEHOLDER_FIRSTNAME,
				Matcher.quoteReplacement(user.getFirstName()));
		content = content.replaceAll(PLACEHOLDER_LASTNAME,
				Matcher.quoteReplacement(user.getLastName()));
		content = content.replaceAll(PLACEHOLDER_LOGIN_NAME,
				Matcher.quoteReplacement(user.getLoginName()));

		try {
			sendNewPasswordMessage(content, user.getEmail(), customer);
		} catch (Exception e) {
			logger.error("could not send new password mail to "
					+ user.getEmail(), e);
			return ResetPasswordStatus.INTERNAL_ERROR;
		}

		return ResetPasswordStatus.OKAY;
	}

	public ResetPasswordStatus handleSspPasswordReset(Integer customerId,
			String userId, String token) {
		logger.debug("handleAdminPasswordReset()");

		Customer customer = null;
		try {
			CustomerBO customerBo = new CustomerBO();
			customer = customerBo.getDetailed(customerId);
		} catch (CustomerNotFoundException e) {
			logger.warn("could not find customer with id=" + customerId);
			return ResetPasswordStatus.UNKNOWN_CUSTOMER;
		} catch (Exception e) {
			logger.error("could not find customer with id=" + customerId);
			return ResetPasswordStatus.INTERNAL_ERROR;
		}
		
		LdapLookupResultInternal user = null;

		// Only internal-directory configs are searched. The first one holding a user with this
		// GUID and the same reset token wins; configs whose lookup throws are logged and skipped.
		Map<Integer, LdapServerConfig> configs = customer
				.getLdapServerConfigs();
		LdapServerConfig matchingConfig = null;
		for (LdapServerConfig config : configs.values()) {
			if (!config.isInternalDirectory()) {
				continue;
			}

			LdapLookupInternalBO ldapBo = null;
			try {
				ldapBo = new LdapLookupInternalBO();
				ldapBo.connect(config);

				user = ldapBo.getDetailedByGuid(userId);

				if (user == null) {
					logger.warn("could not find a user with guid \"" + userId
							+ "\" and customerid=" + customerId);
					continue;
				}

				if (!token.equals(user.getPasswordResetToken())) {
					logger.warn("found a user with guid \"" + userId
							+ "\" and customerid=" + customerId
							+ " but token is incorrect");
					// Cleared so that a user with a wrong token does not count as found if no
					// later config matches.
					user = null;
					continue;
				}

				matchingConfig = config;
				break;

			} catch (Exception e) {
				logger.error("could not query user with guid \"" + userId
						+ "\" and ldap config \"" + config + "\"");
			} finally {
				// Runs on break and continue too, so each lookup connection is closed before the
				// next config is tried.
				if (ldapBo != null) {
					try {
						ldapBo.close();
					} catch (LdapLookupException e) {
						logger.error("could not close internal ldap connection", e);
					}
				}
			}
		}

		// if we don't have a valid user: cancel
		if (user == null || matchingConfig == null) {
			return ResetPasswordStatus.UNKNOWN_USER;
		}

		String newPassword = generateInitialPassword();

		LdapModifyBO modifyBo = null;
		try {
			modifyBo = new LdapModifyBO();
			modifyBo.connect(matchingConfig);
			// clear the stored reset token so it cannot be used again
			Map<String, String> props = new HashMap<String, String>();
			// The token is cleared before the password is set; if the password update throws,
			// INTERNAL_ERROR is returned and the token is already gone.
			props.put("carLicense", "");
			modifyBo.updateUser(user.getDistinguishedName(), props);
			modifyBo.updateUserPassword(user.getDistinguishedName(), newPassword, true);
		} catch (Exception e) {
			logger.error("could not update internal user with dn\""
					+ user.getDistinguishedName() + "\"", e);
			return ResetPasswordStatus.INTERNAL_ERROR;
		} finally {
			if (modifyBo != null) {
				try {
					modifyBo.close();
				} catch (LdapModifyException e) {
					logger.error("could not close internal ldap connection", e);
				}
			}
		}

		// send email to recipient
		String content = customer.getNewPasswordEmailContent();
		content = content.replaceAll(PLACEHOLDER_NEW_PASSWORD,
				Matcher.quoteReplacement(newPassword));
		content = content.replaceAll(PLACEHOLDER_FIRSTNAME,
				Matcher.quoteReplacement(user.getGivenName()));
		content = content.replaceAll(PLACEHOLDER_LASTNAME,
				Matcher.quoteReplacement(user.getSurname()));
		content = content.replaceAll(PLACEHOLDER_LOGIN_NAME,
				Matcher.quoteReplacement(user.getUsername()));

		try {
			sendNewPasswordMessage(content, user.getEmailAddress(), customer);
		} catch (Exception e) {
			logger.error("could not send new password mail to "
					+ user.getEmailAddress(), e);
			return ResetPasswordStatus.INTERNAL_ERROR;
		}

		return ResetPasswordStatus.OKAY;
	}

	private void sendNewPasswordMessage(String message, String recipient,
			Customer customer) throws MailerException {

		// Same settings as the reset-link mail, except the subject comes from
		// pwd.new.email.subject.
		MailerSettings mailersettings = new MailerSettings();
		mailersettings.setRecipients(new String[] { recipient });
		mailersettings.setSmtpHost(BoUtil.getInstance().getCoreEmailSmtpHost());
		mailersettings.setUsername(BoUtil.getInstance()
				.getCoreEmailSmtpUsername());
		mailersettings.setPassword(BoUtil.getInstance()
				.getCoreEmailSmtpPassword());
		mailersettings.setSubject(customer
				.getPropertyValue("pwd.new.email.subject"));
		mailersettings.setOriginator(customer
				.getPropertyValue("pwd.email.originator"));
		Mailer mailer = new Mailer(mailersettings);
		mailer.sendMail(message);

	}

	/**
	 * Uses the caller's already connected modifyBo, which is neither connected nor closed here. A
	 * new token goes into carLicense first, so the welcome link works as an ut=s reset link.
	 */
	public void createAndSendWelcomeMail(LdapModifyBO modifyBo,
			Customer customer, LdapLookupResultInternal user) throws Exception {
		logger.debug("createAndSendWelcomeMail()");
		String resetToken = generateResetToken();

		Map<String, String> props = new HashMap<String, String>();
		props.put("carLicense", resetToken);
		modifyBo.updateUser(user.getDistinguishedName(), props);

		String resetLink = generateResetPasswordLink(resetToken,
				user.getGuid(), customer.getId(), USERTYPE_SSP);

		String mailContent = generateWelcomeMailMessage(customer, user,
				resetLink);

		// For a customer without welcome content, MailerException is thrown after the token has
		// already been written.
		if (mailContent != null) {

			sendWelcomeMail(mailContent, user.getEmailAddress(), customer);
		} else {
			throw new MailerException(
					"could not send welcome mail, content not set for customer \""
							+ customer + "\"");
		}
	}

	/**
	 * Same steps for the wrapper LdapModifyBO type, except the content is passed to
	 * sendWelcomeMail without a null check.
	 */
	public void createAndSendWelcomeMail(
			com.tornebex.smartman.data.bo.wrapper.LdapModifyBO modifyBo,
			Customer customer, LdapLookupResultInternal user) throws Exception {
		logger.debug("createAndSendWelcomeMail()");
		String resetToken = generateResetToken();

		Map<String, String> props = new HashMap<String, String>();
		props.put("carLicense", resetToken);
		modifyBo.updateUser(user.getDistinguishedName(), props);

		String resetLink = generateResetPasswordLink(resetToken,
				user.getGuid(), customer.getId(), USERTYPE_SSP);

		String mailContent = generateWelcomeMailMessage(customer, user,
				resetLink);

		sendWelcomeMail(mailContent, user.getEmailAddress(), customer);
	}
	
	private String generateWelcomeMailMessage(Customer customer,
			LdapLookupResultInternal user, String resetLink) {
		// Returns null when the customer has no welcome template, leaving the caller to decide.
		String mailContent = customer.getWelcomeEmailContent();
		
		if (mailContent == null) {
			return null;
		}
		
		mailContent = mailContent.replaceAll(PLACEHOLDER_RESET_TOKEN_LINK,
				Matcher.quoteReplacement(resetLink));
		mailContent = mailContent.replaceAll(PLACEHOLDER_FIRSTNAME,
				Matcher.quoteReplacement(user.getGivenName()));
		mailContent = mailContent.replaceAll(PLACEHOLDER_LASTNAME,
				Matcher.quoteReplacement(user.getSurname()));
		mailContent = mailContent.replaceAll(PLACEHOLDER_LOGIN_NAME,
				Matcher.quoteReplacement(user.getUsername()));
		// replaceFirst fills only the first customer-name placeholder; any later ones stay in the
		// text.
		mailContent = mailContent.replaceFirst(PLACEHOLDER_CUSTOMER_NAME,
				Matcher.quoteReplacement(customer.getName()));
		return mailContent;
	}
	
	
	private void sendWelcomeMail(String message, String recipient, Customer customer)
			throws MailerException {
		// Without a thread the mail is sent in the caller's thread and MailerException reaches the
		// caller; with one it is only queued, and the thread logs any failure.
		if (sendWelcomeEmailThread == null){
			MailerSettings mailersettings = new MailerSettings();
				mailersettings.setRecipients(new String[] { recipient });
				mailersettings.setSmtpHost(BoUtil.getInstance()
						.getCoreEmailSmtpHost());
				mailersettings.setUsername(BoUtil.getInstance()
						.getCoreEmailSmtpUsername());
				mailersettings.setPassword(BoUtil.getInstance()
						.getCoreEmailSmtpPassword());
				mailersettings.setSubject(customer.getWelcomeEmailSubject());
				mailersettings.setOriginator(customer
						.getWelcomeEmailOriginator());
				Mailer mailer = new Mailer(mailersettings);
				mailer.sendMail(message);
		}
		else {
			// The queue is drained only if the thread has been started; nothing in this class
			// calls start().
			sendWelcomeEmailThread.addEmailToSend(message, recipient, customer);
		}
	}
	/**
	 * Non-static inner class, so it shares the outer logger; it is created through
	 * createNewSendWelcomeEmailThread.
	 */
	public class SendWelcomeEmailThread extends Thread {
		/**
		 * Non-blocking thread-safe queue, so callers can add mails while run() polls from its own
		 * thread.
		 */
		private ConcurrentLinkedQueue<EmailThreadContainer> emailThreadContainers = new ConcurrentLinkedQueue<UserPasswordUtils.SendWelcomeEmailThread.EmailThreadContainer>();
		
		public SendWelcomeEmailThread(){
			logger.debug("SendWelcomeEmailThread()");
		}
		
		public void addEmailToSend(String message, String recipient, Customer customer) {
			emailThreadContainers.add(new EmailThreadContainer(message, recipient, customer));
		}
		@Override
		public void run() {
			int trysToStopThread = 0; 
			// Stops after three polls in a row find the queue empty, each followed by a 10-second
			// sleep, so roughly 30 seconds without work ends the thread; each mail taken resets
			// the count.
			while(trysToStopThread < 3){
				EmailThreadContainer tmp_emailThreadContainers = emailThreadContainers.poll();
				if (tmp_emailThreadContainers != null){
					trysToStopThread=0;
					try {
						MailerSettings mailersettings = new MailerSettings();
						mailersettings.setRecipients(new String[] { tmp_emailThreadContainers.getRecipient() });
	
						mailersettings.setSmtpHost(BoUtil.getInstance()
								.getCoreEmailSmtpHost());
						mailersettings.setUsername(BoUtil.getInstance()
								.getCoreEmailSmtpUsername());
						mailersettings.setPassword(BoUtil.getInstance()
								.getCoreEmailSmtpPassword());
						mailersettings.setSubject(tmp_emailThreadContainers.getCustomer().getWelcomeEmailSubject());
						mailersettings.setOriginator(tmp_emailThreadContainers.getCustomer()
								.getWelcomeEmailOriginator());
						Mailer mailer = new Mailer(mailersettings);
						mailer.sendMail(tmp_emailThreadContainers.getMessage());
					} 
					catch (MailerException e) {
						// A failed mail is logged and dropped, not put back on the queue.
						logger.error("could not send Welcomemail " + tmp_emailThreadContainers.getRecipient(), e);
					}
					
				}
				else
				{
					try {
						logger.debug("trysToStopThread++");
						trysToStopThread++;
						sleep(10000);
					} catch (InterruptedException e) {
						// An interrupt is only logged; the counter has already been raised and the
						// loop goes on.
						logger.error("error in Thread SendWelcomeEmailThread", e);
					}
				}
			}
			logger.debug("SendWelcomeEmailThread stops");
		}
		/**
		 * One queued mail: the finished text, the recipient, and the customer whose welcome
		 * subject and sender are read at send time.
		 */
		private class EmailThreadContainer {
			String message;
			String recipient; 
			Customer customer;
			public EmailThreadContainer(String message, String recipient, Customer customer) {
				this.message = message;
				this.recipient = recipient;
				this.customer = customer;
				}
			public String getMessage() {
				return message;
			}
			public String getRecipient() {
				return recipient;
			}
			public Customer getCustomer() {
				return customer;
			}
		}
	}
	public SendWelcomeEmailThread getSendWelcomeEmailThread() {
		return sendWelcomeEmailThread;
			}
	/**
	 * Replaces any earlier thread reference without stopping that thread; the caller must start
	 * the new one, reachable through getSendWelcomeEmailThread.
	 */
	public void createNewSendWelcomeEmailThread() {
		this.sendWelcomeEmailThread = new SendWelcomeEmailThread();
		}
}
