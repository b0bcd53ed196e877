package com.tornebex.smartman.data.bo.interfaces;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home for DeviceIconBo. Use JNDI_NAME from clients and COMP_NAME for lookups inside bean code.
 */
public interface DeviceIconBoHome extends EJBHome {
    /** JNDI name for access from client */
    String JNDI_NAME = "ejb/DeviceIconBo";
    /** JNDI name for local lookup in bean code */
    String COMP_NAME = "java:comp/env/ejb/DeviceIconBo";

    DeviceIconBo create() throws CreateException, RemoteException;
}
