/*
 * Takes JMS object messages whose payload is a TransitionCreationMessage, hands each to a new
 * AsyncTransitionWizard together with the message's reply-to destination, and runs
 * createTransitions. Other messages are dropped, and any failure is logged rather than thrown out
 * of onMessage.
 */
package com.tornebex.smartman.data.bo.ejb;

import com.tornebex.smartman.data.bo.ejb.helper.AsyncTransitionWizard;
import com.tornebex.smartman.data.bo.ejb.helper.TransitionCreationMessage;

import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TransitionWizardMessageBean implements MessageDrivenBean, MessageListener {

    private static final long serialVersionUID = -3434168094237649402L;
    /**
     * The log category is AsyncTransitionWizard, so this bean's entries appear under that class's
     * name.
     */
    private Log logger = LogFactory.getLog(AsyncTransitionWizard.class);

    public void setMessageDrivenContext(final MessageDrivenContext ctx) throws EJBException {
    }

    public void ejbRemove() throws EJBException {
    }

    public void onMessage(final Message message) {
        // Messages that are not object messages, or whose payload is another type, are ignored
        // without logging.
        if (message instanceof javax.jms.ObjectMessage) {
            ObjectMessage m = null;
            try {
                m = (ObjectMessage) message;
                final Object obj = m.getObject();
                if (obj instanceof TransitionCreationMessage) {
                    final TransitionCreationMessage wizardMessage = (TransitionCreationMessage) obj;
                    logger.debug("Message received=\"" + obj + "\"");
                    // The reply-to destination is passed through unchanged and is null when the
                    // sender set none.
                    final AsyncTransitionWizard wizard = new AsyncTransitionWizard(wizardMessage, message.getJMSReplyTo());
                    wizard.createTransitions();
                }
            } catch (final JMSException e) {
                logger.error("Could not decode message=\"" + message + "\"", e);
            } catch (final Throwable t) {
                logger.error("Could not create transition for message=\"" + message + "\"", t);
            }
        }
    }

    public void ejbCreate() {
    }

}
