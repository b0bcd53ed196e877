/*
 * Exposes device group management as a session bean over one DeviceGroupBO in bo. Each business
 * call first sets the customer id on bo, then delegates and returns bo's result, so the id set by
 * the call is the scope bo works in. bo is built on ejbCreate and ejbActivate and cleared on
 * ejbPassivate, so nothing held in it survives passivation.
 */
package com.tornebex.smartman.data.bo.ejb;

import com.tornebex.smartman.data.bo.DeviceGroup;
import com.tornebex.smartman.data.bo.DeviceGroupBO;
import com.tornebex.smartman.data.bo.DeviceGroupSortFilter;
import com.tornebex.smartman.data.bo.exception.DeviceGroupAlreadyExistsException;
import com.tornebex.smartman.data.bo.exception.DeviceGroupNotFoundException;
import com.tornebex.smartman.data.bo.exception.DeviceNotFoundException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.ReferencedFromSSPException;
import com.tornebex.smartman.data.bo.exception.TransitionExistException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class DeviceGroupBoBean implements SessionBean {
    /**
     * EnterpriseBean extends Serializable, so the bean fixes its serialization version id here.
     */
    private static final long serialVersionUID = 4755246133469453165L;

    /**
     * Keeps the customer id from the last call until the next call replaces it. It is null between
     * ejbPassivate and ejbActivate.
     */
    private DeviceGroupBO bo;

    /**
     * @see javax.ejb.SessionBean#setSessionContext(javax.ejb.SessionContext)
     */
    @Override
    public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
    }

    /**
     * @see javax.ejb.SessionBean#ejbRemove()
     */
    @Override
    public void ejbRemove() throws EJBException, RemoteException {
    }

    /**
     * @see javax.ejb.SessionBean#ejbActivate()
     */
    @Override
    public void ejbActivate() throws EJBException, RemoteException {
        initializeVariables();
    }

    /**
     * @see javax.ejb.SessionBean#ejbPassivate()
     */
    @Override
    public void ejbPassivate() throws EJBException, RemoteException {
        // The customer id set on the old instance is lost here. Every method sets it again, so
        // none depends on it.
        this.bo = null;
    }

    public void ejbCreate() throws CreateException {
        initializeVariables();
    }

    private void initializeVariables() {
        this.bo = new DeviceGroupBO();
    }

    public DeviceGroup[] getList(Integer customerId, DeviceGroupSortFilter filter) throws PersistenceException, UnknownException {
        // Must run before the delegate call; otherwise bo would still hold the customer from the
        // previous call on this instance.
        this.bo.setCustomerId(customerId);
        return this.bo.getList(filter);
    }

    public long getCount(Integer customerId, DeviceGroupSortFilter filter) throws PersistenceException, UnknownException {
        this.bo.setCustomerId(customerId);
        return this.bo.getCount(filter);
    }

    public DeviceGroup getDetailed(Integer customerId, Integer id) throws DeviceGroupNotFoundException, PersistenceException, UnknownException {
        this.bo.setCustomerId(customerId);
        return this.bo.getDetailed(id);
    }

    public Integer setDetailed(Integer customerId, DeviceGroup group, String savedBy)
            throws PersistenceException, UnknownException, DeviceNotFoundException, DeviceGroupAlreadyExistsException {
        this.bo.setCustomerId(customerId);
        // The id is read after the save, so a new group's id comes back only if bo.setDetailed
        // wrote it onto group. The save can fail with DeviceNotFoundException or
        // DeviceGroupAlreadyExistsException.
        this.bo.setDetailed(group, savedBy);
        return group.getId();
    }

    /**
     * Removal may be refused with TransitionExistException or ReferencedFromSSPException. The
     * array overload passes all ids to bo in one call, and the Integer overload passes one.
     */
    public void remove(Integer customerId, Integer[] id, String deletedBy)
            throws PersistenceException, UnknownException, TransitionExistException, ReferencedFromSSPException {
        this.bo.setCustomerId(customerId);
        this.bo.remove(id, deletedBy);
    }

    public void remove(Integer customerId, Integer id, String deletedBy)
            throws PersistenceException, UnknownException, TransitionExistException, ReferencedFromSSPException {
        this.bo.setCustomerId(customerId);
        this.bo.remove(id, deletedBy);
    }
}
