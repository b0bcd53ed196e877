package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.Device;
import com.tornebex.smartman.data.bo.DeviceGroup;
import com.tornebex.smartman.data.bo.ejb.helper.TransitionCreationMessage;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.bo.interfaces.TransitionWizardHome;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Wrapper class for creating transitions of any type, either synchronously
 * through the enterprise bean or asynchronously through the transition queue.
 *
 */
public abstract class TransitionWizard {

	/**
	 * JNDI names used by sendAsyncMessage; the queue name also appears in its error message.
	 */
	private static final String JNDI_NAME_CONNECTIONFACTORY = "ConnectionFactory";
	private static final String JNDI_NAME_TRANSITION_QUEUE = "queue/TransitionQueue";
	private static final Log logger = LogFactory.getLog(TransitionWizard.class);

	/**
	 * Type prefixes shared as public constants; each ends in ": ".
	 */
	public static final String INSTALL_PREFIX = "install: ";

	public static final String DEINSTALL_PREFIX = "deinstall: ";

	public static final String REFRESH_PREFIX = "refresh: ";

	public static final String PROCESSCONTROL_PREFIX = "processcontrol: ";

	public static final String TEXTSMS_PREFIX = "textsms: ";

	public static final String WM_SECURITY_PREFIX = "wm_security: ";

	public static final String CMDBUNDLE_PREFIX = "cmdbundle: ";

	public static final String OMADMCOMMAND_PREFIX = "omadmcommands: ";
	
	public static final String OMADMPROFILE_PREFIX = "omadmprofile: ";

	public static final String OMADMBOOTSTRAP_PREFIX = "omadmbootstrap: ";

	public static final String IPHONEPROFILE_PREFIX = "iphoneprofile: ";

	public static final String WINMOBILEPROFILE_PREFIX = "winmobileprofile: ";
	
	public static final String SMARTCONTROL_PREFIX = "smartcontrol: ";

	public static final String BACKUPCONFIG_PREFIX = "backupconfig: ";

	public static final String BACKUPRESTORATION_PREFIX = "backuprestoration: ";

	public static final String IOSMDMCOMMAND_PREFIX = "iosmdmcommand: ";

	public static final String IOSMDMBOOTSTRAP_PREFIX = "iosmdmbootstrap: ";

	public static final String TASKBUNDLE_PREFIX = "taskbundle: ";

	public static final String BESOPERATION_PREFIX = "besoperation: ";

	public static final String ANDROIDPROFILE_PREFIX = "androidprofile: ";

	public static final String WINPHONEENROLLMENT_PREFIX = "winphoneenroll: ";

	public static final String PROPERTY_DELETE_WITH_TRANSITION = "DeleteWithTransition";

	public static final String PROPERTY_DELETE_WITH_TRANSITION_VALUE = "1";

	/**
	 * Setters below replace null with an empty value, so getters other than customer id and
	 * createdBy never return null.
	 */
	private Integer customerId;

	/**
	 * Holds value of property packageName.
	 */
	private String packageName = "";

	/**
	 * Holds value of property deviceMap.
	 */
	private Map<Device, DeviceGroup> deviceMap = new HashMap<Device, DeviceGroup>();

	/**
	 * Holds value of property deviceGroups.
	 */
	private DeviceGroup deviceGroups[] = new DeviceGroup[0];

	/**
	 * Holds value of property scheduledDate.
	 */
	private Date scheduledDate = new Date();

	/**
	 * Holds value of property enforce.
	 */
	private boolean enforce = true;
	
	private String createdBy;

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	/**
	 * Getter for property deviceGroups.
	 * 
	 * @return Value of property deviceGroups.
	 */
	public DeviceGroup[] getDeviceGroups() {

		return deviceGroups;
	}

	/**
	 * Setter for property deviceGroups.
	 * 
	 * @param deviceGroups
	 *            New value of property deviceGroups.
	 */
	public void setDeviceGroups(DeviceGroup deviceGroups[]) {
		if (deviceGroups != null) {
			this.deviceGroups = deviceGroups;
		} else {
			this.deviceGroups = new DeviceGroup[0];
		}
	}

	/**
	 * Getter for property deviceMap.
	 * 
	 * @return Value of property deviceMap.
	 */
	public Map<Device, DeviceGroup> getDeviceMap() {
		return deviceMap;
	}

	/**
	 * Setter for property deviceMap.
	 * 
	 * @param deviceMap
	 *            New value of property deviceMap.
	 */
	public void setDeviceMap(Map<Device, DeviceGroup> deviceMap) {
		if (deviceMap != null) {
			this.deviceMap = deviceMap;
		} else {
			// A null argument empties the current map in place instead of replacing it, so a map
			// passed in earlier is emptied too.
			this.deviceMap.clear();
		}
	}

	/**
	 * Getter for property devices.
	 * 
	 * @return Value of property devices.
	 */
	public Device[] getDevices() {
		// Returns the devices as a new sorted array each call; sorting needs Device to be
		// Comparable.
		Device ret[] = this.deviceMap.keySet().toArray(
				new Device[this.deviceMap.size()]);
		Arrays.sort(ret);
		return ret;
	}

	/**
	 * Getter for property enforce.
	 * 
	 * @return Value of property enforce.
	 */
	public boolean isEnforce() {

		return enforce;
	}

	/**
	 * Setter for property enforce.
	 * 
	 * @param enforce
	 *            New value of property enforce.
	 */
	public void setEnforce(boolean enforce) {

		this.enforce = enforce;
	}

	/**
	 * Getter for property packageName.
	 * 
	 * @return Value of property packageName.
	 */
	public String getPackageName() {
		return packageName;
	}

	/**
	 * Setter for property packageName.
	 * 
	 * @param packageName
	 *            New value of property packageName.
	 */
	public void setPackageName(String packageName) {

		if (packageName != null) {
			this.packageName = packageName;
		} else {
			// Null becomes an empty name, so callers can compare without null checks.
			this.packageName = new String();
		}
	}

	/**
	 * Getter for property createdBy.
	 * @return Value of property createdBy.
	 */
	public String getCreatedBy() {
		return createdBy;
	}

	/**
	 * Setter for property createdBy.
	 * @param createdBy New value of property createdBy.
	 */
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	/**
	 * Getter for property scheduledDate.
	 * 
	 * @return Value of property scheduledDate.
	 */
	public Date getScheduledDate() {

		return scheduledDate;
	}

	/**
	 * Setter for property scheduledDate.
	 * 
	 * @param scheduledDate
	 *            New value of property scheduledDate.
	 */
	public void setScheduledDate(Date scheduledDate) {

		if (scheduledDate != null) {
			this.scheduledDate = scheduledDate;
		} else {
			// A null date falls back to the current time, meaning the transition is scheduled
			// immediately.
			this.scheduledDate = new Date();
		}
	}

	/**
	 * Creates a fresh remote wizard bean on every call; subclasses call this once per synchronous
	 * creation.
	 */
	protected com.tornebex.smartman.data.bo.interfaces.TransitionWizard createBo()
    throws CreateException
    {
        try
        {
            final Context context = new InitialContext();
            Object obj = context.lookup("ejb/TransitionWizard");
            final TransitionWizardHome home = (TransitionWizardHome)PortableRemoteObject.narrow(obj, TransitionWizardHome.class);
            return home.create();
        }
        catch (RemoteException e)
        {
            throw new CreateException("Could not create TransitionWizard bo", e);
        }
        catch (javax.ejb.CreateException e)
        {
            throw new CreateException("Could not create TransitionWizard bo", e);
        }
        catch (NamingException e)
        {
            throw new CreateException("Could not create TransitionWizard bo", e);
        }
    }

    /**
     * Sends the creation message to the transition queue and returns a listener bound to a
     * temporary reply queue; the connection is handed to the result, which must be closed by the
     * caller.
     */
    protected TransitionWizardAsyncResult sendAsyncMessage(final TransitionCreationMessage message)
    throws CreateException
    {
        InitialContext ctx = null;
        ConnectionFactory factory = null;
        Connection connection = null;
        Session session = null;
        MessageProducer messageProducer = null;

        try
        {
            // get the initial context
            ctx = new InitialContext();

            // lookup the ConnectionFactory
            Object obj = ctx.lookup(JNDI_NAME_CONNECTIONFACTORY);
            factory = (ConnectionFactory)PortableRemoteObject.narrow(obj, ConnectionFactory.class);

            // create the connection
            connection = factory.createConnection();

            // lookup the Queue
            Queue destination = (Queue) ctx.lookup(JNDI_NAME_TRANSITION_QUEUE);

            // create the session
            session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);

            messageProducer = session.createProducer(destination);

            // Create the ObjectMessage
            ObjectMessage m = session.createObjectMessage();
            m.setObject(message);

            // Create temp queue and set reply queue on the message
            Queue tempQueue = session.createTemporaryQueue();
            // The reply-to queue is set before sending so the consumer can address its state and
            // result messages back to this client.
            m.setJMSReplyTo(tempQueue);

            messageProducer.send(m);
            // The connection is not closed here because the temporary queue lives only as long as
            // it; the result object owns it from now on.
            TransitionWizardAsyncResult result = new TransitionWizardAsyncResult(connection, tempQueue);
            return result;
        }
        catch (NamingException e)
        {
            // Both lookups throw NamingException, so this message names the factory even when the
            // queue lookup failed.
            throw new CreateException("Could not find connection factory=\"" + JNDI_NAME_CONNECTIONFACTORY + "\" during jndi lookup", e);
        }
        catch (JMSException e)
        {
            throw new CreateException("Could not send message to message queue=\"" + JNDI_NAME_TRANSITION_QUEUE + "\"", e);
        }
    }

    public abstract Integer[] createTransitions() throws PersistenceException, UnknownException, CreateException;
    public abstract TransitionWizardAsyncResult createAsyncTransition() throws CreateException;

}
