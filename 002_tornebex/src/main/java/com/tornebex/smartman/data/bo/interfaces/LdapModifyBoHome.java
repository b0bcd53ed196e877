/*
 * Home interface for LdapModifyBo: look it up by COMP_NAME inside a component or by JNDI_NAME,
 * then call create() to get a remote reference.
 */
package com.tornebex.smartman.data.bo.interfaces;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface LdapModifyBoHome extends EJBHome {

  public static final String COMP_NAME = "java:comp/env/ejb/LdapModifyBo";

  public static final String JNDI_NAME = "ejb/LdapModifyBo";

  public abstract LdapModifyBo create() throws CreateException,
      RemoteException;

}
