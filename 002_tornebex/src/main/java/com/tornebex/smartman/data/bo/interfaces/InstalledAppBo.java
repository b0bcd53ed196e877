/*
 * Declares a read-only remote interface for installed apps, reached through
 * InstalledAppBoHome.create(): a customer-scoped list and count over the same
 * InstalledAppSortFilter.
 */
package com.tornebex.smartman.data.bo.interfaces;

import com.tornebex.smartman.data.bo.InstalledApp;
import com.tornebex.smartman.data.bo.InstalledAppSortFilter;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface InstalledAppBo extends EJBObject {

    /**
     * Pass the same filter to getList and getCount so that a page and its total describe one
     * result set.
     */
    InstalledApp[] getList(Integer customerId, InstalledAppSortFilter filter) throws PersistenceException, UnknownException, RemoteException;

    long getCount(Integer customerId, InstalledAppSortFilter filter) throws PersistenceException, UnknownException, RemoteException;

}
