/*
 * Exposes device icon management as a session bean over one DeviceIconBO in bo. Each call sets the
 * customer id on bo, then delegates and returns bo's result. bo is created on ejbCreate and
 * ejbActivate and discarded on ejbPassivate.
 */
package com.tornebex.smartman.data.bo.ejb;

import com.tornebex.smartman.data.bo.DeviceIcon;
import com.tornebex.smartman.data.bo.DeviceIconBO;
import com.tornebex.smartman.data.bo.DeviceIconSortFilter;
import com.tornebex.smartman.data.bo.exception.DeviceIconNotFoundException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class DeviceIconBoBean implements SessionBean {
    /**
     * EnterpriseBean extends Serializable, so the bean fixes its serialization version id here.
     */
    private static final long serialVersionUID = -6349405025781203134L;

    /**
     * Holds the customer id set by the most recent call; it is null between ejbPassivate and
     * ejbActivate.
     */
    private DeviceIconBO bo;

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
        // Drops the customer id along with bo; each business method sets it again before
        // delegating.
        this.bo = null;
    }

    public void ejbCreate() throws CreateException {
        initializeVariables();
    }

    private void initializeVariables() {
        this.bo = new DeviceIconBO();
    }

    public DeviceIcon[] getList(Integer customerId, DeviceIconSortFilter filter) throws PersistenceException, UnknownException {
        // Sets the scope before delegating, because bo would otherwise keep the customer from the
        // previous call on this instance.
        this.bo.setCustomerId(customerId);
        return this.bo.getList(filter);
    }

    public long getCount(Integer customerId, DeviceIconSortFilter filter) throws PersistenceException, UnknownException {
        this.bo.setCustomerId(customerId);
        return this.bo.getCount(filter);
    }

    public DeviceIcon getDetailed(Integer customerId, Integer id) throws DeviceIconNotFoundException, PersistenceException, UnknownException {
        this.bo.setCustomerId(customerId);
        return this.bo.getDetailed(id);
    }

    public Integer setDetailed(Integer customerId, DeviceIcon icon, String savedBy)
            throws PersistenceException, UnknownException {
        this.bo.setCustomerId(customerId);
        // The id is read after the save, so a new icon's id comes back only if bo.setDetailed
        // wrote it onto icon. Unlike the group bean, no already-exists exception is declared.
        this.bo.setDetailed(icon, savedBy);
        return icon.getId();
    }

    /**
     * The array overload passes every id to bo in one call, and the Integer overload passes one;
     * neither declares a reference-blocking exception.
     */
    public void remove(Integer customerId, Integer[] id, String deletedBy)
            throws PersistenceException, UnknownException {
        this.bo.setCustomerId(customerId);
        this.bo.remove(id, deletedBy);
    }

    public void remove(Integer customerId, Integer id, String deletedBy)
            throws PersistenceException, UnknownException {
        this.bo.setCustomerId(customerId);
        this.bo.remove(id, deletedBy);
    }
}
