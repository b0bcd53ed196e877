/*
 * Carries admin-user search criteria from a web-service request and turns them into a
 * SmartManUserSortFilter through toBoFilter. JAXB fills the private fields directly because access
 * is by field, so there are no setters, and the getters only expose the raw request values.
 */
package com.tornebex.smartman.ws.filter;

import com.tornebex.smartman.data.bo.SmartManUserSortFilter;
import com.tornebex.smartman.data.dao.Filter;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public class WsAdminUserFilter implements Serializable {
	@XmlTransient
	private static final long serialVersionUID = 5828700639564545394L;
	
	private Integer id;
	private String loginName;
	private String lastName;
	
	private Integer fromIndex;
	
	private Integer pageSize;
	
	/**
	 * The sort is always ascending on sort field 1. Only non-null criteria are copied, and paging
	 * is applied only when both fromIndex and pageSize are given.
	 */
	public SmartManUserSortFilter toBoFilter() {
		SmartManUserSortFilter ret = new SmartManUserSortFilter();
		ret.setSortField(1);
		ret.setSortOrder(Filter.ASCENDING);
		if(id != null)
			ret.setId(id);
		if(loginName != null)
			ret.setLoginName(loginName);
		if(lastName != null)
			ret.setLastName(lastName);

		if(fromIndex != null && pageSize != null) {
			ret.setFrom(fromIndex);
			// For example, fromIndex 20 with pageSize 10 gives from 20 and to 30.
			ret.setTo(fromIndex + pageSize);
		}
		return ret;
	}
	
	public Integer getId() {
		return id;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getLastName() {
		return lastName;
	}

	public Integer getFromIndex() {
		return fromIndex;
	}

	public Integer getPageSize() {
		return pageSize;
	}
}
