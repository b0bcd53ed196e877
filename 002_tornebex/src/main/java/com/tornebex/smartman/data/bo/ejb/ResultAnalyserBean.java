/*
 * Receives JMS messages and passes each SyncEndedMessage payload to a ResultAnalyser that
 * ejbCreate builds and ejbRemove drops. Messages that are not object messages, or whose payload
 * has another type, are ignored without logging. A payload that cannot be read is logged and
 * skipped.
 */
package com.tornebex.smartman.data.bo.ejb;

import com.tornebex.smartman.communication.SyncEndedMessage;
import com.tornebex.smartman.scheduler.clientcommand.ResultAnalyser;

import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ResultAnalyserBean implements MessageDrivenBean, MessageListener {

   private static final long serialVersionUID = 6989503099229965640L;
   /**
    * The logger uses ResultAnalyser's class, not this bean's, so its entries appear under that
    * category.
    */
   private Log logger = LogFactory.getLog(ResultAnalyser.class);
   /**
    * Set only by ejbCreate and cleared by ejbRemove, so onMessage needs ejbCreate to have run
    * first.
    */
   private ResultAnalyser analyser;

   /*
    * (non-Javadoc)
    * 
    * @see javax.ejb.MessageDrivenBean#setMessageDrivenContext(javax.ejb.MessageDrivenContext)
    */
   public void setMessageDrivenContext(MessageDrivenContext ctx)
         throws EJBException {
   }

   /*
    * (non-Javadoc)
    * 
    * @see javax.ejb.MessageDrivenBean#ejbRemove()
    */
   public void ejbRemove() throws EJBException {
      this.analyser = null;
   }

   /*
    * (non-Javadoc)
    * 
    * @see javax.jms.MessageListener#onMessage(javax.jms.Message)
    */
   public void onMessage(Message message) {
      if (message instanceof ObjectMessage) {
         try {
            Object obj = ((ObjectMessage)message).getObject();
            if (obj instanceof SyncEndedMessage)
               analyser.deviceSynchronized((SyncEndedMessage)obj);
         } catch (JMSException jmse) {
            // Logged and not rethrown, so onMessage still returns normally.
            logger.error("Could not decode message=\"" + message + "\"", jmse);
         }
      }
   }

   /**
    * EJB MethodBeanFactory for creation
    */
   public void ejbCreate() {
      this.analyser = new ResultAnalyser();
   }

}
