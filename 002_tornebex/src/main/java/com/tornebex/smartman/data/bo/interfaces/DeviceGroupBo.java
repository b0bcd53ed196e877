/*
 * Declares the remote interface for device groups, obtained through DeviceGroupBoHome.create(). As
 * in DeviceBo, each call is scoped by a leading customerId and covers list, count, fetch by id,
 * save with audit text, and remove by one id or many.
 */
package com.tornebex.smartman.data.bo.interfaces;

import com.tornebex.smartman.data.bo.DeviceGroup;
import com.tornebex.smartman.data.bo.DeviceGroupSortFilter;
import com.tornebex.smartman.data.bo.exception.DeviceGroupAlreadyExistsException;
import com.tornebex.smartman.data.bo.exception.DeviceGroupNotFoundException;
import com.tornebex.smartman.data.bo.exception.DeviceNotFoundException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.ReferencedFromSSPException;
import com.tornebex.smartman.data.bo.exception.TransitionExistException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface DeviceGroupBo extends EJBObject {

    DeviceGroup[] getList(Integer customerId, DeviceGroupSortFilter filter) throws PersistenceException, UnknownException,
            RemoteException;

    long getCount(Integer customerId, DeviceGroupSortFilter filter) throws PersistenceException, UnknownException, RemoteException;

    /**
     * The id here selects a DeviceGroup, as the return type and DeviceGroupNotFoundException show.
     */
    DeviceGroup getDetailed(Integer customerId, Integer deviceId) throws DeviceGroupNotFoundException, PersistenceException,
            UnknownException, RemoteException;

    /**
     * Saving declares DeviceNotFoundException and DeviceGroupAlreadyExistsException besides
     * persistence errors.
     */
    Integer setDetailed(Integer customerId, DeviceGroup DeviceGroup, String auditlogString) throws
            PersistenceException, UnknownException, DeviceNotFoundException, DeviceGroupAlreadyExistsException, RemoteException;

    /**
     * Both remove overloads declare TransitionExistException and ReferencedFromSSPException, so
     * removing a group can fail for reasons that DeviceBo.remove does not declare.
     */
    void remove(Integer customerId, Integer[] ids, String auditlogString) throws
            PersistenceException, UnknownException, TransitionExistException, ReferencedFromSSPException, RemoteException;

    void remove(Integer customerId, Integer id, String auditlogString) throws
            PersistenceException, UnknownException, TransitionExistException, ReferencedFromSSPException, RemoteException;
}
