/*
 * Declares the remote interface for device templates, reached through
 * DeviceTemplateBoHome.create(). A DeviceTemplate fetched here is the type that
 * DeviceBo.createDetailedFromTemplate accepts.
 */
package com.tornebex.smartman.data.bo.interfaces;

import com.tornebex.smartman.data.bo.DeviceTemplate;
import com.tornebex.smartman.data.bo.DeviceTemplateSortFilter;
import com.tornebex.smartman.data.bo.exception.DeviceTemplateNotFoundException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface DeviceTemplateBo extends EJBObject {

    DeviceTemplate[] getList(Integer customerId, DeviceTemplateSortFilter filter) throws PersistenceException, UnknownException, RemoteException;

    long getCount(Integer customerId, DeviceTemplateSortFilter filter) throws PersistenceException, UnknownException, RemoteException;

    /**
     * Looks a template up by templateId and declares DeviceTemplateNotFoundException next to
     * persistence failures.
     */
    DeviceTemplate getDetailed(Integer customerId, Integer templateId) throws DeviceTemplateNotFoundException, PersistenceException, UnknownException, RemoteException;

    Integer setDetailed(Integer customerId, DeviceTemplate deviceTemplate, String auditlogString) throws PersistenceException, UnknownException, RemoteException;

    /**
     * The remove overloads take either an id array or one id, each with audit text, and declare
     * the same exceptions.
     */
    void remove(Integer customerId, Integer[] ids, String auditlogString) throws PersistenceException, UnknownException, RemoteException;

    void remove(Integer customerId, Integer id, String auditlogString) throws PersistenceException, UnknownException, RemoteException;
}
