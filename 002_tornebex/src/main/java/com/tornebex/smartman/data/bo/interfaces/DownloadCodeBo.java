/*
 * Declares a remote interface for download codes with just two calls, reached through
 * DownloadCodeBoHome.create().
 */
package com.tornebex.smartman.data.bo.interfaces;

import com.tornebex.smartman.data.bo.DownloadCode;
import com.tornebex.smartman.data.bo.DownloadCodeSortFilter;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface DownloadCodeBo extends EJBObject {

    /**
     * getList takes no customerId, while remove is keyed by customerId and socUserName together.
     */
    DownloadCode[] getList(DownloadCodeSortFilter filter) throws PersistenceException, UnknownException, RemoteException;

    void remove(Integer customerId, String socUserName) throws PersistenceException, UnknownException, RemoteException;

}
