package com.tornebex.sms.omadm;

import com.tornebex.sms.EncodedMessage;

/**
 * An OMA-DM message for sending as binary sms: the hex string of the user data header and the
 * payload, with the length of the user data header in bytes. The message is null if it could not
 * be built.
 */
public class OmaDmMessage extends EncodedMessage {

	/**
	 * Leaves the message null. The builders return this instance when building fails.
	 */
	public OmaDmMessage() {
	}

	public OmaDmMessage(String message, int udhl) {
		super(message, udhl);
	}
}
