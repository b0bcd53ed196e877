package com.tornebex.smartman.tools;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.Customer;
import com.tornebex.smartman.data.bo.exception.ReflectionException;
import com.tornebex.smartman.data.dao.CustomerDTO;
import com.tornebex.sms.SMSSender;
import com.tornebex.sms.SMSSenderException;

/**
 * Sends plain text SMS through the SMS sender of the core settings, outside of any transition.
 */
public class SmsTools {

	public static boolean sendTextSms(String phoneNumber, String text, CustomerDTO customer) throws SMSSenderException {
		return sendTextSms(phoneNumber, text, customer.getId(), customer.getName());
	}

	public static boolean sendTextSms(String phoneNumber, String text, Customer customer) throws SMSSenderException {
		return sendTextSms(phoneNumber, text, customer.getId(), customer.getName());
	}

	/**
	 * Returns whether the sender accepted the message. The senders need an SMS id; as no
	 * transition belongs to the message, the current time in milliseconds is used.
	 */
	private static boolean sendTextSms(String phoneNumber, String text, Integer customerId, String customerName)
			throws SMSSenderException {
		SMSSender sender;
		try {
			sender = BoUtil.getInstance().getCoreSmsSender();
		} catch (ReflectionException e) {
			// Wrapped so callers only have to handle SMSSenderException.
			throw new SMSSenderException("could not create sms sender", e);
		}
		sender.setType(SMSSender.TYPE_TEXT);
		sender.setRecipient(phoneNumber);
		sender.setMessage(text);
		// A null customer id becomes the text "null".
		sender.setCustomerId(String.valueOf(customerId));
		sender.setCustomerName(customerName);
		// Messages sent within the same millisecond get the same id.
		sender.setSmsId(String.valueOf(System.currentTimeMillis()));
		return sender.sendSms();
	}
}
