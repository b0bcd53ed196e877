package com.tornebex.smartman.ws.filter;

import com.tornebex.smartman.data.bo.TransitionSortFilter;
import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.ws.entities.WsDevice;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

/**
 * The Class WsTransitionFilter. Transfer object for Transition filtering.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class WsTransitionFilter implements Serializable {

	@XmlTransient
	private static final long serialVersionUID = 3086902869977119368L;

	private Integer id;

	private WsDevice device;

	private Integer fromIndex;

	private Integer pageSize;

	/**
	 * To bo filter.
	 * 
	 * @return the transition sort filter
	 */
	public TransitionSortFilter toBoFilter() {
		TransitionSortFilter ret = new TransitionSortFilter();
		// Sort field 4 descending is fixed for every transition query.
		ret.setSortField(4);
		ret.setSortOrder(Filter.DESCENDING);

		if (id != null) {
			// A single id is wrapped in a one-element array because the business filter only takes
			// a list of ids.
			ret.setIds(new Integer[] { id });
		}

		// Only the device id is copied; a device with a null id passes null on.
		if (device != null) {
			ret.setDeviceId(device.getId());
		}

		// Same paging rule as the task bundle filter: fromIndex 0 and pageSize 25 give from 0, to
		// 25.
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
	 * Gets the device.
	 * 
	 * @return the device
	 */
	public WsDevice getDevice() {
		return device;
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
