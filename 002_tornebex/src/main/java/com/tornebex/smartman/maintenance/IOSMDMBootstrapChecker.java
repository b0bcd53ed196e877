/*
 * Re-sends MDM push notifications to iOS devices whose bootstrap transition ended with status 100
 * within a configured age window. loadBootstrapTransitionsDevices selects the matching transitions
 * across all customers in one transaction and collects their devices. doWork then pushes to each
 * of those devices that has MDM available. A failed load aborts the run before any push, while a
 * failed push only skips that device.
 */
package com.tornebex.smartman.maintenance;

import com.tornebex.smartman.communication.applepns.APNSConnectionManager;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.TransitionSortFilter;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.TransitionDAO;
import com.tornebex.smartman.data.dao.TransitionDTO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class to check iOS devices that have completed bootstrap and possibly
 * need to be triggered again
 *
 */
public class IOSMDMBootstrapChecker {
	// logger
	private static final Log logger = LogFactory.getLog(IOSMDMBootstrapChecker.class.getPackage().getName());
	/**
	 * Core DAO factory, used both for the transition DAO and to begin, commit or roll back the
	 * select's transaction.
	 */
	private SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();
	
	public IOSMDMBootstrapChecker() {
	}

	/**
	 * Main entry point of the action
	 */
	public void doWork() {
		logger.debug("doWork()");
		List<DeviceDTO> devices = null;
		try {
			devices = loadBootstrapTransitionsDevices();
		} catch (PersistenceException e) {
			logger.error("could not load ios devices", e);
			return;
		}
			
		APNSConnectionManager connManager = APNSConnectionManager.getInstance();	
		// The list holds one entry per transition, so a device with several matching transitions
		// is pushed once for each.
		for (DeviceDTO device : devices) {
			DeviceInfo2 info = new DeviceInfo2(device);
			if (info.isIOSMDMAvailable()) {
				logger.info("triggering device \"" + device + "\" to complete it's bootstrap transition");
				try {
					connManager.sendMDMPushNotification(device, info.getApplePushServerToken(), info.getIOSMDMMagicValue(), true);
				} catch (Exception e) {
					// Any exception is caught per device, so one failing push does not stop the
					// remaining devices.
					logger.error("could not trigger device \"" + device + "\"", e);
				}            
			} else {
				logger.info("cannot trigger device \"" + device + "\", because apns information are not available for this device");
			}
		}
	}

	/*
	 * Get list of iOS bootstrap transitions in status "success",
	 * that are updated between two timestamps 
	 */
	private List<DeviceDTO> loadBootstrapTransitionsDevices() throws PersistenceException {    
		TransitionDTO[] transitions = null;
		List<DeviceDTO> result = new ArrayList<DeviceDTO>();
		
		TransitionDAO dao = factory.getTransitionDAO();
		TransitionSortFilter filter = new TransitionSortFilter();
		filter.setFindTransitionsOfAllCustomers();
		filter.setPackageName("iosmdmbootstrap: ");
		filter.setStatus(new Integer[] {100});
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The age settings are multiplied by 1000, so they are in seconds; MaxAge gives the oldest
		// bound and MinAge the newest. With max 3600 and min 600, the window runs from one hour
		// ago to ten minutes ago.
		long minDate = System.currentTimeMillis() - BoUtil.getInstance().getCoreIOSMDMBootstrapCheckMaxAge() * 1000;
		long maxDate = System.currentTimeMillis() - BoUtil.getInstance().getCoreIOSMDMBootstrapCheckMinAge() * 1000;
		// The bounds are passed as text, formatted to the second in the JVM's default time zone.
		filter.setUpdateDateBetween(sdf.format(new Date(minDate)), sdf.format(new Date(maxDate)));
		
		try {
			logger.debug("loading iOS bootstrap transitions with updateDate min=" + new Date(minDate) + ", max=" + new Date(maxDate));
			factory.beginTransaction();
			transitions = dao.selectTransition(filter);
			factory.commitTransaction();
			logger.debug("found " + transitions.length + " relevant successful iOS bootstrap transitions");
			
			for (TransitionDTO transition : transitions) {
				result.add(transition.getDeviceDTO());
			}
		} catch (Throwable e) {
			// Any failure, including while collecting devices, is rolled back and rethrown as
			// PersistenceException, which doWork logs before returning without pushing.
			factory.rollbackTransaction();
			throw new PersistenceException("Could not get list of devices", e);
		}
		return result;
	}
}
