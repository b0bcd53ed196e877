/*
 * Converts device search criteria from a web-service request into a DeviceSortFilter. toBoFilter
 * copies the scalar criteria and reduces operating systems to their ids. It also merges phone
 * number, email address and the caller's free key/value pairs into two parallel property arrays.
 * It throws WsToBoConversionException when the key and value arrays do not line up. JAXB fills the
 * fields directly, and the getters only expose them.
 */
package com.tornebex.smartman.ws.filter;

import com.tornebex.smartman.data.bo.DeviceSortFilter;
import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.ws.WsToBoConversionException;
import com.tornebex.smartman.ws.entities.WsOperatingSystem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public class WsDeviceFilter implements Serializable {
	@XmlTransient
	private static final long serialVersionUID = 7647735926530379609L;

	private Integer id;
	private String name;
	private String phoneNumber;
	private String emailAddress;
	
	private WsOperatingSystem[] operatingSystems;
	
	/**
	 * These are parallel arrays: the value at index i belongs to the key at index i, and when keys
	 * are given both arrays must have the same length.
	 */
	private String[] propertyKeys;
	private String[] propertyValues;
	private boolean exactPropertyMatches;
	
	private Boolean managed;
	private Boolean compliant;
	
	private Date updateDate;
	
	private Integer fromIndex;
	
	private Integer pageSize;
	
	public DeviceSortFilter toBoFilter() throws WsToBoConversionException {
		DeviceSortFilter ret = new DeviceSortFilter();
		ret.setSortField(1);
		ret.setSortOrder(Filter.ASCENDING);
		if(compliant != null)
			ret.setCompliant(compliant);
		if(managed != null)
			ret.setManaged(managed);

		
		// Keys and values are collected in step, so each index pairs a key with its value. Both
		// arrays are always set on the result, and they are empty when no property criterion
		// applies.
		List<String> propKeys = new ArrayList<String>();
		List<String> propVals = new ArrayList<String>();
		
		if(id != null)
			ret.setId(id);
		if(name != null)
			ret.setName(name);
		if(updateDate != null)
			ret.setUpdateDateNotOlder(updateDate);
		if(operatingSystems != null) {
			Integer[] ids = new Integer[operatingSystems.length];
			for(int i = 0; i < ids.length; i++) {
				ids[i] = operatingSystems[i].getId();
			}
			ret.setOs(ids);
		}
		// Phone number and email address are matched as properties under fixed key names, placed
		// ahead of any caller-supplied keys.
		if(phoneNumber != null) {
			propKeys.add("Phonenumber");
			propVals.add(phoneNumber);
		}
		if(emailAddress != null) {
			propKeys.add("Email address");
			propVals.add(emailAddress);
		}
		// When keys are null or empty the check is skipped, so stray values without keys are
		// ignored. For example, keys [a, b] with values [x] throws, while keys [a] with values [x]
		// adds the pair after any phone and email entries.
		if(propertyKeys != null && propertyKeys.length > 0) {
			if(propertyValues == null || propertyValues.length != propertyKeys.length) {
				throw new WsToBoConversionException("property keys and property values are not set correctly");
			}
			for(int i = 0; i < propertyKeys.length; i++) {
				propKeys.add(propertyKeys[i]);
				propVals.add(propertyValues[i]);
			}
		}
		
		ret.setPropertyKeys(propKeys.toArray(new String[propKeys.size()]));
		ret.setPropertyValues(propVals.toArray(new String[propVals.size()]));
		
		if(fromIndex != null && pageSize != null) {
			ret.setFrom(fromIndex);
			ret.setTo(fromIndex + pageSize);
		}
		
		return ret;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public WsOperatingSystem[] getOperatingSystems() {
		return operatingSystems;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public String[] getPropertyKeys() {
		return propertyKeys;
	}

	public String[] getPropertyValues() {
		return propertyValues;
	}

	public boolean isExactPropertyMatches() {
		return exactPropertyMatches;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public Integer getFromIndex() {
		return fromIndex;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public Boolean getManaged() {
		return managed;
	}

	public Boolean getCompliant() {
		return compliant;
	}

	public Date getUpdateDate() {
		return updateDate;
	}
}
