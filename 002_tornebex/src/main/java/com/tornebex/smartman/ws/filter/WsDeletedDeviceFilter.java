/*
 * Builds a DeletedDeviceSortFilter from deleted-device search criteria in a web-service request,
 * scoped to a customer id that the caller supplies. It applies no paging, and results sort
 * descending on sort field 1.
 */
package com.tornebex.smartman.ws.filter;

import com.tornebex.smartman.data.bo.DeletedDeviceSortFilter;
import com.tornebex.smartman.data.dao.Filter;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public class WsDeletedDeviceFilter implements Serializable {
	@XmlTransient
	private static final long serialVersionUID = 4826426327393616165L;

	private String name;
	
	private Date deletionDate;

	public DeletedDeviceSortFilter toBoFilter(Integer customerId) {
		DeletedDeviceSortFilter ret = new DeletedDeviceSortFilter();

		// The customer id comes from the caller rather than the request, and it is set even when
		// null.
		ret.setCustomer(customerId);
		ret.setSortField(1);
		ret.setSortOrder(Filter.DESCENDING);
		
		if(name != null)
			ret.setName(name);
		if(deletionDate != null)
			ret.setDeletionDateNotOlder(deletionDate);

		return ret;
	}
	
	public String getName() {
		return name;
	}
	public Date getDeletionDate() {
		return deletionDate;
	}
}
