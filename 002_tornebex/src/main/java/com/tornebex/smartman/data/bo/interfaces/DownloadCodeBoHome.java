package com.tornebex.smartman.data.bo.interfaces;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home for DownloadCodeBo. Use JNDI_NAME from clients and COMP_NAME for lookups inside bean code.
 */
public interface DownloadCodeBoHome extends EJBHome {
    /** JNDI name for access from client */
    String JNDI_NAME = "ejb/DownloadCodeBo";
    /** JNDI name for local lookup in bean code */
    String COMP_NAME = "java:comp/env/ejb/DownloadCodeBo";

    DownloadCodeBo create() throws CreateException, RemoteException;
}
