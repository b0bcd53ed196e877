/*
 * Holds the shared string constants for the integration: the charset, the XML declaration and the
 * MIME type used when writing XML responses, the API and product identifiers, attribute key names,
 * and the Authorization header name.
 */
package com.tornebex.smartman.integration.ise.tools;

public class Constants {
	public final static String UTF_8 = "UTF-8";
	/**
	 * MDMInfoServlet writes this declaration by hand ahead of the serializer's output.
	 */
	public final static String XML_UTF_8_ENCODING = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	public final static String MIME_TYPE_XML = "text/xml";
	
	public static final String API_VERSION = "1";
	public static final String PRODUCT_NAME = "Dalvavio Mobile Control";
	
	public static final String NAME_ATTRIBUTES = "attributes";
	
	public static final String ATTRIBUTE_KEY_PHONE_NUMBER = "phone_number";
	public static final String ATTRIBUTE_KEY_OS_VERSION = "os_version";
	public static final String ATTRIBUTE_KEY_SERIAL_NUMBER = "serial_number";
	public static final String ATTRIBUTE_KEY_IMEI = "imei";
	public static final String ATTRIBUTE_KEY_MODEL = "model";
	public static final String ATTRIBUTE_KEY_MANUFACTURER = "manufacturer";
	public static final String ATTRIBUTE_KEY_JAIL_BROKEN = "jail_broken";
	public static final String ATTRIBUTE_KEY_PIN_LOCK_ON = "pin_lock_on";
	public static final String ATTRIBUTE_KEY_DISK_ENCRYPTION_ON = "disk_encryption_on";
	public static final String ATTRIBUTE_KEY_COMPLIANCE = "compliance";
	public static final String ATTRIBUTE_KEY_REGISTER_STATUS = "register_status";
	
	public static final String APPLE_MANUFACTURER = "Apple";
	
	/**
	 * MDMInfoServlet reads the credentials from this header and compares header names against it
	 * case-insensitively, so the logged value can be masked.
	 */
	public static final String AUTH_HEADER = "Authorization";
	
}
