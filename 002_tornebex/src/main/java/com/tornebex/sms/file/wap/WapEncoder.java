/*
 * Turns a URL and a text into a WBXML Service Indication body, renders it as an uppercase hex
 * string, and wraps it in hex header text for SMS delivery. encodeContent writes the tokens,
 * byteToHexStr converts the bytes to hex, and encodeAndSplit adds the WAP push and SI headers.
 * encodeAndSplit returns one message when the result fits and several numbered parts when it does
 * not. The constructor fills static prefix tables that encodeContent reads, so every instance
 * shares them and each new instance rebuilds them.
 */
package com.tornebex.sms.file.wap;

import com.tornebex.sms.EncodedMessage;
import com.tornebex.sms.EncoderException;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

public class WapEncoder {

	/**
	 * Chooses the action attribute written into the indication. NotSet omits the token, while
	 * signal_none still writes token 0x05 through the default branch of getActionToken.
	 */
	public enum ServiceIndicationAction {
		NotSet, // no action token is written
		signal_none,
		signal_low,
		signal_medium,
		signal_high,
		delete}

	/**
	 * Headers are hex text, two characters per byte. WAP_HEADER and SI_HEADER together are 20
	 * characters, which encodeAndSplit counts against its size limit.
	 */
	private static final String WAP_HEADER    = "020601AE";
	private static final String SI_HEADER     = "02056A0045C6";
	private static final String PORT          = "0B84";
	private static final String PART_AFTER_PORT = "23F0";

	private static final byte ATTRIBUTESTARTTOKEN_action_signal_none   = 0x05;
	private static final byte ATTRIBUTESTARTTOKEN_action_signal_low    = 0x06;
	private static final byte ATTRIBUTESTARTTOKEN_action_signal_medium = 0x07;
	private static final byte ATTRIBUTESTARTTOKEN_action_signal_high   = 0x08;
	private static final byte ATTRIBUTESTARTTOKEN_action_signal_delete = 0x09;
	private static final byte ATTRIBUTESTARTTOKEN_href                 = 0x0B;
	private static final byte ATTRIBUTESTARTTOKEN_href_http            = 0x0C;
	private static final byte ATTRIBUTESTARTTOKEN_href_http_www        = 0x0D;
	private static final byte ATTRIBUTESTARTTOKEN_href_https           = 0x0E;
	private static final byte ATTRIBUTESTARTTOKEN_href_https_www       = 0x0F;

	private static final byte ATTRIBUTEVALUETOKEN_com = -123;// 0x85;
	private static final byte ATTRIBUTEVALUETOKEN_edu = -122;// 0x86;
	private static final byte ATTRIBUTEVALUETOKEN_net = -121;// 0x87;
	private static final byte ATTRIBUTEVALUETOKEN_org = -120;// 0x88;
	private static final byte WBXML_NULL = 0x00;
	private static final byte WBXML_TAGTOKEN_END = 0x01;
	private static final byte WBXML_TOKEN_INLINE_STRING_FOLLOWS = 0x03;

	/**
	 * Maps URL prefixes to single-byte href tokens so the prefix need not be sent as text; the
	 * constructor fills it.
	 */
	private static HashMap<String, Byte> hrefStartTokens;
	private static HashMap<String, Byte> attributeValueTokens;

	public WapEncoder() {
		hrefStartTokens = new HashMap<String, Byte>();
		hrefStartTokens.put("https://www.", ATTRIBUTESTARTTOKEN_href_https_www);
		hrefStartTokens.put("http://www.", ATTRIBUTESTARTTOKEN_href_http_www);
		hrefStartTokens.put("https://", ATTRIBUTESTARTTOKEN_href_https);
		hrefStartTokens.put("http://", ATTRIBUTESTARTTOKEN_href_http);
		attributeValueTokens = new HashMap<String, Byte>();
		attributeValueTokens.put(".com/", ATTRIBUTEVALUETOKEN_com);
		attributeValueTokens.put(".edu/", ATTRIBUTEVALUETOKEN_edu);
		attributeValueTokens.put(".net/", ATTRIBUTEVALUETOKEN_net);
		attributeValueTokens.put(".org/", ATTRIBUTEVALUETOKEN_org);
	}

	/**
	 * Writes a WBXML inline string as token 0x03, then the UTF-8 bytes, then a 0x00 terminator, so
	 * "ab" becomes 03 61 62 00. A null str throws NullPointerException.
	 */
	private void WriteInlineString(ByteArrayOutputStream stream, String str) throws UnsupportedEncodingException {
		stream.write(WBXML_TOKEN_INLINE_STRING_FOLLOWS);
		byte[] bytes = (byte[])null;
		bytes = str.getBytes("UTF-8");
		stream.write(bytes, 0, bytes.length);
		stream.write(WBXML_NULL);
	}

	private byte getActionToken(ServiceIndicationAction action)
	{
		switch(action)
		{
		case signal_low :
			return ATTRIBUTESTARTTOKEN_action_signal_low;
		case signal_medium :
			return ATTRIBUTESTARTTOKEN_action_signal_medium;
		case signal_high :
			return ATTRIBUTESTARTTOKEN_action_signal_high;
		case delete :
			return ATTRIBUTESTARTTOKEN_action_signal_delete;
		default :
			return ATTRIBUTESTARTTOKEN_action_signal_none;
		}
	}

	/**
	 * Writes the body bytes in a fixed order: href token and remaining URL, optional action token,
	 * end of attributes, the text, then two end tokens. Both url and text must be non-null.
	 */
	private byte[] encodeContent(String url, String text, ServiceIndicationAction action) throws EncoderException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		byte hrefStartToken = ATTRIBUTESTARTTOKEN_href;
		int removeStart = 0;
		Set<String> keys = hrefStartTokens.keySet();
		for (String hrefStartTokenString : keys) {
			if (url.startsWith(hrefStartTokenString)) {
				hrefStartToken = (hrefStartTokens.get(hrefStartTokenString)).byteValue();
				removeStart = hrefStartTokenString.length();
				break;
			}
		}

		baos.write(hrefStartToken);
		try {
			WriteInlineString(baos, url.substring(removeStart));
		} catch (UnsupportedEncodingException e) {
			// Java requires every platform to support UTF-8, so in practice this branch does not
			// run.
			throw new EncoderException("could not write inline string",e);
		}
		if(action != ServiceIndicationAction.NotSet)
			baos.write(getActionToken(action));
		// The end token closes the attribute list, so it must follow the href and action tokens.
		baos.write(WBXML_TAGTOKEN_END);

		try {
			WriteInlineString(baos, text);
		} catch (UnsupportedEncodingException e) {
			throw new EncoderException("could not write inline string",e);
		}
		baos.write(WBXML_TAGTOKEN_END);

		baos.write(WBXML_TAGTOKEN_END);

		return baos.toByteArray();
	}

	/**
	 * Uses signal_high as the action.
	 */
	public EncodedMessage[] encodeAndSplit(String text, String url) throws EncoderException{
		return this.encodeAndSplit(text, url, ServiceIndicationAction.signal_high);
	}
	public EncodedMessage[] encodeAndSplit(String text, String url, ServiceIndicationAction action) throws EncoderException{

		String content = byteToHexStr(encodeContent(url, text, action));
		String additionalHeader = WAP_HEADER + SI_HEADER;
		DecimalFormat df = new DecimalFormat("00");


		//Teste, ob aufgeteilt werden muss
		if (content.length() +additionalHeader.length() > 266) {

			//neue WAPPushnachrichten erzeugen und im Vector speichern
			Vector<String> messages = new Vector<String>();
			// The reference number is in 0..99, seeded from the current time, and shared by all
			// parts. df pads it to two digits, e.g. 7 becomes "07".
			int concatenatedRefNumber = new Random((new Date()).getTime()).nextInt(100);
			int currentMessage = 0;
			while (!content.equals("")) {
				currentMessage++;
				int pushBack;
				// Each part header is 24 characters, with "__" holding the place of the part
				// count, which is unknown until the loop ends. Only part one also carries the
				// 20-character WAP and SI header.
				String OTAHeader =  "0B05040B84" + PART_AFTER_PORT;
				OTAHeader += "000" + "3" + df.format(concatenatedRefNumber) + "__" + df.format(currentMessage);

				if (currentMessage == 1)
					OTAHeader += additionalHeader ;
				// The header is prepended to what remains, then at most 280 characters are cut
				// off. Part one therefore carries up to 236 body characters and later parts up to
				// 256, so a 600-character body gives parts of 236, 256 and 108.
				content = OTAHeader + content;

				pushBack = content.length();
				if (pushBack > 280) pushBack = 280;
				String SMS = content.substring(0, pushBack);
				messages.add(SMS);
				content = content.substring(pushBack);
			}

			//nur einmal, am Ende, den Nachrichtenindex eintragen
			EncodedMessage result[] = new EncodedMessage[messages.size()];
			for (int i = 0; i < messages.size(); i++) {
				String msg = messages.elementAt(i);
				// Hex body characters never include an underscore, so replaceFirst always hits the
				// header placeholder. currentMessage now holds the total part count.
				msg = msg.replaceFirst("__", df.format(currentMessage));
				result[i] = new EncodedMessage(msg, 11);
			}
			return result;

		} else {
			//Nachricht ist höchstens 280 Hex-Zeichen lang und muss nicht aufgeteilt werden
			String OTAHeader =  "0605040B8423F0";
			OTAHeader += additionalHeader ;
			String res = OTAHeader + content;
			return new EncodedMessage[]{new EncodedMessage(res, 6)};
		}
	}

	/**
	 * Masking with 0xF0 and 0x0F makes negative bytes work: -123 (0x85) gives h=8 and l=5, hence
	 * "85". Lowercase letters are uppercased at the end.
	 */
	private String byteToHexStr(byte[] buf) {

		StringBuffer sb = new StringBuffer(2 * buf.length);

		for (int i = 0; i < buf.length; i++) {

			int h = (buf[i] & 0XF0) >> 4;

			int l = (buf[i] & 0X0F);

			sb.append(new Character((char) (h > 9 ? ('a' + (h - 10)) : ('0' + h))));

			sb.append(new Character((char) (l > 9 ? ('a' + (l - 10)) : ('0' + l))));

		}

		return sb.toString().toUpperCase();

	}

}
