/*
 * Carries one key-value user property across the web service boundary and turns it back into a
 * stored property, reusing the user's existing property object when the key matches.
 */
package com.tornebex.smartman.ws.entities;

import com.tornebex.smartman.data.bo.SmartManUser;
import com.tornebex.smartman.data.bo.SmartManUserProperty;
import com.tornebex.smartman.ws.AttributeCheck;
import com.tornebex.smartman.ws.MandatoryValueMissingException;
import com.tornebex.smartman.ws.ValueOutOfRangeException;
import com.tornebex.smartman.ws.WsToBoConversionException;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

/**
 * The web services synchron class for {@link SmartManUserProperty}.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class WsAdminUserProperty implements Serializable {

	@XmlTransient
	private static final long serialVersionUID = 6988073737352655071L;
	
	@AttributeCheck(required = true, minLength = 1, maxLength = 100)
	String propertyKey;
	
	/**
	 * Required with a minimum length of 1, so an empty value is rejected rather than stored.
	 */
	@AttributeCheck(required = true, minLength = 1, maxLength = 65535)
	String value; // up to 0xFFFF characters are possible
	
	public WsAdminUserProperty() {
	}

	public WsAdminUserProperty(SmartManUserProperty org) {
		this.propertyKey = org.getPropertyKey();
		this.value = org.getValue();
	}
	
	public SmartManUserProperty toBoAdminUserProperty(SmartManUser user) throws WsToBoConversionException, MandatoryValueMissingException, ValueOutOfRangeException {
		// Validation comes first, so the user's properties are untouched when the key or value is
		// invalid.
		AttributesChecker.validateAttributes(this);
		SmartManUserProperty prop = null;
		// Keys are matched ignoring case and the loop does not stop, so the last match wins; the
		// key is then rewritten with the sent spelling, so an existing "Phone" matched by a sent
		// "phone" becomes "phone".
		for (SmartManUserProperty existingProp : user.getProperties()) {
			if (existingProp.getPropertyKey().equalsIgnoreCase(propertyKey)) {
				prop = existingProp;
			}
		}
		if (prop == null) {
			prop = new SmartManUserProperty();
		}
		prop.setPropertyKey(propertyKey);
		prop.setValue(value);
		return prop;
	}

	public String getPropertyKey() {
		return propertyKey;
	}

	public String getValue() {
		return value;
	}

}
