package com.tornebex.smartman.tools;

/**
 * Conversions between bytes and hexadecimal text, and clean-up of text before it is stored.
 */
public class StringUtilities {

	/**
	 * Two upper case hex digits per byte, high nibble first; e.g. {0x0a, (byte) 0xff} gives
	 * "0AFF".
	 */
	public static String byteToHexStr(byte[] buf) {
		StringBuffer sb = new StringBuffer(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			// Masking before the shift keeps the sign of the byte out; (byte) 0xff gives h = 15.
			int h = (buf[i] & 0xf0) >> 4;
			int l = (buf[i] & 0x0f);
			sb.append((char) (h > 9 ? 'A' + h - 10 : '0' + h));
			sb.append((char) (l > 9 ? 'A' + l - 10 : '0' + l));
		}
		return sb.toString();
	}

	/**
	 * The reverse of byteToHexStr; upper and lower case digits are both read, e.g. "0aFF" gives
	 * {0x0a, (byte) 0xff}.
	 */
	public static byte[] hexStringToByteArray(String hex) {
		// An odd length drops the last digit; "ABC" gives one byte, 0xAB.
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++) {
			// A character that is no hex digit gives -1 and no exception; "G0" gives (byte) 0xF0.
			int h = Character.digit(hex.charAt(2 * i), 16);
			int l = Character.digit(hex.charAt(2 * i + 1), 16);
			result[i] = (byte) ((h << 4) + l);
		}
		return result;
	}

	/**
	 * Drops every character that takes four bytes in UTF-8, i.e. every code point outside the
	 * Basic Multilingual Plane such as emoji; all other characters are kept in order.
	 */
	public static String removeFourByteUTF8Characters(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			int codePoint = text.codePointAt(i);
			if (!Character.isSupplementaryCodePoint(codePoint)) {
				sb.appendCodePoint(codePoint);
			}
			// Steps over both chars of a surrogate pair; a lone surrogate is not supplementary and
			// is kept.
			i += Character.charCount(codePoint);
		}
		return sb.toString();
	}
}
