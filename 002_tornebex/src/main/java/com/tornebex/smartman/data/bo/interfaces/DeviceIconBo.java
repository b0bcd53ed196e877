/*
 * Declares the remote interface for device icons, reached through DeviceIconBoHome.create(), with
 * the same customer-scoped list, count, fetch, save and remove calls as the other device
 * interfaces.
 */
package com.tornebex.smartman.data.bo.interfaces;

import com.tornebex.smartman.data.bo.DeviceIcon;
import com.tornebex.smartman.data.bo.DeviceIconSortFilter;
import com.tornebex.smartman.data.bo.exception.DeviceIconNotFoundException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface DeviceIconBo extends EJBObject {

    DeviceIcon[] getList(Integer customerId, DeviceIconSortFilter filter) throws PersistenceException, UnknownException, RemoteException;

    long getCount(Integer customerId, DeviceIconSortFilter filter) throws PersistenceException, UnknownException, RemoteException;

    /**
     * Fetch by id declares DeviceIconNotFoundException; the id selects a DeviceIcon, whatever its
     * parameter name.
     */
    DeviceIcon getDetailed(Integer customerId, Integer deviceId) throws DeviceIconNotFoundException, PersistenceException, UnknownException, RemoteException;

    /**
     * setDetailed returns an Integer and takes audit text; it declares only persistence and
     * unknown failures.
     */
    Integer setDetailed(Integer customerId, DeviceIcon DeviceIcon, String auditlogString) throws PersistenceException, UnknownException, RemoteException;

    void remove(Integer customerId, Integer[] ids, String auditlogString) throws PersistenceException, UnknownException, RemoteException;

    void remove(Integer customerId, Integer id, String auditlogString) throws PersistenceException, UnknownException, RemoteException;
}
