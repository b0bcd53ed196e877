/*
 * Maps Android profile search criteria from a web-service request onto an RcsMoSortFilter limited
 * to the "AndroidProfile" type. JAXB fills the fields directly, toBoFilter builds the lookup
 * filter, and the getters expose the raw request values.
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
public class WsAndroidProfileFilter implements Serializable {
	@XmlTransient
	private static final long serialVersionUID = 3868684901621249283L;
	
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
		// The type and invisible=false are set unconditionally, so no request field can change
		// them.
		ret.setType("AndroidProfile");
		ret.setInvisible(false);
		if(id != null)
			ret.setId(id);
		if(name != null)
			ret.setName(name);
		if(version != null)
			ret.setVersion(version);
		// Operating systems are reduced to their ids in array order, and each element must be
		// non-null. An empty array yields an empty id array, while null leaves the criterion
		// unset. For example, fromIndex 0 with pageSize 25 later gives from 0 and to 25.
		if(operatingSystems != null){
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
