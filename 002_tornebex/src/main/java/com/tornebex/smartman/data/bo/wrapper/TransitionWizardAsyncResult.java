package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.Device;
import com.tornebex.smartman.data.bo.ejb.helper.ReplyMessage;
import com.tornebex.smartman.data.bo.ejb.helper.ResultMessage;
import com.tornebex.smartman.data.bo.ejb.helper.StateMessage;

import java.util.Map;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is the class for a connection to the backend which is able to get the
 * result of an asynchronous transition creation.
 *
 *
 */
public class TransitionWizardAsyncResult implements MessageListener
{

    private static final Log logger = LogFactory.getLog(TransitionWizardAsyncResult.class);

    /**
     * Result states of the creation: 1 while no result message has arrived yet,
     * 0 if all devices were created, -1 if the transition was only partly
     * created and -2 if the creation was aborted as a whole.
     */
    public static final int RESULT_INPROGRESS = 1;

    public static final int RESULT_ERROR_NONE = 0;

    public static final int RESULT_ERROR_PARTLY_FAILED = -1;

    public static final int RESULT_ERROR_ABORTED = -2;

    private Connection connection;

    private Queue resultQueue;

    private Session session;

    private MessageConsumer consumer;

    /**
     * Holds last sent state message.
     * Applies just for currently processed transition creation.
     */
    private int lastState;

    /**
     * Holds last total count for the currently processed transition creation.
     */
    private int totalCount;

    /**
     * Holds the last created count for the currently processed transition creation.
     */
    private int createdCount;

    /**
     * The error map is empty if no errors occurred; in this case the created map
     * includes the complete list of created devices.
     * It is null if the creation was aborted as a whole.
     */
    private Map<Device, Integer> errorMap = null;

    private Map<Device, Integer> createdMap = null;

    /** Holds value of property result. Values: see RESULT_XXX. */
    private int result = RESULT_INPROGRESS;

    /**
     * Creates a new result listener on the given temporary queue.
     */
    TransitionWizardAsyncResult(final Connection connection, final Queue tempQueue)
    throws JMSException
    {
        this.connection = connection;
        resultQueue = tempQueue;

        // create the session
        session = this.connection.createSession(false, Session.AUTO_ACKNOWLEDGE);

        consumer = session.createConsumer(resultQueue);
        consumer.setMessageListener(this);
        // Starting the connection begins delivery; the listener is registered first so no reply is
        // missed.
        this.connection.start();
    }

    public synchronized Map<Device, Integer> getErrorMap()
    {
        return errorMap;
    }

    public synchronized Map<Device, Integer> getCreatedMap()
    {
        return createdMap;
    }

    /**
     * This method must be called in the end in order free all associated resources.
     */
    public void close()
    {
        if(connection != null)
        {
            try
            {
                connection.close();
                connection = null;
            }
            catch (JMSException e)
            {
                logger.warn("could not close JMS connection", e);
            }
        }
    }

    /**
     * Fallback cleanup if close was never called; timing of finalization is not guaranteed.
     */
    @Override
    protected void finalize() throws Throwable
    {
        close();
        super.finalize();
    }

    /**
     * Runs on a JMS delivery thread; fields are updated under the monitor, and getters read
     * under it too.
     */
    public void onMessage(Message message)
    {
        try
        {
            if(message != null && (message instanceof ObjectMessage))
            {
                ObjectMessage objMessage = (ObjectMessage)message;
                // A non-ReplyMessage payload throws ClassCastException here, which is not caught.
                ReplyMessage reply = (ReplyMessage)objMessage.getObject();
                if(reply instanceof StateMessage)
                {
                    synchronized (this)
                    {
                        lastState = ((StateMessage)reply).getState();
                        totalCount = ((StateMessage)reply).getTotalCount();
                        createdCount = ((StateMessage)reply).getCreated();
                    }
                }
                else if(reply instanceof ResultMessage)
                {
                    synchronized (this)
                    {
                        createdMap = ((ResultMessage)reply).getCreatedMap();
                        errorMap = ((ResultMessage)reply).getErrorMap();
                        // A null error map means the whole creation was aborted; an empty one
                        // means every device was created, otherwise some failed.
                        if(errorMap == null)
                        {
                            result = RESULT_ERROR_ABORTED;
                        }
                        else
                        {
                            if(errorMap.isEmpty())
                                result = RESULT_ERROR_NONE;
                            else
                                result = RESULT_ERROR_PARTLY_FAILED;
                        }
                    }
                }
            }
        }
        catch (JMSException e)
        {
            logger.warn("could not consume message", e);
        }
    }

    public synchronized int getCreatedCount()
    {
        return createdCount;
    }

    public synchronized int getLastState()
    {
        return lastState;
    }

    public synchronized int getTotalCount()
    {
        return totalCount;
    }

    /**
     * Getter for property result.
     * @return Value of property result.
     */
    public synchronized int getResult()
    {
        return result;
    }
}
