/*
 * Turns one TransitionCreationMessage into transitions by handing its fields to the matching
 * business-object wizard, and reports the outcome over JMS to the reply destination given at
 * construction. createTransitions picks one private helper per wizard kind from the message's
 * numeric type. Each helper casts the message to its concrete subclass, copies its parameters into
 * a new wizard, registers this object as the wizard's observer and runs the wizard. Counts passed
 * to the creationState callback go out as StateMessage objects, and after a successful run the
 * wizard's error map and created map go out together as one ResultMessage. The connection factory
 * is looked up once in the constructor and shared by every send, but each send opens and closes
 * its own connection.
 */
package com.tornebex.smartman.data.bo.ejb.helper;

import com.tornebex.smartman.data.bo.AndroidProfileTransferWizard;
import com.tornebex.smartman.data.bo.BackupConfigTransferWizard;
import com.tornebex.smartman.data.bo.BackupRestorationWizard;
import com.tornebex.smartman.data.bo.CommandBundleTransferWizard;
import com.tornebex.smartman.data.bo.DeinstallationWizard;
import com.tornebex.smartman.data.bo.DeviceDataUpdateWizard;
import com.tornebex.smartman.data.bo.IOSMDMBootstrapWizard;
import com.tornebex.smartman.data.bo.IOSMDMCommandTransferWizard;
import com.tornebex.smartman.data.bo.InstallationWizard;
import com.tornebex.smartman.data.bo.IphoneProfileTransferWizard;
import com.tornebex.smartman.data.bo.OmaDmBootstrapWizard;
import com.tornebex.smartman.data.bo.OmaDmCommandWizard;
import com.tornebex.smartman.data.bo.OmaDmProfileTransferWizard;
import com.tornebex.smartman.data.bo.ProcessWizard;
import com.tornebex.smartman.data.bo.TaskBundleTransferWizard;
import com.tornebex.smartman.data.bo.TextSmsWizard;
import com.tornebex.smartman.data.bo.TransitionWizardObserver;
import com.tornebex.smartman.data.bo.WinMobileProfileTransferWizard;
import com.tornebex.smartman.data.bo.WinMobileSecurityWizard;
import com.tornebex.smartman.data.bo.WinPhoneEnrollmentWizard;
import com.tornebex.smartman.exception.SmException;

import java.io.Serializable;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * bean for creating transitions during an asynchronous message receiving.
 *
 */
public class AsyncTransitionWizard implements TransitionWizardObserver {
    /**
     * Shared by all instances; lookup failures, wizard exceptions and send failures are reported
     * only through this log and never rethrown to the caller.
     */
    private final static Log logger = LogFactory.getLog(AsyncTransitionWizard.class);
    
    /**
     * JNDI name looked up once per instance in the constructor; if nothing is bound under it, the
     * lookup throws and only an error is logged.
     */
    private final static String JNDI_NAME_CONNECTIONFACTORY = "ConnectionFactory";
    /**
     * 10000 milliseconds, written into each outgoing message's JMSExpiration header in
     * sendMessage.
     */
    private final static long MESSAGE_DURATION = 10000L;
    
    /**
     * Target of every StateMessage and of the final ResultMessage; passed to createProducer on
     * each send.
     */
    private Destination replyTo;
    /**
     * The request being processed; getType selects the helper, and each helper downcasts it to the
     * subclass that carries that helper's parameters.
     */
    private TransitionCreationMessage creationMessage;
    /**
     * Context used for the factory lookup; no other method reads it.
     */
    private InitialContext ctx;
    /**
     * Shared by every sendMessage call; stays null if the lookup in the constructor fails.
     */
    private ConnectionFactory factory;
    
    /**
     * create a new wizard
     * 
     * @param creationMessage
     * @param replyTo
     */
    public AsyncTransitionWizard(TransitionCreationMessage creationMessage,
            Destination replyTo) {
        // Only stores the arguments and looks up the factory; no wizard runs and nothing is sent
        // until createTransitions is called.
        this.replyTo = replyTo;
        this.creationMessage = creationMessage;
        
        //get connection factory
        try {
            // A no-argument InitialContext takes its environment from system properties and the
            // application's JNDI resource files.
            ctx = new InitialContext();
            Object obj = ctx.lookup(JNDI_NAME_CONNECTIONFACTORY);
            // narrow converts the looked-up object to ConnectionFactory and also handles an object
            // returned as an RMI-IIOP stub rather than a plain Java reference.
            factory = (ConnectionFactory) PortableRemoteObject.narrow(
                    obj, ConnectionFactory.class);
        } catch (Exception e) {
            // Any exception from the lookup or the narrow is caught here, so construction always
            // completes, with factory left null in the failure case.
            logger.error(
                    "Could not find connection factory=\"" + JNDI_NAME_CONNECTIONFACTORY + "\" during jndi lookup", e);
        }
    }
    
    /**
     * create transitions
     */
    public void createTransitions() {
        // Stays null when the type is unknown or the chosen helper caught an SmException;
        // otherwise it holds the error map at index 0 and the created map at index 1. Example:
        // type 5 runs createTextSmsTransitions, whose wizard's error map ends up at index 0.
        Object[] resultMaps = null;
        
        //dispatch on the message type
        switch(creationMessage.getType()) {
        // Each case only selects a helper; all parameter copying, observer registration and
        // exception handling happen inside the helper.
        case 1:
            resultMaps = createInstallationTransitions();
            break;
        
        case 2:
            resultMaps = createDeinstallationTransitions();
            break;
        
        case 3:
            resultMaps = createUpdateDeviceTransitions();
            break;
            
        case 4:
            resultMaps = createProcessTransitions();
            break;
        
        case 5:
            resultMaps = createTextSmsTransitions();
            break;
            
        case 6:
            resultMaps = createWinMobileSecurityTransitions();
            break;
            
        case 7:
            resultMaps = createCommandBundleTransferTransitions();
            break;
        
        case 8:
            resultMaps = createOmaDmProfileTransferTransitions();
            break;
        
        case 9:
            resultMaps = createOmaDmBootstrapTransitions();
            break;

        case 10:
            resultMaps = createOmaDmCommandTransitions();
            break;
            
        case 11:
            resultMaps = createIphoneProfileTransferTransitions();
            break;
            
        case 12:
            resultMaps = createWinMobileProfileTransferTransitions();
            break;
            
        // No case handles type 13, so a message with that value goes to the default branch like
        // any other unlisted number.
        case 14:
            resultMaps = createBackupConfigTransferTransitions();
            break;
            
        case 15:
            resultMaps = createBackupRestorationTransitions();
            break;

        case 16:
            resultMaps = createIOSMDMCommandTransferTransitions();
            break;
        
        case 17:
            resultMaps = createIOSMDMBootstrapTransitions();
            break;

        case 18:
            resultMaps = createTaskBundleTransferTransitions();
            break;

        case 19:
            resultMaps = createAndroidProfileTransferTransitions();
            break;
            
        case 20:
            resultMaps = createWinPhoneEnrollmentTransitions();
            break;

        // An unknown type creates no wizard, so no StateMessage can be sent, and the null result
        // below also suppresses the ResultMessage.
        default:
            logger.error(
                    "message type unknown, type=\"" + creationMessage.getType() + "\"");
            break;
        }
        
        //nothing was created, the failure has already been logged
        if (resultMaps == null) {
            // Returning here sends no ResultMessage; the log entry written by the helper or the
            // default branch is the only trace of the failure.
            return;
        }
        
        //send maps (error map, created map) in a message back
        ResultMessage message = new ResultMessage(
                (Map) resultMaps[0],
                (Map) resultMaps[1]);
        // Each helper builds its array as error map then created map, which is the order the
        // ResultMessage arguments expect. The raw Map casts are unchecked, so the map types come
        // from the wizards' getters alone.
        sendMessage(message);
    }
    
    /**
     * send a creation state message back over the observer interface.
     * 
     * @see com.tornebex.smartman.data.bo.TransitionWizardObserver#creationState(int, int, int)
     */
    @Override
    public void creationState(
            int type,
            int numberOfTransitions,
            int actualNumberOfTransitions) {

        // Each call builds one StateMessage from the three ints unchanged and sends it at once
        // through its own connection, so a wizard that reports n times causes n separate
        // connections.
        StateMessage message = new StateMessage(
                type,
                numberOfTransitions,
                actualNumberOfTransitions);
        sendMessage(message);
    }
    
    /**
     * Sends obj as the body of an ObjectMessage to replyTo over a non-transacted, auto-acknowledge
     * session, so the send needs no commit. obj must be Serializable because an ObjectMessage
     * carries its body in serialized form. Failures are logged and swallowed, so callers cannot
     * tell whether delivery happened.
     */
    private void sendMessage(Serializable obj) {
        Connection connection = null;
        Session session = null;
        MessageProducer messageProducer = null;

        try {
            // A fresh connection per message; it is never started, which JMS requires only for
            // receiving, not for sending.
            connection = factory.createConnection();
            session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            messageProducer = session.createProducer(replyTo);
            ObjectMessage message = session.createObjectMessage();
            
            message.setObject(obj);
            message.setJMSExpiration(AsyncTransitionWizard.MESSAGE_DURATION);
            messageProducer.send(message);

        } catch (InvalidDestinationException e) {
            // InvalidDestinationException extends JMSException, so this catch must stay above the
            // general one or the code will not compile. A destination the provider rejects is
            // logged only at debug level, while other JMS failures are logged at error level.
            logger.debug(
                    "Could not send message to message queue=\""+replyTo+"\"", e);
        } catch (JMSException e) {
            logger.error(
                    "Could not send message to message queue=\""+replyTo+"\"", e);
        } finally {
            // Closing the connection also closes the session and producer created from it, so they
            // need no separate close. connection is still null when createConnection itself
            // failed.
            if (connection != null) {
                try {
                    connection.close();
                } catch (JMSException e) {
                    // A close failure is only warned about; by then the send has already succeeded
                    // or its failure has been logged.
                    logger.warn("Could not close message connection", e);
                }
            }
        }
    }
    
    /**
     * Runs an InstallationWizard. Besides the common customer, device, enforce, package, schedule
     * and creator fields, it copies rcsMo and the activateProcesses, silent and configureOnly
     * flags. The cast below requires creationMessage to be an InstallationCreationMessage; a
     * mismatch throws ClassCastException, which this class does not catch. Returns the error and
     * created maps, or null if the wizard throws SmException.
     */
    private Object[] createInstallationTransitions() {
        InstallationWizard wizard = new InstallationWizard();
        
        //set parameters
        InstallationCreationMessage message = (InstallationCreationMessage) creationMessage;
        wizard.setCustomerId(message.getCustomerId());
        wizard.setDeviceGroups(message.getDeviceGroups());
        wizard.setDeviceMap(message.getDeviceMap());
        wizard.setEnforce(message.isEnforce());
        wizard.setActivateProcesses(message.isActivateProcesses());
        wizard.setSilent(message.isSilent());
        wizard.setPackageName(message.getPackageName());
        wizard.setRcsMo(message.getRcsMo());
        wizard.setScheduledDate(message.getScheduledDate());
        wizard.setCreatedBy(message.getCreatedBy());
        wizard.setConfigureOnly(message.isConfigureOnly());
        
        //register observer
        wizard.registerObserver(this);
        
        //create transitions
        try{
            // The observer was registered just before this call, so the wizard can reach
            // creationState, and through it the reply destination, while it runs.
            wizard.createTransitions();
        } catch(SmException e) {
            logger.error("Could not create transitions", e);
            // null tells createTransitions to skip the ResultMessage; on this path the wizard's
            // maps are never read.
            return null;
        }
        
        //create result
        return new Object[] {
                    wizard.getErrorMap(),
                    wizard.getCreatedMap()
                };
    }
    
    /**
     * Same set, register, run and collect sequence for a DeinstallationWizard. It forwards a
     * properties value but no rcsMo and none of the installation flags.
     */
    private Object[] createDeinstallationTransitions() {
        DeinstallationWizard wizard = new DeinstallationWizard();
        
        //set parameters
        DeinstallationCreationMessage message = (DeinstallationCreationMessage) creationMessage;
        wizard.setCustomerId(message.getCustomerId());
        wizard.setDeviceGroups(message.getDeviceGroups());
        wizard.setDeviceMap(message.getDeviceMap());
        wizard.setEnforce(message.isEnforce());
        wizard.setPackageName(message.getPackageName());
        wizard.setScheduledDate(message.getScheduledDate());
        // The properties object is handed over as the message holds it; its meaning is up to the
        // wizard.
        wizard.setProperties(message.getProperties());
        wizard.setCreatedBy(message.getCreatedBy());
        
        //register observer
        wizard.registerObserver(this);
        
        //create transitions
        try{
            // Observer registration must come before this call; if it is moved after, progress
            // reports from this run would not reach this object.
            wizard.createTransitions();
        } catch(SmException e) {
            logger.error("Could not create transitions", e);
            return null;
        }
        
        //create result
        return new Object[] {
                    wizard.getErrorMap(),
                    wizard.getCreatedMap()
                };
    }
    
    /**
     * Runs a TextSmsWizard, which also gets the SMS text and the encryptAsCommand flag but no
     * rcsMo.
     */
    private Object[] createTextSmsTransitions() {
        TextSmsWizard wizard = new TextSmsWizard();

        //set parameters
        TextSmsCreationMessage message = (TextSmsCreationMessage) creationMessage;
        wizard.setCustomerId(message.getCustomerId());
        wizard.setDeviceGroups(message.getDeviceGroups());
        wizard.setDeviceMap(message.getDeviceMap());
        wizard.setEnforce(message.isEnforce());
        wizard.setPackageName(message.getPackageName());
        wizard.setSmsText(message.getSmsText());
        wizard.setEncryptAsCommand(message.isEncryptAsCommand());
        wizard.setScheduledDate(message.getScheduledDate());
        wizard.setCreatedBy(message.getCreatedBy());
        
        //register observer
        wizard.registerObserver(this);
        
        //create transitions
        try{
            // An SmException ends this helper with null, so none of the wizard's results reach the
            // requester.
            wizard.createTransitions();
        } catch(SmException e) {
            logger.error("Could not create transitions", e);
            return null;
        }
        
        //create result
        return new Object[] {
                    wizard.getErrorMap(),
                    wizard.getCreatedMap()
                };
    }
    
    /**
     * Runs a DeviceDataUpdateWizard; the four update flags for the installed, process, device data
     * and security status files are copied one to one from the message.
     */
    private Object[] createUpdateDeviceTransitions() {
        DeviceDataUpdateWizard wizard = new DeviceDataUpdateWizard();
        
        //set parameters
        UpdateDeviceCreationMessage message = (UpdateDeviceCreationMessage) creationMessage;
        wizard.setCustomerId(message.getCustomerId());
        wizard.setDeviceGroups(message.getDeviceGroups());
        wizard.setDeviceMap(message.getDeviceMap());
        wizard.setEnforce(message.isEnforce());
        wizard.setPackageName(message.getPackageName());
        wizard.setScheduledDate(message.getScheduledDate());
        // These four booleans are independent; any mix of them is passed through unchanged.
        wizard.setUpdateInstalledFile(message.isUpdateInstalledFile());
        wizard.setUpdateProcessFile(message.isUpdateProcessFile());
        wizard.setUpdateDeviceDataFile(message.isUpdateDeviceDataFile());
        wizard.setUpdateSecurityStatusFile(message.isUpdateSecurityStatusFile());
        wizard.setCreatedBy(message.getCreatedBy());
        
        //register observer
        wizard.registerObserver(this);
        
        //create transitions
        try{
            wizard.createTransitions();
        } catch(SmException e) {
            logger.error("Could not create transitions", e);
            return null;
        }
        
        //create result
        return new Object[] {
                    wizard.getErrorMap(),
                    wizard.getCreatedMap()
                };
    }
    
    /**
     * Runs a ProcessWizard with separate activate and deactivate values for process items and for
     * system processes, each copied from the message as given.
     */
    private Object[] createProcessTransitions() {
        ProcessWizard wizard = new ProcessWizard();
        
        //set parameters
        ProcessCreationMessage message = (ProcessCreationMessage) creationMessage;
        wizard.setCustomerId(message.getCustomerId());
        wizard.setDeviceGroups(message.getDeviceGroups());
        wizard.setDeviceMap(message.getDeviceMap());
        wizard.setEnforce(message.isEnforce());
        wizard.setPackageName(message.getPackageName());
        wizard.setScheduledDate(message.getScheduledDate());
        wizard.setActivateProcessItems(message.getActivateProcessItems());
        wizard.setActivateSystemProcesses(message.getActivateSystemProcesses());
        wizard.setDeactivateProcessItems(message.getDeactivateProcessItems());
        wizard.setDeactivateSystemProcesses(message.getDeactivateSystemProcesses());
        wizard.setCreatedBy(message.getCreatedBy());
        
        //register observer
        wizard.registerObserver(this);
        
        //create transitions
        try{
            // Same failure rule as every helper: the exception is logged here and only a null
            // result goes back to the dispatcher.
            wizard.createTransitions();
        } catch(SmException e) {
            logger.error("Could not create transitions", e);
            return null;
        }
        
        //create result
        return new Object[] {
                    wizard.getErrorMap(),
                    wizard.getCreatedMap()
                };
    }
    
    /**
     * Runs a WinMobileSecurityWizard. Unlike the deinstallation helper, the value given to
     * setProperties comes from getSecurityChangeProperties.
     */
    private Object[] createWinMobileSecurityTransitions() {
        WinMobileSecurityWizard wizard = new WinMobileSecurityWizard();
        
        //set parameters
        WinMobileSecurityCreationMessage message = (WinMobileSecurityCreationMessage) creationMessage;
        wizard.setCustomerId(message.getCustomerId());
        wizard.setDeviceGroups(message.getDeviceGroups());
        wizard.setDeviceMap(message.getDeviceMap());
        wizard.setEnforce(message.isEnforce());
        wizard.setPackageName(message.getPackageName());
        wizard.setScheduledDate(message.getScheduledDate());
        // The wizard's generic properties setter receives the security change properties here.
        wizard.setProperties(message.getSecurityChangeProperties());
        wizard.setCreatedBy(message.getCreatedBy());
        
        //register observer
        wizard.registerObserver(this);
        
        //create transitions
        try{
            wizard.createTransitions();
        } catch(SmException e) {
            logger.error("Could not create transitions", e);
            return null;
        }
        
        //create result
        return new Object[] {
                    wizard.getErrorMap(),
                    wizard.getCreatedMap()
                };
    }
    
    /**
     * Runs a CommandBundleTransferWizard with exactly the common parameter set plus rcsMo and no
     * extra fields.
     */
    private Object[] createCommandBundleTransferTransitions() {
    	CommandBundleTransferWizard wizard = new CommandBundleTransferWizard();
        
        //set parameters
        CommandBundleTransferCreationMessage message = (CommandBundleTransferCreationMessage) creationMessage;
        wizard.setCustomerId(message.getCustomerId());
        wizard.setDeviceGroups(message.getDeviceGroups());
        wizard.setDeviceMap(message.getDeviceMap());
        wizard.setEnforce(message.isEnforce());
        wizard.setPackageName(message.getPackageName());
        wizard.setRcsMo(message.getRcsMo());
        wizard.setScheduledDate(message.getScheduledDate());
        wizard.setCreatedBy(message.getCreatedBy());
        
        //register observer
        wizard.registerObserver(this);
        
        //create transitions
        try{
            wizard.createTransitions();
        } catch(SmException e) {
            logger.error("Could not create transitions", e);
            return null;
        }
        
        //create result
        return new Object[] {
                    wizard.getErrorMap(),
                    wizard.getCreatedMap()
                };
    }
    
    /**
     * The common parameter set with rcsMo, applied to an OmaDmProfileTransferWizard.
     */
    private Object[] createOmaDmProfileTransferTransitions() {
    	OmaDmProfileTransferWizard wizard = new OmaDmProfileTransferWizard();
        
        //set parameters
        OmaDmProfileTransferCreationMessage message = (OmaDmProfileTransferCreationMessage) creationMessage;
        wizard.setCustomerId(message.getCustomerId());
        wizard.setDeviceGroups(message.getDeviceGroups());
        wizard.setDeviceMap(message.getDeviceMap());
        wizard.setEnforce(message.isEnforce());
        wizard.setPackageName(message.getPackageName());
        wizard.setRcsMo(message.getRcsMo());
        wizard.setScheduledDate(message.getScheduledDate());
        wizard.setCreatedBy(message.getCreatedBy());
        
        //register observer
        wizard.registerObserver(this);
        
        //create transitions
        try{
            wizard.createTransitions();
        } catch(SmException e) {
            logger.error("Could not create transitions", e);
            return null;
        }
        
        //create result
        return new Object[] {
                    wizard.getErrorMap(),
                    wizard.getCreatedMap()
                };
    }
    
    /**
     * The common parameter set with rcsMo, applied to an OmaDmBootstrapWizard; reached for type 9.
     */
    private Object[] createOmaDmBootstrapTransitions() {
    	OmaDmBootstrapWizard wizard = new OmaDmBootstrapWizard();
        
        //set parameters
        OmaDmBootstrapCreationMessage message = (OmaDmBootstrapCreationMessage) creationMessage;
        wizard.setCustomerId(message.getCustomerId());
        wizard.setDeviceGroups(message.getDeviceGroups());
        wizard.setDeviceMap(message.getDeviceMap());
        wizard.setEnforce(message.isEnforce());
        wizard.setPackageName(message.getPackageName());
        wizard.setRcsMo(message.getRcsMo());
        wizard.setScheduledDate(message.getScheduledDate());
        wizard.setCreatedBy(message.getCreatedBy());

        //register observer
        wizard.registerObserver(this);
        
        //create transitions
        try{
            wizard.createTransitions();
        } catch(SmException e) {
            logger.error("Could not create transitions", e);
            return null;
        }
        
        //create result
        return new Object[] {
                    wizard.getErrorMap(),
                    wizard.getCreatedMap()
                };
    }
    
    /**
     * The common parameter set with rcsMo, applied to an OmaDmCommandWizard; reached for type 10.
     */
    private Object[] createOmaDmCommandTransitions() {
    	OmaDmCommandWizard wizard = new OmaDmCommandWizard();
        
        //set parameters
        OmaDmCommandCreationMessage message = (OmaDmCommandCreationMessage) creationMessage;
        wizard.setCustomerId(message.getCustomerId());
        wizard.setDeviceGroups(message.getDeviceGroups());
        wizard.setDeviceMap(message.getDeviceMap());
        wizard.setEnforce(message.isEnforce());
        wizard.setPackageName(message.getPackageName());
        wizard.setRcsMo(message.getRcsMo());
        wizard.setScheduledDate(message.getScheduledDate());
        wizard.setCreatedBy(message.getCreatedBy());

        //register observer
        wizard.registerObserver(this);
        
        //create transitions
        try{
            wizard.createTransitions();
        } catch(SmException e) {
            logger.error("Could not create transitions", e);
            return null;
        }
        
        //create result
        return new Object[] {
                    wizard.getErrorMap(),
                    wizard.getCreatedMap()
                };
    }
    
    /**
     * The common parameter set with rcsMo, applied to an IphoneProfileTransferWizard; reached for
     * type 11.
     */
    private Object[] createIphoneProfileTransferTransitions() {
    	IphoneProfileTransferWizard wizard = new IphoneProfileTransferWizard();
        
        //set parameters
        IphoneProfileTransferCreationMessage message = (IphoneProfileTransferCreationMessage) creationMessage;
        wizard.setCustomerId(message.getCustomerId());
        wizard.setDeviceGroups(message.getDeviceGroups());
        wizard.setDeviceMap(message.getDeviceMap());
        wizard.setEnforce(message.isEnforce());
        wizard.setPackageName(message.getPackageName());
        wizard.setRcsMo(message.getRcsMo());
        wizard.setScheduledDate(message.getScheduledDate());
        wizard.setCreatedBy(message.getCreatedBy());
        
        //register observer
        wizard.registerObserver(this);
        
        //create transitions
        try{
            wizard.createTransitions();
        } catch(SmException e) {
            logger.error("Could not create transitions", e);
            return null;
        }
        
        //create result
        return new Object[] {
                    wizard.getErrorMap(),
                    wizard.getCreatedMap()
                };
    }
    
    /**
     * The common parameter set with rcsMo, applied to a WinMobileProfileTransferWizard; reached
     * for type 12.
     */
    private Object[] createWinMobileProfileTransferTransitions() {
    	WinMobileProfileTransferWizard wizard = new WinMobileProfileTransferWizard();
        
        //set parameters
        WinMobileProfileTransferCreationMessage message = (WinMobileProfileTransferCreationMessage) creationMessage;
        wizard.setCustomerId(message.getCustomerId());
        wizard.setDeviceGroups(message.getDeviceGroups());
        wizard.setDeviceMap(message.getDeviceMap());
        wizard.setEnforce(message.isEnforce());
        wizard.setPackageName(message.getPackageName());
        wizard.setRcsMo(message.getRcsMo());
        wizard.setScheduledDate(message.getScheduledDate());
        wizard.setCreatedBy(message.getCreatedBy());
        
        //register observer
        wizard.registerObserver(this);
        
        //create transitions
        try{
            wizard.createTransitions();
        } catch(SmException e) {
            logger.error("Could not create transitions", e);
            return null;
        }
        
        //create result
        return new Object[] {
                    wizard.getErrorMap(),
                    wizard.getCreatedMap()
                };
    }

    /**
     * The common parameter set with rcsMo, applied to a BackupConfigTransferWizard; reached for
     * type 14.
     */
    private Object[] createBackupConfigTransferTransitions() {
    	BackupConfigTransferWizard wizard = new BackupConfigTransferWizard();
        
        //set parameters
        BackupConfigTransferCreationMessage message = (BackupConfigTransferCreationMessage) creationMessage;
        wizard.setCustomerId(message.getCustomerId());
        wizard.setDeviceGroups(message.getDeviceGroups());
        wizard.setDeviceMap(message.getDeviceMap());
        wizard.setEnforce(message.isEnforce());
        wizard.setPackageName(message.getPackageName());
        wizard.setRcsMo(message.getRcsMo());
        wizard.setScheduledDate(message.getScheduledDate());
        wizard.setCreatedBy(message.getCreatedBy());

        //register observer
        wizard.registerObserver(this);
        
        //create transitions
        try{
            wizard.createTransitions();
        } catch(SmException e) {
            logger.error("Could not create transitions", e);
            return null;
        }
        
        //create result
        return new Object[] {
                    wizard.getErrorMap(),
                    wizard.getCreatedMap()
                };
    }
    
    /**
     * Runs a BackupRestorationWizard; it passes a source device where the transfer helpers pass an
     * rcsMo.
     */
    private Object[] createBackupRestorationTransitions() {
    	BackupRestorationWizard wizard = new BackupRestorationWizard();
        
        //set parameters
        BackupRestorationCreationMessage message = (BackupRestorationCreationMessage) creationMessage;
        wizard.setCustomerId(message.getCustomerId());
        wizard.setDeviceGroups(message.getDeviceGroups());
        wizard.setDeviceMap(message.getDeviceMap());
        wizard.setEnforce(message.isEnforce());
        wizard.setPackageName(message.getPackageName());
        // The source device is copied from the message as is; this helper sets no rcsMo.
        wizard.setSourceDevice(message.getSourceDevice());
        wizard.setScheduledDate(message.getScheduledDate());
        wizard.setCreatedBy(message.getCreatedBy());

        //register observer
        wizard.registerObserver(this);
        
        //create transitions
        try{
            wizard.createTransitions();
        } catch(SmException e) {
            logger.error("Could not create transitions", e);
            return null;
        }
        
        //create result
        return new Object[] {
                    wizard.getErrorMap(),
                    wizard.getCreatedMap()
                };
    }

    /**
     * The common parameter set with rcsMo, applied to an IOSMDMCommandTransferWizard; reached for
     * type 16.
     */
    private Object[] createIOSMDMCommandTransferTransitions() {
    	IOSMDMCommandTransferWizard wizard = new IOSMDMCommandTransferWizard();
        
        //set parameters
        IOSMDMCommandTransferCreationMessage message = (IOSMDMCommandTransferCreationMessage) creationMessage;
        wizard.setCustomerId(message.getCustomerId());
        wizard.setDeviceGroups(message.getDeviceGroups());
        wizard.setDeviceMap(message.getDeviceMap());
        wizard.setEnforce(message.isEnforce());
        wizard.setPackageName(message.getPackageName());
        wizard.setRcsMo(message.getRcsMo());
        wizard.setScheduledDate(message.getScheduledDate());
        wizard.setCreatedBy(message.getCreatedBy());
        
        //register observer
        wizard.registerObserver(this);
        
        //create transitions
        try{
            wizard.createTransitions();
        } catch(SmException e) {
            logger.error("Could not create transitions", e);
            return null;
        }
        
        //create result
        return new Object[] {
                    wizard.getErrorMap(),
                    wizard.getCreatedMap()
                };
    }
    
    /**
     * The common parameter set with rcsMo, applied to an IOSMDMBootstrapWizard; reached for type
     * 17.
     */
    private Object[] createIOSMDMBootstrapTransitions() {
    	IOSMDMBootstrapWizard wizard = new IOSMDMBootstrapWizard();
        
        //set parameters
        IOSMDMBootstrapCreationMessage message = (IOSMDMBootstrapCreationMessage) creationMessage;
        wizard.setCustomerId(message.getCustomerId());
        wizard.setDeviceGroups(message.getDeviceGroups());
        wizard.setDeviceMap(message.getDeviceMap());
        wizard.setEnforce(message.isEnforce());
        wizard.setPackageName(message.getPackageName());
        wizard.setRcsMo(message.getRcsMo());
        wizard.setScheduledDate(message.getScheduledDate());
        wizard.setCreatedBy(message.getCreatedBy());

        //register observer
        wizard.registerObserver(this);
        
        //create transitions
        try{
            wizard.createTransitions();
        } catch(SmException e) {
            logger.error("Could not create transitions", e);
            return null;
        }
        
        //create result
        return new Object[] {
                    wizard.getErrorMap(),
                    wizard.getCreatedMap()
                };
    }
    
    /**
     * The common parameter set with rcsMo, applied to a TaskBundleTransferWizard; reached for type
     * 18.
     */
    private Object[] createTaskBundleTransferTransitions() {
    	TaskBundleTransferWizard wizard = new TaskBundleTransferWizard();
        
        //set parameters
        TaskBundleTransferCreationMessage message = (TaskBundleTransferCreationMessage) creationMessage;
        wizard.setCustomerId(message.getCustomerId());
        wizard.setDeviceGroups(message.getDeviceGroups());
        wizard.setDeviceMap(message.getDeviceMap());
        wizard.setEnforce(message.isEnforce());
        wizard.setPackageName(message.getPackageName());
        wizard.setRcsMo(message.getRcsMo());
        wizard.setScheduledDate(message.getScheduledDate());
        wizard.setCreatedBy(message.getCreatedBy());
        
        //register observer
        wizard.registerObserver(this);
        
        //create transitions
        try{
            wizard.createTransitions();
        } catch(SmException e) {
            logger.error("Could not create transitions", e);
            return null;
        }
        
        //create result
        return new Object[] {
                    wizard.getErrorMap(),
                    wizard.getCreatedMap()
                };
    }
    
    /**
     * The common parameter set with rcsMo, applied to an AndroidProfileTransferWizard; reached for
     * type 19.
     */
    private Object[] createAndroidProfileTransferTransitions() {
    	AndroidProfileTransferWizard wizard = new AndroidProfileTransferWizard();
        
        //set parameters
        AndroidProfileTransferCreationMessage message = (AndroidProfileTransferCreationMessage) creationMessage;
        wizard.setCustomerId(message.getCustomerId());
        wizard.setDeviceGroups(message.getDeviceGroups());
        wizard.setDeviceMap(message.getDeviceMap());
        wizard.setEnforce(message.isEnforce());
        wizard.setPackageName(message.getPackageName());
        wizard.setRcsMo(message.getRcsMo());
        wizard.setScheduledDate(message.getScheduledDate());
        wizard.setCreatedBy(message.getCreatedBy());
        
        //register observer
        wizard.registerObserver(this);
        
        //create transitions
        try{
            wizard.createTransitions();
        } catch(SmException e) {
            logger.error("Could not create transitions", e);
            return null;
        }
        
        //create result
        return new Object[] {
                    wizard.getErrorMap(),
                    wizard.getCreatedMap()
                };
    }
    
    /**
     * Handles type 20, the highest value the dispatcher accepts, with the same set, register, run
     * and collect sequence and the same rcsMo-based parameter set.
     */
    private Object[] createWinPhoneEnrollmentTransitions() {
    	WinPhoneEnrollmentWizard wizard = new WinPhoneEnrollmentWizard();
        
        //set parameters
        WinPhoneEnrollmentCreationMessage message = (WinPhoneEnrollmentCreationMessage) creationMessage;
        wizard.setCustomerId(message.getCustomerId());
        wizard.setDeviceGroups(message.getDeviceGroups());
        wizard.setDeviceMap(message.getDeviceMap());
        wizard.setEnforce(message.isEnforce());
        wizard.setPackageName(message.getPackageName());
        wizard.setRcsMo(message.getRcsMo());
        wizard.setScheduledDate(message.getScheduledDate());
        wizard.setCreatedBy(message.getCreatedBy());
        
        //register observer
        wizard.registerObserver(this);
        
        //create transitions
        try{
            wizard.createTransitions();
        } catch(SmException e) {
            // The logged exception is the only record of this failure; the requester gets no
            // ResultMessage for this run.
            logger.error("Could not create transitions", e);
            return null;
        }
        
        //create result
        return new Object[] {
                    wizard.getErrorMap(),
                    wizard.getCreatedMap()
                };
    }

}
