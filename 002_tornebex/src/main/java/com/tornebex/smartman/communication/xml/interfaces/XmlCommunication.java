package com.tornebex.smartman.communication.xml.interfaces;

import com.tornebex.smartman.communication.xml.XmlCommunicationRequest;
import com.tornebex.smartman.communication.xml.XmlCommunicationResponse;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote interface of the ejb that handles xml communication requests.
 */
public interface XmlCommunication extends EJBObject {

  /**
   * This method does the processing of a xml communication message.
   *
   * @param message the request message
   * @return the response
   * @throws RemoteException on a remote call failure
   */
  XmlCommunicationResponse processMessage(final XmlCommunicationRequest message) throws RemoteException;
}
