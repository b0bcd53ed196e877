/*
 * Holds one customer property as a key/value pair, converted from a CustomerProperty for output
 * and back into one for input. toBoCustomerProperty reuses the customer's existing property object
 * with the same key, so WsCustomer.toBoCustomer updates stored entries in place instead of adding
 * new ones.
 */
package com.tornebex.smartman.ws.entities;

import com.tornebex.smartman.data.bo.Customer;
import com.tornebex.smartman.data.bo.CustomerProperty;
import com.tornebex.smartman.ws.AttributeCheck;
import com.tornebex.smartman.ws.MandatoryValueMissingException;
import com.tornebex.smartman.ws.ValueOutOfRangeException;
import com.tornebex.smartman.ws.WsToBoConversionException;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public class WsCustomerProperty implements Serializable	{

	@XmlTransient
	private static final long serialVersionUID = 3818763803559546469L;

	@XmlTransient
	public static final Set<String> MODIFIABLE_WITHOUT_MTA = new HashSet<String>(Arrays.asList(
			"email_href.content.android", "email_href.content.ios", "email_href.subject", "pwd.new.email.content", "pwd.new.email.subject",
			"pwd.reset.email.content", "pwd.reset.email.subject", "APPLE_PUSHSERVER_PKCS12_KEYSTORE", "APPLE_PUSHSERVER_PKCS12_KEYSTORE_PASSWORD",
			"compliance.adminmail.recipients", "compliance.adminmail.timetable", "ssp.agreementtext", "ssp.maxalloweddevices", "ssp.postinstallmessage"
	));

	@AttributeCheck(required = true, minLength = 1, maxLength = 100)
	String propertyKey;
	@AttributeCheck(maxLength = 65535)
	String value;
	
	public WsCustomerProperty()	{
	}
	
	public WsCustomerProperty(CustomerProperty org)	{
		this.propertyKey =  org.getPropertyKey();
		this.value = org.getValue();
	}
	
	public CustomerProperty toBoCustomerProperty(Customer customer) throws WsToBoConversionException, MandatoryValueMissingException, ValueOutOfRangeException {
		AttributesChecker.validateAttributes(this);
		CustomerProperty prop = null;
		// The loop does not stop at the first hit, so if several stored keys match ignoring case,
		// the last one is reused.
		for(CustomerProperty existingProp : customer.getProperties())	{
			if(existingProp.getPropertyKey().equalsIgnoreCase(this.propertyKey))	{
				prop = existingProp;
			}
		}
		if(prop == null) {
			prop = new CustomerProperty();
		}
		// The key is rewritten with the request's spelling, so a stored key Foo matched by foo
		// ends up as foo.
		prop.setPropertyKey(this.propertyKey);
		prop.setValue(this.value);
		return prop;
	}

	public String getPropertyKey() {
		return propertyKey;
	}

	public String getValue() {
		return value;
	}
	
} // class WsCustomerProperty
