/*
 * Handles XML communication messages as a session bean that hands each request to an engine
 * instance tied to one HTTP session id. ejbCreate loads the engine class by name and gives it that
 * id, so it must succeed before processMessage or ejbRemove can use the engine. The logger is
 * built in ejbCreate and ejbActivate and dropped in ejbPassivate. ejbRemove ends the engine's
 * session.
 */
package com.tornebex.smartman.communication.xml.ejb;

import com.tornebex.smartman.communication.xml.XmlCommunicationEngine;
import com.tornebex.smartman.communication.xml.XmlCommunicationRequest;
import com.tornebex.smartman.communication.xml.XmlCommunicationResponse;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * XML Communication Bean.
 * <p/>
 * This bean does all the XML stuff, nothing else
 */
public class XmlCommunicationBean implements SessionBean {

  private static final long serialVersionUID = -7165735611557216438L;

  /**
   * Transient and set to null on passivation, so any method that logs relies on ejbCreate or
   * ejbActivate having run first.
   */
  private transient Log logger = null;

  /** the xml communication engine */
  private XmlCommunicationEngine commEngine = null;

  /**
   * Default constructor.
   */
  public XmlCommunicationBean() { }

  /**
   * Does the processing of a xml message.
   *
   * @param request the request
   * @return the response
   */
  public XmlCommunicationResponse processMessage(final XmlCommunicationRequest request) {
    logger.debug("XmlCommunicationBean.processMessage()");
    // The response comes entirely from the engine; this bean adds no handling of its own and
    // passes on whatever the engine throws.
    return commEngine.processMessage(request);
  }

  @Override
  public void ejbActivate() throws EJBException, RemoteException {
    logger = LogFactory.getLog(this.getClass());
    logger.debug("XmlCommunicationBean.ejbActivate()");
  }

  @Override
  public void ejbPassivate() throws EJBException, RemoteException {
    logger.debug("XmlCommunicationBean.ejbPassivate()");
    // The logger is not kept across passivation; ejbActivate creates a new one.
    logger = null;
  }

  @Override
  public void ejbRemove() throws EJBException, RemoteException {
    logger.debug("XmlCommunicationBean.ejbRemove()");
    // commEngine is only set by a successful ejbCreate, so this call depends on that having
    // happened.
    commEngine.endSession();
  }

  @Override
  public void setSessionContext(final SessionContext sessionContext) throws EJBException, RemoteException {

  }

  public void ejbCreate(final String httpSessionId) throws CreateException {
    logger = LogFactory.getLog(this.getClass());

    logger.debug("XmlCommunicationBean.ejbCreate()");

    try {
      // Loaded through reflection with its no-argument constructor; if the class is absent, cannot
      // be built or does not implement the interface, the catch below handles it.
      this.commEngine =
              (XmlCommunicationEngine) Class.forName("com.tornebex.smartman.communication.xml.XmlCommunicationEngineImpl")
                      .newInstance();
      this.commEngine.setHttpSessionId(httpSessionId);


    } catch (final Exception e) {
      logger.error("could not find class", e);
      // Only the message is passed on, so callers see a CreateException without the cause, which
      // is logged just above.
      throw new CreateException(e.getMessage());
    }
  }

}
