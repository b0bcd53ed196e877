package com.tornebex.smartman.data.bo.interfaces;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface for DeviceBo. Clients look it up by JNDI_NAME and obtain a bean through create().
 */
public interface DeviceBoHome extends EJBHome {
    /** JNDI name for access from client */
    String JNDI_NAME = "ejb/DeviceBo";
    /** JNDI name for local lookup in bean code */
    String COMP_NAME = "java:comp/env/ejb/DeviceBo";

    DeviceBo create() throws CreateException, RemoteException;
}
