/*
 * Carries a customer between the web service layer and the Customer business object. The Customer
 * constructor copies every scalar field and wraps each stored property in a WsCustomerProperty for
 * output. toBoCustomer goes the other way. It validates the annotated fields, then starts from a
 * new Customer when id is null or from the stored record loaded through CustomerBO otherwise. It
 * then overwrites the scalar fields and converts the property array against that same Customer, so
 * stored properties with matching keys are reused. JAXB binds the fields directly because of the
 * FIELD access type.
 */
package com.tornebex.smartman.ws.entities;

import com.tornebex.smartman.data.bo.Customer;
import com.tornebex.smartman.data.bo.CustomerBO;
import com.tornebex.smartman.data.bo.CustomerProperty;
import com.tornebex.smartman.ws.AttributeCheck;
import com.tornebex.smartman.ws.MandatoryValueMissingException;
import com.tornebex.smartman.ws.ValueOutOfRangeException;
import com.tornebex.smartman.ws.WsToBoConversionException;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public class WsCustomer implements Serializable	{

	@XmlTransient
	private static final long serialVersionUID = 496473429429248365L;

	/**
	 * Null means a new customer; a value makes toBoCustomer load and update the stored one, and
	 * the id itself is never copied onto the Customer.
	 */
	Integer id;
	@AttributeCheck(required = true, minLength = 1, maxLength = 100)
	String name;
	@AttributeCheck(required = true, minLength = 1, maxLength = 100)
	String externalId;
	@AttributeCheck(maxLength = 100)
	String technicalContactForename;
	@AttributeCheck(maxLength = 100)
	String technicalContactSurname;
	@AttributeCheck(maxLength = 100)
	String technicalContactEmail;
	@AttributeCheck(maxLength = 100)
	String technicalContactPhoneNumber;
	@AttributeCheck(maxLength = 100)
	String technicalContactMobilePhoneNumber;
	@AttributeCheck(maxLength = 65535)
	String technicalContactAdditionalInfo;
	/**
	 * Has no AttributeCheck, and toBoCustomer only touches the Customer's properties when this
	 * array is non-null, so a null array leaves them as loaded.
	 */
	WsCustomerProperty[] properties;
	
	public WsCustomer()	{
	}
	
	public WsCustomer(Customer org)	{
		this.id = org.getId();
		this.name = org.getName();
		this.externalId = org.getExternalId();
		this.technicalContactForename = org.getTechnicalContactForename();
		this.technicalContactSurname = org.getTechnicalContactSurname();
		this.technicalContactEmail = org.getTechnicalContactEmail();
		this.technicalContactPhoneNumber = org.getTechnicalContactPhoneNumber();
		this.technicalContactMobilePhoneNumber = org.getTechnicalContactMobilePhoneNumber();
		this.technicalContactAdditionalInfo = org.getTechnicalContactAdditionalInfo();
		CustomerProperty[] props = org.getProperties();
		// The output array has exactly as many entries as the stored customer's properties, in the
		// same order.
		properties = new WsCustomerProperty[props.length];
		for(int i=0; i<props.length; i++)	{
			properties[i] = new WsCustomerProperty(props[i]);
		}
	} // WsCustomer() 
	
	public Customer toBoCustomer() throws WsToBoConversionException, MandatoryValueMissingException, ValueOutOfRangeException	{
		// Validation runs before any lookup, so a request that fails it never reaches CustomerBO.
		AttributesChecker.validateAttributes(this);
		Customer cust = null;
		if(this.id == null)	{
			cust = new Customer();
		}
		else	{
			try	{
				CustomerBO bo = new CustomerBO();
				cust = bo.getDetailed(this.id);
			}	
			catch(Exception e) {
				throw new WsToBoConversionException("could not convert WsCustomer to Customer", e);
			} // try-catch
		} // else
		
		// Every scalar setter is called unconditionally, so a field left null in the request sets
		// the stored value to null.
		cust.setName(name);
		cust.setExternalId(externalId);
		cust.setTechnicalContactForename(technicalContactForename);
		cust.setTechnicalContactSurname(technicalContactSurname);
		cust.setTechnicalContactEmail(technicalContactEmail);
		cust.setTechnicalContactPhoneNumber(technicalContactPhoneNumber);
		cust.setTechnicalContactMobilePhoneNumber(technicalContactMobilePhoneNumber);
		cust.setTechnicalContactAdditionalInfo(technicalContactAdditionalInfo);
		
		if(properties != null)	{
			int pos = 0;
			CustomerProperty[] boProps = new CustomerProperty[properties.length];
			for(WsCustomerProperty prop : properties)	{
				// Each entry is matched against cust's current properties by key, ignoring case,
				// so a stored property object is updated rather than duplicated. Example: stored
				// keys A and c with request keys a and b give [stored A object now keyed a, new
				// b]; c is not in the array passed to setProperties.
				boProps[pos++] = prop.toBoCustomerProperty(cust);
			} // for each
			cust.setProperties(boProps);
		} // if
		
		return cust;
	} // toBoCustomer()

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getExternalId() {
		return externalId;
	}

	public String getTechnicalContactForename() {
		return technicalContactForename;
	}

	public String getTechnicalContactSurname() {
		return technicalContactSurname;
	}

	public String getTechnicalContactEmail() {
		return technicalContactEmail;
	}

	public String getTechnicalContactPhoneNumber() {
		return technicalContactPhoneNumber;
	}

	public String getTechnicalContactMobilePhoneNumber() {
		return technicalContactMobilePhoneNumber;
	}

	public String getTechnicalContactAdditionalInfo() {
		return technicalContactAdditionalInfo;
	}

	public WsCustomerProperty[] getProperties() {
		return properties;
	}

} // class WsCustomer
