/*
 * User record exchanged by the web service, filled either from an LDAP lookup result or from five
 * explicit values. The LDAP path also fills guid, commonName and distinguishedName, while the
 * five-value constructor leaves them null. Only the five annotated fields are checked, and only
 * when validateAttributes is called, since no constructor validates. Each check requires a value
 * of 1 to 100 characters.
 */
package com.tornebex.smartman.ws.entities;

import com.tornebex.smartman.data.bo.LdapLookupResultInternal;
import com.tornebex.smartman.ws.AttributeCheck;
import com.tornebex.smartman.ws.MandatoryValueMissingException;
import com.tornebex.smartman.ws.ValueOutOfRangeException;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public class WsInternalSSPUser implements Serializable {

	@XmlTransient
	private static final long serialVersionUID = -577945048892139545L;

	@AttributeCheck(required=true, minLength=1L, maxLength=100L)
	String                          lastName;

	@AttributeCheck(required=true, minLength=1L, maxLength=100L)
	String                          firstName;

	@AttributeCheck(required=true, minLength=1L, maxLength=100L)
	String                          userName;

	@AttributeCheck(required=true, minLength=1L, maxLength=100L)
	String                          phonenumber;

	@AttributeCheck(required=true, minLength=1L, maxLength=100L)
	String                          emailAddress;

	/**
	 * These three are not annotated, so validation places no limit on them and accepts null.
	 */
	String                          guid;
	String                          commonName;
	String                          distinguishedName;

	public WsInternalSSPUser() {
	}

	public WsInternalSSPUser(LdapLookupResultInternal org) {
		super();
		this.guid = org.getGuid();
		// The LDAP username, surname and given name map to userName, lastName and firstName.
		this.userName = org.getUsername();
		this.commonName = org.getCommonName();
		this.distinguishedName = org.getDistinguishedName();
		this.lastName = org.getSurname();
		this.firstName = org.getGivenName();
		this.phonenumber = org.getPhonenumber();
		this.emailAddress = org.getEmailAddress();
	}

	/**
	 * The argument order puts last name first; guid, commonName and distinguishedName stay null.
	 */
	public WsInternalSSPUser(String lastName, String firstName, String userName, String phonenumber, String emailAddress) {
		this.lastName = lastName;
		this.firstName = firstName;
		this.userName = userName;
		this.phonenumber = phonenumber;
		this.emailAddress = emailAddress;
	}

	/**
	 * Delegates to AttributesChecker for the annotated fields; callers must invoke it themselves
	 * before relying on the values.
	 */
	public void validateAttributes() throws MandatoryValueMissingException, ValueOutOfRangeException {
		AttributesChecker.validateAttributes(this);
	}

	/**
	 * @return the guid
	 */
	public String getGuid() {
		return guid;
	}

	/**
	 * @return the commonName
	 */
	public String getCommonName() {
		return commonName;
	}

	/**
	 * @return the distinguishedName
	 */
	public String getDistinguishedName() {
		return distinguishedName;
	}

	/**
	 * @return the lastName
	 */
	public String getLastName() {
		return lastName;
	}

	/**
	 * @return the firstName
	 */
	public String getFirstName() {
		return firstName;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @return the phonenumber
	 */
	public String getPhonenumber() {
		return phonenumber;
	}

	/**
	 * @return the emailAddress
	 */
	public String getEmailAddress() {
		return emailAddress;
	}

}
