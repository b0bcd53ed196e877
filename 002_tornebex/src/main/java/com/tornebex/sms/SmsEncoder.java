package com.tornebex.sms;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

public class SmsEncoder {
	
	/**
	 * Splits content into parts of at most 153 characters (134 bytes when hex encoded), each prefixed with a concatenation
	 * header; an empty string gives an empty array.
	 */
	public EncodedMessage[] split(String content, boolean encodeAsHex) throws EncoderException{
		DecimalFormat df = new DecimalFormat("00");
		Vector<String> messages = new Vector<String>();
		// The reference number is 0..99, so df gives it two digits, and all parts share it.
		int concatenatedRefNumber = new Random(new Date().getTime()).nextInt(100);
		int currentMessage = 0;
		while (!content.equals("")){
			currentMessage++;
			// "__" is a placeholder for the total part count, filled in once all parts are known
			String userDataHeader = "050003" + df.format(concatenatedRefNumber) + "__" + df.format(currentMessage);
			int pushBack = content.length();
			int limit = encodeAsHex ? 134 : 153;
			if (pushBack > limit){
				pushBack = limit;
			}
			String sms = content.substring(0, pushBack);
			if(encodeAsHex){
				// Hex applies only to the text; the header is already hex, so each part holds
				// at most 134 bytes of input, leaving room for the 6-byte header.
				while (sms.getBytes().length > 134){
					pushBack--;
					sms = content.substring(0, pushBack);
				}
				sms= byteToHexStr(sms.getBytes());
			}
			sms= userDataHeader + sms;
			
			messages.add(sms);
			content = content.substring(pushBack);
		}
		
		EncodedMessage[] result= new EncodedMessage[messages.size()];
		for(int i = 0;i < messages.size();i++){
			String msg = messages.elementAt(i);
			// currentMessage now holds the total, so 3 parts get "03" in place of "__".
			msg = msg.replaceFirst("__", df.format(currentMessage));
			result[i] = new EncodedMessage(msg, 5);
		}
		
		return result;
	}
	
	private String byteToHexStr(byte[] buf){
		StringBuffer sb = new StringBuffer(2 * buf.length);
		for (int i = 0; i < buf.length; i++){
			// Masking with 0xf0 before shifting avoids sign extension for negative bytes.
			int h = (buf[i] & 0xf0) >> 4;
			int l = (buf[i] & 0xf);
			sb.append(new Character((char) (h >9 ? 'a' + h - 10 : '0' + h)));
			sb.append(new Character((char) (l >9 ? 'a' + l - 10 : '0' + l)));

		}
		return sb.toString().toUpperCase();

	}

}
