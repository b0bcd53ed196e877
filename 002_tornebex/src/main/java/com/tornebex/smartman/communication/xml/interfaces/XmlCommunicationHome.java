package com.tornebex.smartman.communication.xml.interfaces;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * This interface extends the EJBHome interface.
 */
public interface XmlCommunicationHome extends EJBHome {

  /** the name, where the ejb can be found in jndi in the ear file. */
  String COMP_NAME = "java:comp/env/ejb/XmlCommunication";

  /** the name, where the ejb is found in jndi in the server. */
  String JNDI_NAME = "ejb/XmlCommunication";

  /**
   * creates a ejb.
   *
   * @param sessionId the http session id
   * @return the created ejb
   * @throws javax.ejb.CreateException if the ejb could not be created
   * @throws java.rmi.RemoteException on a remote call failure
   */
  XmlCommunication create(final String sessionId) throws CreateException, RemoteException;
}
