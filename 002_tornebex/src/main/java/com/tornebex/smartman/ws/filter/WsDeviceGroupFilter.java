/*
 * Maps device group search criteria from a web-service request onto a DeviceGroupSortFilter,
 * sorted ascending on sort field 1. JAXB fills the fields directly, and toBoFilter copies id and
 * name only when they are non-null.
 */
package com.tornebex.smartman.ws.filter;

import com.tornebex.smartman.data.bo.DeviceGroupSortFilter;
import com.tornebex.smartman.data.dao.Filter;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public class WsDeviceGroupFilter implements Serializable {
	@XmlTransient
	private static final long serialVersionUID = 8552766831151875530L;
	
	private Integer id;
	private String name;
	
	private Integer fromIndex;
	
	private Integer pageSize;

	public DeviceGroupSortFilter toBoFilter() {
		DeviceGroupSortFilter ret = new DeviceGroupSortFilter();
		ret.setSortField(1);
		ret.setSortOrder(Filter.ASCENDING);
		if(id != null)
			ret.setId(id);
		if(name != null)
			ret.setName(name);
		
		// Paging is set only when both values are present. For example, fromIndex 40 with pageSize
		// 20 gives from 40 and to 60.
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

	public Integer getFromIndex() {
		return fromIndex;
	}

	public Integer getPageSize() {
		return pageSize;
	}
}
