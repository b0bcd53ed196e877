/*
 * Session bean that lists, counts, loads, saves and removes device templates by passing each call
 * to one DeviceTemplateBO helper. Every business method first sets the customer id on that helper
 * and then calls the matching helper method. The customer scope therefore comes from the current
 * call. The helper is built in ejbCreate and ejbActivate and dropped in ejbPassivate, so business
 * methods rely on one of those two callbacks having run first.
 */
package com.tornebex.smartman.data.bo.ejb;

import com.tornebex.smartman.data.bo.DeviceTemplate;
import com.tornebex.smartman.data.bo.DeviceTemplateBO;
import com.tornebex.smartman.data.bo.DeviceTemplateSortFilter;
import com.tornebex.smartman.data.bo.exception.DeviceTemplateNotFoundException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class DeviceTemplateBoBean implements SessionBean {
	private static final long serialVersionUID = -6455896360925057336L;
	/**
	 * Single helper shared by all business methods; it is null only from passivation until the
	 * next activation.
	 */
	private DeviceTemplateBO bo = null;

	@Override
	public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
	}

	@Override
	public void ejbRemove() throws EJBException, RemoteException {
	}

	@Override
	public void ejbActivate() throws EJBException, RemoteException {
		initializeVariables();
	}

	@Override
	public void ejbPassivate() throws EJBException, RemoteException {
		// Released here and rebuilt by initializeVariables in ejbActivate.
		bo = null;
	}

	public void ejbCreate() throws CreateException {
		initializeVariables();
	}
	
	private void initializeVariables() {
		bo = new DeviceTemplateBO();
	}
	
	public DeviceTemplate[] getList(Integer customerId, DeviceTemplateSortFilter filter) throws PersistenceException, UnknownException {
		bo.setCustomerId(customerId);
		return bo.getList(filter);
	}

	public long getCount(Integer customerId, DeviceTemplateSortFilter filter) throws PersistenceException, UnknownException {
		bo.setCustomerId(customerId);
		return bo.getCount(filter);
	}
	
	public DeviceTemplate getDetailed(Integer customerId, Integer id) throws DeviceTemplateNotFoundException, PersistenceException, UnknownException {
		bo.setCustomerId(customerId);
		return bo.getDetailed(id);
	}

	public Integer setDetailed(Integer customerId, DeviceTemplate deviceTemplate, String savedBy) throws PersistenceException, UnknownException {
		bo.setCustomerId(customerId);
		bo.setDetailed(deviceTemplate, savedBy);
		// The id is read from the passed object after the save, so the caller gets whatever id
		// that object holds once bo.setDetailed returns.
		return deviceTemplate.getId();
	}

	public void remove(Integer customerId, Integer[] id, String deletedBy) throws PersistenceException, UnknownException {
		bo.setCustomerId(customerId);
		bo.remove(id, deletedBy);
	}
	
	/**
	 * Single-id form of the array remove above; both set the customer before deleting.
	 */
	public void remove(Integer customerId, Integer id, String deletedBy) throws PersistenceException, UnknownException {
		bo.setCustomerId(customerId);
		bo.remove(id, deletedBy);
	}
}
