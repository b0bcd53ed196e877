/*
 * Carries an admin user across the web service boundary. The constructor copies a stored user out
 * and leaves out the secret properties; toBoAdminUser goes the other way, validating the fields,
 * loading the stored user when an id is given, and merging the sent values and properties into it.
 */
package com.tornebex.smartman.ws.entities;

import com.tornebex.smartman.data.bo.SmartManUser;
import com.tornebex.smartman.data.bo.SmartManUserBO;
import com.tornebex.smartman.data.bo.SmartManUserProperty;
import com.tornebex.smartman.ws.AttributeCheck;
import com.tornebex.smartman.ws.MandatoryValueMissingException;
import com.tornebex.smartman.ws.ValueOutOfRangeException;
import com.tornebex.smartman.ws.WsToBoConversionException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

/**
 * The web services synchron class for {@link com.tornebex.smartman.data.bo.SmartManUser}.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class WsAdminUser implements Serializable {

	@XmlTransient
	private static final long serialVersionUID = 6910990471775109113L;
	
	/**
	 * A null id means a new user on the way in; the id is not validated.
	 */
	Integer id;
	
	@AttributeCheck(required = true, minLength = 1, maxLength = 100)
	String userName; // loginName in BO
	
	@AttributeCheck(required = true, minLength = 1, maxLength = 100)
	String lastName;

	@AttributeCheck(required = true, minLength = 1, maxLength = 100)
	String firstName;

	@AttributeCheck(required = true, minLength = 1, maxLength = 100)
	String email;

	/**
	 * Not annotated: a null or empty password leaves the user's stored password as it is.
	 */
	String password;
	
	WsAdminUserProperty[] properties;

	public WsAdminUser() {
	}

	/**
	 * An empty property array on the user gives an empty, non-null properties array here.
	 */
	public WsAdminUser(SmartManUser org) {
		this.id = org.getId();
		this.userName = org.getLoginName();
		this.lastName = org.getLastName();
		this.firstName = org.getFirstName();
		this.email = org.getEmail();
		// The stored password, the password history and the reset token are never sent out.
		SmartManUserProperty[] props = org.getProperties();
		List<WsAdminUserProperty> sent = new ArrayList<WsAdminUserProperty>();
		for (int i=0; i<props.length; i++) {
			if (!isSecret(props[i].getPropertyKey())) {
				sent.add(new WsAdminUserProperty(props[i]));
			}
		}
		properties = sent.toArray(new WsAdminUserProperty[sent.size()]);
	}

	/**
	 * Matches the two secret keys exactly and case-sensitively; a null key is not secret.
	 */
	private static boolean isSecret(String propertyKey) {
		return SmartManUser.PROP_PWD_PREVIOUS_PASSWORDS.equals(propertyKey) || SmartManUser.PROP_PWD_RESET_TOKEN.equals(propertyKey);
	}

	public SmartManUser toBoAdminUser(Integer customerId) throws WsToBoConversionException, MandatoryValueMissingException, ValueOutOfRangeException {
		// Validation runs before any lookup, so an invalid request never loads the stored user.
		AttributesChecker.validateAttributes(this);
		SmartManUser user = null;
		if (id == null) {
			user = new SmartManUser();
		} else {
			try {
				SmartManUserBO bo = new SmartManUserBO();
				bo.setCustomerId(customerId);
				// The customer id is set on the BO before the load, and any lookup failure is
				// wrapped as a conversion exception.
				user = bo.getDetailed(id);
			} catch (Exception e) {
				throw new WsToBoConversionException("could not convert WsAdminUser to SmartManUser", e);
			}
		}
		user.setLoginName(userName);
		user.setLastName(lastName);
		user.setFirstName(firstName);
		user.setEmail(email);
		// The constructor never fills in the password, so a user read out and sent back unchanged
		// keeps its stored password.
		if (password != null && !password.isEmpty()) {
			user.setPassword(password);
		}
		// Null properties leave the user's existing properties as they are. An array, even an
		// empty one, replaces them all but the secret ones, which are never sent out.
		if (properties != null) {
			List<SmartManUserProperty> boProps = new ArrayList<SmartManUserProperty>();
			for (WsAdminUserProperty prop : properties) {
				// Each property validates itself here, so an invalid one throws after the user's
				// names, email and password have already been set on the loaded object.
				boProps.add(prop.toBoAdminUserProperty(user));
			}
			// Secret properties are copied from the user's current array, which keeps the values
			// this class never exposes.
			for (SmartManUserProperty prop : user.getProperties()) {
				if (isSecret(prop.getPropertyKey())) {
					boProps.add(prop);
				}
			}
			user.setProperties(boProps.toArray(new SmartManUserProperty[boProps.size()]));
		}

		return user;
	}

	public Integer getId() {
		return id;
	}
	
	public String getUserName() {
		return userName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getEmail() {
		return email;
	}

	public String getPassword() {
		return password;
	}
	
	public WsAdminUserProperty[] getProperties() {
		return properties;
	}

}
