package com.tornebex.smartman.maintenance;

import com.tornebex.smartman.communication.applepns.APNSConnectionManagerForApp;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.DeviceSortFilter;
import com.tornebex.smartman.data.bo.exception.ApplePushNotificationServiceException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.dao.DeviceDAO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.tools.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class to updates some app specific information about iOS devices.
 *
 */
public class IOSAppDeviceInfoUpdater {
	// logger
	private static final Log logger = LogFactory.getLog(IOSAppDeviceInfoUpdater.class.getPackage().getName());
	
	private SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();

	public IOSAppDeviceInfoUpdater() {
	}

	public void doWork() {
		logger.debug("doWork()");
		
		// We want to trigger all devices, where the last synchronization date is
		// X minutes old. X is returned by getCoreIOSAppDeviceUpdateInterval()
		List<DeviceDTO> devices = null;
		try {
			devices = loadDevices();
		} catch (PersistenceException e) {
			logger.error("could not load ios devices", e);
			return;
		}
			
		APNSConnectionManagerForApp connManager = new APNSConnectionManagerForApp();
		int totalTriggered = 0;
		int totalNotTriggered = 0;
		// This filter is built but not passed to any call in this method.
		DeviceSortFilter filter = new DeviceSortFilter ();
		filter.setFindDevicesOfAllCustomers();

		DeviceUtils deviceUtils = new DeviceUtils(this.factory);
		// A failure for one device is logged and the loop continues with the next.
		for (DeviceDTO device : devices) {
			try {
				DeviceInfo2 info = new DeviceInfo2(device);
				
				// send silent push notification
				if (connManager.sendSilentCommandPushNotification(device, 
						info.getApplePushServerTokenForApp(), "Synchronize", null, null)) {
					totalTriggered++;
					// Only devices that were actually pushed get updated, which is what keeps them
					// out of the next selection.
					deviceUtils.updateDevice(device, "[system]");
				} else
					totalNotTriggered++;
					
			} catch (ApplePushNotificationServiceException e) {
				logger.error("could not send silent app sync push notification for device \"" + device + "\"", e);
			} catch (Exception e) {
				logger.error("could not update device \"" + device + "\"", e);
			}            
		}
		logger.info("triggered " + totalTriggered + " iOS devices with app last sync date too old (" 
				+ totalNotTriggered + " devices were already triggered earlier)");
	}
	
	/*
	 * This method searches all iOS devices, for which we have the app capability and for which
	 * the last sync was too long in the past.
	 */
	private List<DeviceDTO> loadDevices() throws PersistenceException {    
		List<DeviceDTO> devices = new ArrayList<DeviceDTO>();

    // The maximum date for the update should be "now() - update interval".
    Long lastSyncMaxAge = System.currentTimeMillis();
    // Interval settings are in minutes; 60000 converts them to milliseconds. Example: an interval
    // of 60 with a timer interval of 5 selects devices last synced at least 55 minutes ago.
    lastSyncMaxAge -= 60000 * BoUtil.getInstance().getCoreIOSAppDeviceUpdateInterval();

    // The Timer job throws out updates only in certain intervals, so we need to add this to the maxtime
    // value. Otherwise we might get the same deivce twice and do a useless trigger on it.
    lastSyncMaxAge += 60000 * BoUtil.getInstance().getCoreIOSAppDeviceUpdateTimerInterval();

    DeviceDAO deviceDao = factory.getDeviceDAO();
    DeviceSortFilter filter = new DeviceSortFilter ();
    filter.setFindDevicesOfAllCustomers();
    filter.setPlatform("iphone");

    filter.setPropertyKeys(new String[] {"Last MDM App Sync" });
    // Matches devices whose "Last MDM App Sync" value, compared as a millisecond timestamp, is at
    // or below the computed limit.
    filter.setPropertyValues(new String[] {String.valueOf(lastSyncMaxAge) }, "LowerEqual");

    DeviceDTO[] tmp = null;
    try {
    	factory.beginTransaction();
    	tmp = deviceDao.selectDevice(filter);
    	factory.commitTransaction();
    } catch (Throwable e) {
    	factory.rollbackTransaction();
    	throw new PersistenceException("Could not get list of devices", e);
    }

    // Now double check if this device really has the app introduced (just in case).
    for (DeviceDTO device : tmp) {
    	DeviceInfo2 info = new DeviceInfo2(device);
    	if (info.isClientFeatureSupportedSynchronize()) {
    		devices.add(device);
    	}
    }
    return devices;
	}
}
