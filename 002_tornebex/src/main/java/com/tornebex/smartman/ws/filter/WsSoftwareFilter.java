/*
 * Converts software search criteria from a web-service request into an RcsMoSortFilter fixed to
 * the "File" type. This is the same filter class the profile filters use. JAXB fills the fields
 * directly, and toBoFilter copies only the non-null criteria.
 */
package com.tornebex.smartman.ws.filter;

import com.tornebex.smartman.data.bo.RcsMoSortFilter;
import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.ws.entities.WsOperatingSystem;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public class WsSoftwareFilter implements Serializable {
	@XmlTransient
	private static final long serialVersionUID = 6865952599590151948L;
	
	private Integer id;
	private String name;
	private String version;
	private WsOperatingSystem[] operatingSystems;
	private Integer fromIndex;
	private Integer pageSize;
	
	public RcsMoSortFilter toBoFilter() {
		RcsMoSortFilter ret = new RcsMoSortFilter();
		ret.setSortField(1); 
		ret.setSortOrder(Filter.ASCENDING);
		// The type and invisible=false are fixed, so callers can narrow results only by id, name,
		// version, operating systems and paging.
		ret.setType("File");	
		ret.setInvisible(false);
		if(id != null)
			ret.setId(id);
		if(name != null)
			ret.setName(name);
		if(version != null)
			ret.setVersion(version);
		// Operating systems become their ids in array order, and each element must be non-null.
		// For example, fromIndex 10 with pageSize 10 later gives from 10 and to 20.
		if(operatingSystems != null) {
			Integer[] ids = new Integer[operatingSystems.length];
			for(int i = 0; i < ids.length; i++) {
				ids[i] = operatingSystems[i].getId();
			}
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

	public String getVersion() {
		return version;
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
