/*
 * Converts user lookup criteria from a web-service request into an LdapLookupSearchFilter. Unlike
 * the other filters here, it sets no sort order and no paging. toBoFilter copies each of the four
 * string criteria only when non-null, and JAXB fills the fields directly.
 */
package com.tornebex.smartman.ws.filter;

import com.tornebex.smartman.data.bo.LdapLookupSearchFilter;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public class WsInternalSSPUserFilter implements Serializable {
	@XmlTransient
	private static final long serialVersionUID = -8525366055385906748L;
	
	private String commonName;
	private String emailAddress;
	private String phoneNumber;
	private String userName;
	
	public LdapLookupSearchFilter toBoFilter() {
		LdapLookupSearchFilter ret = new LdapLookupSearchFilter();
		
		if(commonName != null)
			ret.setCommonName(commonName);
		if(emailAddress != null)
			ret.setEmailAddress(emailAddress);
		// The target setter names differ in case from the fields: phoneNumber goes to
		// setPhonenumber and userName goes to setUsername.
		if(phoneNumber != null)
			ret.setPhonenumber(phoneNumber);
		if(userName != null)
			ret.setUsername(userName);
		
		return ret;
	}
	
	public String getCommonName() {
		return commonName;
	}
	public String getEmailAddress() {
		return emailAddress;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public String getUserName() {
		return userName;
	}
}
