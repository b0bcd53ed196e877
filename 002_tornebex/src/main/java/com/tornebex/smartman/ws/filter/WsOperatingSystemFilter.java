/*
 * Maps operating system search criteria from a web-service request onto an OsSortFilter, sorted
 * ascending on sort field 1 with optional paging. JAXB fills the fields directly, and toBoFilter
 * copies only the non-null criteria.
 */
package com.tornebex.smartman.ws.filter;

import com.tornebex.smartman.data.bo.OsSortFilter;
import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.ws.entities.WsOperatingSystemPlatform;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public class WsOperatingSystemFilter implements Serializable{
	@XmlTransient
	private static final long serialVersionUID = -1824285442362677713L;

	private Integer id;
	private String name;
	private WsOperatingSystemPlatform platform;
	
	private Integer fromIndex;
	
	private Integer pageSize;
	
	public OsSortFilter toBoFilter() {
		OsSortFilter ret = new OsSortFilter();
		ret.setSortField(1);
		ret.setSortOrder(Filter.ASCENDING);
		
		if(id != null)
			ret.setId(id);
		if(name != null)
			ret.setName(name);
		// The platform enum is passed by its constant name, so renaming an enum constant changes
		// the string the lookup filter receives.
		if(platform != null)
			ret.setPlatform(platform.name());
		// Both paging values are required. For example, fromIndex 0 with pageSize 50 gives from 0
		// and to 50.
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

	public WsOperatingSystemPlatform getPlatform() {
		return platform;
	}

	public Integer getFromIndex() {
		return fromIndex;
	}

	public Integer getPageSize() {
		return pageSize;
	}
}
