package com.tornebex.smartman.ws.filter;

import com.tornebex.smartman.data.bo.RcsMoSortFilter;
import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.ws.entities.WsOperatingSystem;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

/**
 * The Class WsTaskBundleFilter. Transfer object for TaskBundle filtering.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class WsTaskBundleFilter implements Serializable {

	@XmlTransient
	private static final long serialVersionUID = -3122035352501400055L;

	private Integer id;

	private String name;

	private String version;

	private WsOperatingSystem[] operatingSystems;

	private Integer fromIndex;

	private Integer pageSize;

	/**
	 * To bo filter.
	 * 
	 * @return the rcs mo sort filter
	 */
	public RcsMoSortFilter toBoFilter() {
		// Builds a fresh business filter on every call and never changes this object, so one
		// transfer object can be turned into several filters.
		RcsMoSortFilter ret = new RcsMoSortFilter();
		// Sort field 1 ascending is always applied here; the caller cannot choose another order
		// through this class.
		ret.setSortField(1);
		ret.setSortOrder(Filter.ASCENDING);
		ret.setType("TaskBundle");
		ret.setInvisible(false);

		if (id != null) {
			ret.setId(id);
		}

		if (name != null) {
			ret.setName(name);
		}

		if (version != null) {
			ret.setVersion(version);
		}

		// Any null element in the array throws a NullPointerException here. An empty array still
		// sets an empty id list.
		if (operatingSystems != null) {
			Integer[] ids = new Integer[operatingSystems.length];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = operatingSystems[i].getId();
			}
			ret.setOs(ids);
		}

		// Paging is set only when both values are present, else no range is set. The end index is
		// exclusive-style: fromIndex 20 and pageSize 10 give from 20, to 30. A sum past
		// Integer.MAX_VALUE wraps negative.
		if (fromIndex != null && pageSize != null) {
			ret.setFrom(fromIndex);
			ret.setTo(fromIndex + pageSize);
		}

		return ret;
	}

	/**
	 * Gets the id.
	 * 
	 * @return the id
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * Gets the name.
	 * 
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the version.
	 * 
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Gets the operating systems.
	 * 
	 * @return the operating systems
	 */
	public WsOperatingSystem[] getOperatingSystems() {
		return operatingSystems;
	}

	/**
	 * Gets the from index.
	 * 
	 * @return the from index
	 */
	public Integer getFromIndex() {
		return fromIndex;
	}

	/**
	 * Gets the page size.
	 * 
	 * @return the page size
	 */
	public Integer getPageSize() {
		return pageSize;
	}

}
