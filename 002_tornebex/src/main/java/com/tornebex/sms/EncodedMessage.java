/*
 * Holds one hex-encoded message part with its udhl value, keeping numberOfBytes in step with the
 * message whenever it is set.
 */
package com.tornebex.sms;

public class EncodedMessage {
	private String message;
	private int udhl;
	private int numberOfBytes;
	public EncodedMessage() {
	}
	
	public EncodedMessage(String message, int udhl) {
		this.message = message;
		this.udhl = udhl;
		// Two hex characters make one byte, so "050003" gives 3; an odd length rounds down, and a
		// null message throws NullPointerException.
		numberOfBytes = message.length() / 2;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
		numberOfBytes = message.length() / 2;
	}

	public int getUdhl() {
		return udhl;
	}

	public void setUdhl(int udhl) {
		this.udhl = udhl;
	}

	public int getNumberOfBytes() {
		return numberOfBytes;
	}

	public String toString(){
		StringBuffer ret = new StringBuffer();
		ret.append("udhl = " + udhl + "\n");
		ret.append("nb =   " + numberOfBytes + "\n");
		ret.append("msg =  " + message);
		return ret.toString();
	}}
