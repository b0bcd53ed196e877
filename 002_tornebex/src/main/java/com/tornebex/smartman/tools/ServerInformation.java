/*
 * Builds a small XML document that holds a customer's technical contact as attributes of one
 * TechnicalContact element inside ServerInfo. Each contact field is XML-escaped, and missing
 * fields become "---". Line breaks in the free-text info are turned into numeric character
 * references so they survive as an attribute value.
 */
package com.tornebex.smartman.tools;

import com.tornebex.smartman.data.dao.CustomerDTO;

import org.apache.commons.lang.StringEscapeUtils;

public class ServerInformation {

	private static final String UTF_8_XML_ENCODING = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	private static final String SERVER_INFORMATIONS_OPEN_TAG = "<ServerInfo>";
	private static final String SERVER_INFORMATIONS_CLOSE_TAG = "</ServerInfo>";

	private static final String TECHNICALCONTACT_TAG = "<TechnicalContact firstname=\"%s\" lastname=\"%s\" email=\"%s\" phone=\"%s\" mobile=\"%s\" info=\"%s\" />";

	/**
	 * Requires a non-null customer, because its getters are called without checks.
	 */
	public String createServerInformationAsXml(CustomerDTO customer) {

		StringBuilder sb = new StringBuilder();

		sb.append(UTF_8_XML_ENCODING);
		sb.append(SERVER_INFORMATIONS_OPEN_TAG);

		// EscapeXml & handle null-pointers
		sb.append(createTechnicalContactXml(customer));

		sb.append(SERVER_INFORMATIONS_CLOSE_TAG);
		
		return sb.toString();
	}

	private String createTechnicalContactXml(CustomerDTO customer) {

		// commons-lang escapeXml returns null for null input, and the defaults further down
		// replace that null with "---".
		String firstname = StringEscapeUtils.escapeXml(customer.getTechnicalContactForename());
		String lastname = StringEscapeUtils.escapeXml(customer.getTechnicalContactSurname());
		String email = StringEscapeUtils.escapeXml(customer.getTechnicalContactEmail());
		String phone = StringEscapeUtils.escapeXml(customer.getTechnicalContactPhoneNumber());
		String mobile = StringEscapeUtils.escapeXml(customer.getTechnicalContactMobilePhoneNumber());
		
		// replace linebreaks with "\n"
		String additionalInfoWithLineSeperator = "";
		if(null != customer.getTechnicalContactAdditionalInfo()) {
			// Splits on the JVM line separator. With several lines, each is followed by a literal
			// backslash-n, so "a", separator, "b" becomes a\nb\n as plain characters; a single
			// line is kept as is.
			String[] lines = customer.getTechnicalContactAdditionalInfo().split(System.getProperty("line.separator"));
			if (lines.length > 1) {
				for (int i = 0; i < lines.length; i++) {
					additionalInfoWithLineSeperator += lines[i]	+ "\\n";
				}
			} else if (lines.length == 1) {
				additionalInfoWithLineSeperator += lines[0];
			}
		}
		
		String info = StringEscapeUtils.escapeXml(additionalInfoWithLineSeperator);

		// escape linebreaks
		info = info.replaceAll("\\\\n", "&#xA;");

		if (firstname == null) firstname = "---";
		if (lastname == null) lastname = "---";
		if (email == null) email = "---";
		if (phone == null) phone = "---";
		if (mobile == null) mobile = "---";
		if (info == null) info = "";

		StringBuilder sb = new StringBuilder();
		// The values are already escaped, so String.format inserts them into the attribute
		// template unchanged.
		sb.append(String.format(TECHNICALCONTACT_TAG, firstname,lastname,email,phone,mobile,info));

		return sb.toString();
	}

}
