package com.tornebex.smartman.maintenance;

import com.tornebex.smartman.communication.applepns.APNSConnectionManager;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.DeviceSortFilter;
import com.tornebex.smartman.data.bo.exception.ApplePushNotificationServiceException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.dao.DeviceDAO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Sends MDM push notifications to iOS MDM devices whose last sync date is
 * older than the configured threshold, so they query the server again.
 * Devices are processed in batches of at most 50. Once 50 devices have been
 * triggered, there is a 10 sec break before the next batch.
 */
public class IOSMDMDeviceInfoUpdater {

    private final static Log logger = LogFactory.getLog(IOSMDMDeviceInfoUpdater.class.getPackage().getName());
	private final static long SLEEP_TIME = 10000L;
	private final static int MAX_DEVICES = 50;
    private SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();

	public void doWork() {

    	logger.debug("doWork()");

    	DeviceDTO [] devices = null;
		try {
			devices = loadDevices();
		} catch (PersistenceException e) {
			logger.error("could not load ios devices", e);
			return;
		}
		
		// get apple push notification manager

		APNSConnectionManager connManager = APNSConnectionManager.getInstance();

		int triggered = 0;
		int totalTriggered = 0;
		int totalNotTriggered = 0;
		
		DeviceDAO deviceDao = factory.getDeviceDAO();

		DeviceSortFilter filter = new DeviceSortFilter();
		filter.setFindDevicesOfAllCustomers();

		// Device ids are taken in slices of MAX_DEVICES; each slice is re-read so the push uses
		// current device data, e.g. 120 devices give slices of 50, 50 and 20.
		for (int pos = 0; pos < devices.length; pos += MAX_DEVICES) {

			// The pause depends on how many pushes were actually sent, not on how many slices were
			// read, so a slice with no successful pushes adds no delay.
			if (triggered >= MAX_DEVICES) {
				triggered = 0;
				try {
					Thread.sleep(SLEEP_TIME);
				} catch (InterruptedException e) {}
			}
			
			// The last slice may be shorter; with 120 devices and pos 100 this gives count 20 and
			// endIdx 119.
			int count = Math.min(MAX_DEVICES, (devices.length - pos));
			int endIdx = pos + count - 1;
			Integer [] ids = new Integer[count];
			
			for (int i=pos, x=0; i<=endIdx; i++) {
				ids[x++] = devices[i].getId();
			}
			
			DeviceDTO [] refreshedDevices = null;
			
			filter.setIds(ids);
			
			try {
				factory.beginTransaction();
				refreshedDevices = deviceDao.selectDevice(filter);
				factory.commitTransaction();
			} catch (Throwable e) {
				logger.error("could not refresh devices", e);
                factory.rollbackTransaction();
                continue;
			}
			
			for (DeviceDTO device: refreshedDevices) {
				
				DeviceInfo2 info = new DeviceInfo2(device);
				
				if (info.isIOSMDMAvailable()) {
    				// send push notifications to iphones to keep them updated
    				boolean sent;
    				try {
    					// Only a true result counts as triggered; false is counted as already
    					// triggered earlier and the device is not updated.
    					sent = connManager.sendMDMPushNotification(device, info.getApplePushServerToken(), info.getIOSMDMMagicValue(), false);
    					if (sent) {
    						triggered++;
    						totalTriggered++;
    						
    						// persist device to mark it as up2date
        					try {
                				// Each device update runs in its own transaction, so one failing
                				// update is rolled back without undoing the others.
                				factory.beginTransaction();
								factory.getDeviceDAO().updateDevice(device, "[system]");
	            				factory.commitTransaction();
        					} catch (Exception e) {
        	           			factory.rollbackTransaction();
        	        			logger.error("could not update device \"" + device + "\"", e);
        					}
    					} else {
    						totalNotTriggered++;
    					}
    				} catch (ApplePushNotificationServiceException e) {
    					logger.error("could not send mdm push notification for device \"" + info + "\"", e);
    				}
    			}
			}
		}
		
		logger.info("triggered " + totalTriggered + " iOS devices with last sync date too old (" + totalNotTriggered + " devices were already triggered earlier)");
	}

	
	/**
	 * Returns the iOS devices with MDM configured whose last sync is older than now minus the
	 * update interval plus the threshold percentage plus the checker interval, all in minutes.
	 */
	private DeviceDTO[] loadDevices() throws PersistenceException {

		DeviceDTO[] devices = null;
		
		// find all ios devices with MDM configured
		// and with last sync date < threshold
		
		Long lastSyncMaxAge = System.currentTimeMillis();
		
		// subtract update interval --> point in time where the device should
		// have sent its update
		
		lastSyncMaxAge -= (60000L * BoUtil.getInstance().getCoreIOSMDMDeviceUpdateInterval());

		// now add a percentage of the update interval --> threshold for expected update
		
		lastSyncMaxAge += (60000L * BoUtil.getInstance().getCoreIOSMDMDeviceUpdateInterval() * 
				BoUtil.getInstance().getCoreIOSDeviceInfoUpdateThreshold()) / 100L;
		
		// add the time of interval of the update checker
		
		// note: added not subtracted
		
		lastSyncMaxAge += (60000L * BoUtil.getInstance().getCoreIOSMDMDeviceUpdateTimerInterval());
		
		Date date = new Date(lastSyncMaxAge);
		
		DeviceDAO deviceDao = factory.getDeviceDAO();

		DeviceSortFilter filter = new DeviceSortFilter();
		filter.setFindDevicesOfAllCustomers();
		filter.setPlatform("iphone");
		filter.setPropertyKeys(new String[] {"iOS MDM configured"});
		filter.setPropertyValues(new String[] {"1"}, "Equal");
		filter.setLastSyncDateOlder(date);
		
		logger.debug("getting all ios devices with last sync date older than " + date);
		
		try {
			factory.beginTransaction();
			devices = deviceDao.selectDevice(filter);
			factory.commitTransaction();
		} catch (Throwable e) {
 			factory.rollbackTransaction();
			throw new PersistenceException("Could not get list of devices", e);
		}
		
		return devices;
	}
	


}
