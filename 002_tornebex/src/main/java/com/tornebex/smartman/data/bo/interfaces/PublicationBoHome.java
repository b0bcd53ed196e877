/*
 * Home interface for PublicationBo, found by COMP_NAME or JNDI_NAME; create() returns the remote
 * reference. The abstract modifier adds nothing, since every Java interface is abstract.
 */
package com.tornebex.smartman.data.bo.interfaces;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public abstract interface PublicationBoHome extends EJBHome {

  public static final String COMP_NAME = "java:comp/env/ejb/PublicationBo";

  public static final String JNDI_NAME = "ejb/PublicationBo";

  public abstract PublicationBo create() throws CreateException,
      RemoteException;

}
