/*
 * Turns device template search criteria from a web-service request into a
 * DeviceTemplateSortFilter. JAXB fills the fields directly. toBoFilter copies a non-null id and
 * name, replaces the operating system objects with their ids and adds paging, all under an
 * ascending sort on sort field 1.
 */
package com.tornebex.smartman.ws.filter;

import com.tornebex.smartman.data.bo.DeviceTemplateSortFilter;
import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.ws.entities.WsOperatingSystem;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public class WsDeviceTemplateFilter implements Serializable {
	@XmlTransient
	private static final long serialVersionUID = -5469303811931045458L;
	
	private Integer id;
	private String name;
	private WsOperatingSystem[] operatingSystems;
	
	private Integer fromIndex;
	
	private Integer pageSize;
	
	public DeviceTemplateSortFilter toBoFilter() {
		DeviceTemplateSortFilter ret = new DeviceTemplateSortFilter();
		ret.setSortField(1);
		ret.setSortOrder(Filter.ASCENDING);
	
		if(id != null)
			ret.setId(id);
		if(name != null)
			ret.setName(name);
		// The ids keep the array order, and each element must be non-null. An empty array sets an
		// empty id array, while null sets nothing.
		if(operatingSystems != null) {
			Integer[] ids = new Integer[operatingSystems.length];
			for(int i=0; i<ids.length; i++)
				ids[i] = operatingSystems[i].getId();
			ret.setOs(ids);
		}
		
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

	public Integer getFromIndex() {
		return fromIndex;
	}

	public Integer getPageSize() {
		return pageSize;
	}	
}
