package com.tornebex.smartman.maintenance;

import com.tornebex.smartman.communication.applepns.APNSConnectionManager;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.DeviceSortFilter;
import com.tornebex.smartman.data.bo.IOSMDMCommandFilter;
import com.tornebex.smartman.data.bo.exception.ApplePushNotificationServiceException;
import com.tornebex.smartman.data.dao.DeviceDAO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.DevicePropertyDTO;
import com.tornebex.smartman.data.dao.IOSMDMCommandDAO;
import com.tornebex.smartman.data.dao.IOSMDMCommandDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.TransitionDAO;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.iosmdm.managedapp.AppInstallationInfo;
import com.tornebex.smartman.scheduler.Scheduler;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is used to implement polling of an APN's managed app installation status.
 */
public class IOSMDMAppInstallationChecker {
	// logger
	private static final Log logger = LogFactory.getLog(IOSMDMAppInstallationChecker.class.getPackage().getName());	
	private SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();

	public IOSMDMAppInstallationChecker() {
	}
  
  // Check up to 30 times. Then stop and fail the app installation.
  private static final int MAX_POLL_ATTEMPTS = 30;
  private static final String TIMEOUT_DESCRIPTION = "User interaction timed out.";

  /**
   * Main entry point of the action that sends silent push notification to check state of app 
   * installations. Just looks for devices that have installs in progress and then sends 
   * push notifications with MDM magic in order to check the state. 
   */
  public void doWork() {
  	logger.debug("IOSMDMAppInstallationChecker started");
  	
  	APNSConnectionManager connManager = APNSConnectionManager.getInstance();
  	
		// get list of iOS devices with apns information and appinstall in progress
		// looking for devices with app "installing" properties installed.
    DeviceDAO deviceDao = factory.getDeviceDAO();
    DeviceSortFilter filter = new DeviceSortFilter();
    filter.setFindDevicesOfAllCustomers();
    filter.setPropertyType("appinstallationprogress");

    DeviceDTO[] devices = null;
    try {
    	factory.beginTransaction();
      devices = deviceDao.selectDevice(filter);
      factory.commitTransaction();
    } catch (SelectException e) {
      logger.error("could not select devices, filter=\"" + filter + "\"", e);
      factory.rollbackTransaction();
      return;
    }

    for (DeviceDTO device : devices) {
      logger.debug("checking device=\"" + device + "\" for iOS app installation progress");   
      Set<String> propsToRemove = new HashSet<String>();
      boolean triggerNeeded = false;
      
      DeviceInfo2 info = new DeviceInfo2(device);

      // One transaction spans all property changes, the push and the device update for this
      // device; every path below ends in either a commit or a rollback.
      factory.beginTransaction();
      Set<DevicePropertyDTO> props = device.getDeviceProperties();
      for (DevicePropertyDTO prop : props) {
      	// DB seems to treat types case insensitive. We use lower case in code
        if (!"appinstallationprogress".equals(prop.getType())) {
        	continue;
        }

        AppInstallationInfo installInfo = null;
        boolean transitionIsActive = false;
        
        // Now figure out the state of the operation.
        try {
          installInfo = AppInstallationInfo.readFromXml(prop.getValue());
          // Older stored entries may lack these fields; a 0 timestamp makes the first poll due
          // immediately.
          if (installInfo.getPollCount() == null) {
          	installInfo.setPollCount(0);
          }
          if (installInfo.getLastPollAttemptTimestamp() == null) {
          	installInfo.setLastPollAttemptTimestamp(0L);
          }
          logger.debug("checking progress for identifier \"" + installInfo.getIdentifier() + "\"");
        } catch (Exception e) {
          logger.error("could not parse app installation from device property \"" + prop + "\"", e);
          // An unparsable property is left on the device and will be retried on every run.
          continue;
        }

        // Now make sure that the associated transition is not dead meanwhile.
        try {
          transitionIsActive = isTransitionActive(installInfo.getTransitionId(), device.getId());
        } catch (Exception e) {
          logger.error("could not check transition state, transitionId=\""  + installInfo.getTransitionId() + "\"", e);
          continue;
        }
          
        if (!transitionIsActive) {
          // If the associated transition is dead-ended we are just pulling this item.
          propsToRemove.add(prop.getPropertyKey());
          continue;
        }

        // Fail this app installation because the users did not respond in time.
        if (installInfo.getPollCount() >= MAX_POLL_ATTEMPTS) {
        	// The app installation failed.
        	propsToRemove.add(prop.getPropertyKey());
        	
        	try {
          	updateInstallationCommand(installInfo.getTransitionId(), installInfo.getCommandUUID(), device, 
          			installInfo.getLastReportedStatus(), TIMEOUT_DESCRIPTION);
          	updateTransitionState(installInfo.getTransitionId(), (short) 8);
        	} catch (Exception e) {
        		logger.error("could not update command or transition", e);
        	}    
        	
        	// Don't re-query on this one as we are marking it to timeout.
        	continue;
        }
          
        // Poll if the last attempt is a while in the past
        long now = System.currentTimeMillis();
        // Backoff schedule: polls 0 to 3 every 30 s, polls 4 and 5 every 5 minutes, polls 6 to 29
        // hourly, so about 26 hours in total before the timeout.
        if (installInfo.getPollCount() < 4) {
          // Poll the first couple of tries every 0.5 minutes.
        	triggerNeeded |= ((now - installInfo.getLastPollAttemptTimestamp()) >= (30 * 1000));
        } else if (installInfo.getPollCount() < 6) {         
          // Every 5 minutes for 10 minutes.
        	triggerNeeded |= ((now - installInfo.getLastPollAttemptTimestamp()) >= (5 * 60 * 1000));            
        } else if (installInfo.getPollCount() < MAX_POLL_ATTEMPTS) {
          // Every Hour for up to a day.
        	triggerNeeded |= ((now - installInfo.getLastPollAttemptTimestamp()) >= (60 * 60 * 1000));
        }
        
        // Since triggerNeeded carries over from earlier properties, a later property may have its
        // poll count bumped even though its own interval has not yet passed.
        if (triggerNeeded) {
        	installInfo.incrementPollCount();
        	installInfo.setLastPollAttemptTimestamp(now);
        	try {
        		prop.setValue(installInfo.writeToXml());
        	} catch (Exception e) {
        		logger.error("could not write install app info to xml", e);
        	}
        }
      } // for (DevicePropertyDTO prop : props)
      
      if (triggerNeeded) {
      	// We make sure that the properties really need an update by waiting for a certain time 
      	// before the next attempt. Now send push notification and then persist.
      	try {
        	// send push notification with mdm magic
        	logger.info("sending push notification to device=\"" + device + "\" to check app installation progress");
        	connManager.sendMDMPushNotification(device, info.getApplePushServerToken(), 
        			info.getIOSMDMMagicValue(), false);
      	} catch (ApplePushNotificationServiceException e) {
      		// If the push fails, the poll count and timestamp changes are rolled back so the
      		// attempt is not counted.
      		logger.error("could not send mdm push notification for device \"" + device + "\"");
          factory.rollbackTransaction();
      		continue;
      	}        	
      }

      for (Iterator<DevicePropertyDTO> it = props.iterator(); it.hasNext();) {
        if (propsToRemove.contains(it.next().getPropertyKey())) {
          it.remove();
        }
      }

      try {
        deviceDao.updateDevice(device, "[system]");
        factory.commitTransaction();
      } catch (Exception e) {
        logger.error("could not update device", e);
        factory.rollbackTransaction();
      }  
    }
    logger.debug("IOSMDMAppInstallationChecker finished");
  }
  
  /*
   * Checks if the transition is still active. 
   */
  private boolean isTransitionActive(Integer transitionId, Integer deviceId)
  throws Exception {
    try {
      TransitionDTO transition = factory.getTransitionDAO().findTransition(transitionId);
      if (transition == null) {
        return false;
      }
    
      // A transition belonging to another device is treated as inactive, so the property gets
      // dropped.
      if (!transition.getDeviceDTO().getId().equals(deviceId)) {
      	return false;
      }

      // Active means the transition exists, belongs to this device and is not in a final state.
      return !Scheduler.isFinalState(transition, factory);
    }  catch (DtoNotFoundException e) {
      return false;
    }
  }

  /**
   * Searches the iOS command with the given command UUID that belongs to the transition with
   * the given id, and updates its result and error chain.
   * 
   * Should be called within a database transaction, and requires an afterwards commit.
   *
   * @param transitionId                          Transition ID.
   * @param commandUUID                           IOS command UUID of the command that is to be updated
   * @param device 					the device whose customer the command belongs to
   * @param result                                new result/status of the command
   * @param errorDescription                      optional. error chain for the command (use null if command was successful)
   */
  private void updateInstallationCommand(Integer transitionId, String commandUUID, DeviceDTO device, 
  		String result, String errorDescription)
  throws Exception {
  	logger.debug("updateInstallationCommand()");
  	try {
  		TransitionDTO transition = factory.getTransitionDAO().findTransition(transitionId);
  		
  		if (transition == null) {
  			logger.info("could not find transition with id \"" + transitionId + "\", skipping update");
  			return;
  		}
  		
  		IOSMDMCommandFilter filter = new IOSMDMCommandFilter();
  		filter.setCustomer(device.getCustomerId());
  		filter.setCommandUUID(commandUUID);
  		filter.setForeignId(transition.getRcsobjectId());
  		
  		IOSMDMCommandDAO commandDAO = factory.getIOSMDMCommandDAO();
  		IOSMDMCommandDTO[] dtos = commandDAO.selectIOSMDMCommand(filter);
  		
  		// Zero or several matches leave the command untouched, logged only as a warning.
  		if (dtos.length != 1) {
  			logger.warn("found " + dtos.length + " commands for transition=\"" +
  					transition + "\" and commandUUID=\"" + commandUUID + 
  					"\", but should be exactly one");
  			return;
  		}
  		
  		logger.info("updating command for transition=\"" + transition + "\" to result \"" + result + "\"");
  		
  		IOSMDMCommandDTO command = dtos[0];
  		command.setResult(result);
  		command.setErrorChain(errorDescription);
  		
  		commandDAO.updateIOSMDMCommand(command, "[system]");
  		
  	} catch (IllegalArgumentException e) {
  		throw e;
  	} catch (UpdateException e) {
  		throw e;
  	}
  }

  /**
   * Updates the status of the transition with the given id.
   *
   * Should be called within a database transaction, and requires an afterwards commit.
   *
   * @param id                   Transition ID.
   * @param newState             The new State, should be PROCESS_FAILED
   */
  private void updateTransitionState(Integer id, Short newState)
  throws Exception {
  	logger.debug("updateTransitionState()");
  	
  	try {
      TransitionDAO transitionDao = factory.getTransitionDAO();
      TransitionDTO transition = transitionDao.findTransition(id);

      if (transition == null) {
        logger.info("could not find transition with id \"" + id + "\", skipping update");
        return;
      }
      
      logger.info("updating transition \"" + transition + "\" to status \"" + newState + "\"");
      transition.setStatus(newState);
      transitionDao.updateTransition(transition, "[system]");
  	} catch (IllegalArgumentException e) {
  		throw e;
  	} catch (UpdateException e) {
  		throw e;
  	}
  }
}
