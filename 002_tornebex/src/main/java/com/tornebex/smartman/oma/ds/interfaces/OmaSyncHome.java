/*
 * EJB home for the OmaSync bean: create() returns a remote OmaSync for a given id and session slot
 * provider, and the two constants name its JNDI lookup entries.
 */
package com.tornebex.smartman.oma.ds.interfaces;

import com.tornebex.smartman.oma.SessionSlotProvider;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface OmaSyncHome extends EJBHome {
    public static final String COMP_NAME = "java:comp/env/ejb/OmaSync";
    public static final String JNDI_NAME = "ejb/OmaSync";

    public OmaSync create(String id, SessionSlotProvider slotProvider)
            throws CreateException, RemoteException;
}
