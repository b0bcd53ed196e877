/*
 * Session bean that passes BES lookup and device import requests on to one BESLookupBO kept in a
 * field. The container's ejbCreate and ejbActivate callbacks build that helper, and ejbPassivate
 * drops it. Each business method first sets the caller's customer id on the helper and then
 * delegates. The customer scope therefore comes from every single call, not from anything left
 * over from an earlier one.
 */
package com.tornebex.smartman.data.bo.ejb;

import com.tornebex.smartman.data.bo.BESLookupBO;
import com.tornebex.smartman.data.bo.BESLookupFilter;
import com.tornebex.smartman.data.bo.BESLookupResult;
import com.tornebex.smartman.data.bo.DeviceGroup;
import com.tornebex.smartman.data.bo.DeviceTemplate;
import com.tornebex.smartman.data.bo.exception.BESDeviceImportException;
import com.tornebex.smartman.data.bo.exception.BESLookupException;
import com.tornebex.smartman.data.bo.exception.BESMisconfiguredException;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * 
 * Business implementation of the lookup related business objects. This class is
 * used in the bean layer. Each method of this class is invoked by the same
 * method in this classes remote interface.
 * 
 */

public class BESLookupBoBean implements SessionBean {
	/** Automatic generated serialVersionUID. */
	private static final long serialVersionUID = 4490962458169857227L;
	
	private BESLookupBO bo;
	

	public void setSessionContext(SessionContext ctx) throws EJBException,
			RemoteException {
	}
	
	public void ejbRemove() throws EJBException, RemoteException {
	}

	/**
	 * Builds a fresh helper after passivation. The new helper has no customer id until a business
	 * method sets one, so nothing from the old helper carries over.
	 */
	public void ejbActivate() throws EJBException, RemoteException {
		initializeVariables();
	}

	public void ejbPassivate() throws EJBException, RemoteException {
		this.bo = null;
	}

	public void ejbCreate() throws CreateException {
		initializeVariables();
	}

	private void initializeVariables() {
		this.bo = new BESLookupBO();
	}

	/**
	 * The customer id has to be set before getList runs, because the helper holds it as its own
	 * state and does not receive it as an argument. importDevices below follows the same order.
	 */
	public List<BESLookupResult> getList(final Integer customerId, final BESLookupFilter filter) throws BESLookupException, BESMisconfiguredException  {
		this.bo.setCustomerId(customerId);
		return this.bo.getList(filter);
	}
	
	public void importDevices(final Integer customerId, final List<BESLookupResult> devices, final DeviceTemplate template, final DeviceGroup group, final String importedBy) throws BESDeviceImportException {
		this.bo.setCustomerId(customerId);
		this.bo.importDevices(devices, template, group, importedBy);
	}
}
