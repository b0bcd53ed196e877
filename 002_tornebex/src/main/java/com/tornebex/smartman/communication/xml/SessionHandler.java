package com.tornebex.smartman.communication.xml;

import com.tornebex.smartman.communication.xml.interfaces.XmlCommunication;
import com.tornebex.smartman.communication.xml.interfaces.XmlCommunicationHome;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.RemoveException;
import javax.naming.InitialContext;

/**
 * 
 * Holds the XmlCommunication session bean of one communication session.
 */

public class SessionHandler {

  /**
   * This is the epoch milliseconds at construction. SessionHandlerCache evicts by this age, and
   * neither setSessionId nor use resets it.
   */
  private long creationDate;
  private String sessionId = null;

  private XmlCommunication mgntBean = null;
  private XmlCommunicationHome home = null;

  /**
   * The constructor of the SessionHandler, looks up the bean home
   * 
   * @throws Exception
   */
  public SessionHandler() throws Exception {
    // A failed JNDI lookup propagates out of the constructor.
    InitialContext ctx = new InitialContext();
    home = (XmlCommunicationHome) ctx
        .lookup("ejb/XmlCommunication");
    this.creationDate = System.currentTimeMillis();
  }

  /**
   * Passes the request to the session bean
   * 
   * @return the response of the session bean
   * @throws Exception
   */
  public XmlCommunicationResponse processMessage(XmlCommunicationRequest request) throws Exception {
    // setSessionId must succeed first. Otherwise mgntBean is null and this throws
    // NullPointerException.
    return mgntBean.processMessage(request);
  }

  /**
   * Sets the session id and retrieves the remote object to the bean.
   * 
   * @param sessionId
   * @throws Exception
   */
  public void setSessionId(String sessionId) throws Exception {
    try {
      mgntBean = home
          .create(sessionId);
    } catch (CreateException e) {
      throw new Exception(e);
    }
    // The id is stored only after create succeeds. On failure getSessionId keeps its previous
    // value.
    this.sessionId = sessionId;
  }

  /**
   * 
   * @return the sessionId
   */
  public String getSessionId() {
    return sessionId;
  }

  /**
   * 
   * Releases all resources related to the sync session.
   * 
   * @throws Exception
   */
  public void close() throws Exception {
    try {
      // With no bean created, close does nothing. mgntBean is not cleared, so a second close calls
      // remove again.
      if (mgntBean != null) {
        mgntBean.remove();
      }
    } catch (RemoveException e) {
      throw new Exception("Error in closing the SyncHolder", e);
    } catch (EJBException e) {
      throw new Exception("Error in closing the SyncHolder", e);
    }
  }

  /**
   * @return the creationDate
   */
  public long getCreationDate() {
    return creationDate;
  }

}
