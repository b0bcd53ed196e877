/*
 * Turns customer search criteria from a web-service request into a CustomerSortFilter. JAXB sets
 * the private fields directly and the getters expose them. toBoFilter copies each non-null
 * criterion across under a fixed ascending sort on sort field 1.
 */
package com.tornebex.smartman.ws.filter;

import com.tornebex.smartman.data.bo.CustomerSortFilter;
import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.ws.WsToBoConversionException;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public class WsCustomerFilter implements Serializable {
	@XmlTransient
	private static final long serialVersionUID = 746650045283098558L;
	
	private Integer id;
	private String name;
	private String externalId;
	private Integer fromIndex;
	private Integer pageSize;
	
	public CustomerSortFilter toBoFilter() throws WsToBoConversionException {
		CustomerSortFilter ret = new CustomerSortFilter();
		ret.setSortField(1);
		ret.setSortOrder(Filter.ASCENDING);
		
		// The request id goes into the filter's customer field rather than an id field.
		if(id != null)
			ret.setCustomer(id);
		if(name != null)
			ret.setName(name);
		if(externalId != null)
			ret.setExternalId(externalId);
		// For example, fromIndex 5 with pageSize 10 gives from 5 and to 15; leaving out either
		// value leaves paging unset.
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
	public String getExternalId() {
		return externalId;
	}
	public Integer getFromIndex() {
		return fromIndex;
	}
	public Integer getPageSize() {
		return pageSize;
	}
}
