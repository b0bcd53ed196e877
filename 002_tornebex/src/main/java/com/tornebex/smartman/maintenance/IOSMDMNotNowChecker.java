/*
 * Re-sends an MDM push notification to iOS devices whose NotNow state has lasted too long, then
 * clears that state. It selects devices of all customers whose "iOS MDM NotNow timestamp" property
 * is at or below the time four hours ago. For each device that has iOS MDM available, it sends the
 * push, removes the timestamp and retries properties, and saves the device. Selection runs in its
 * own transaction, and if it fails nothing is sent.
 */
package com.tornebex.smartman.maintenance;

import com.tornebex.smartman.communication.applepns.APNSConnectionManager;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.DeviceSortFilter;
import com.tornebex.smartman.data.bo.exception.ApplePushNotificationServiceException;
import com.tornebex.smartman.data.dao.DeviceDAO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.tools.DeviceUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IOSMDMNotNowChecker {

    private final static Log logger = LogFactory.getLog(IOSMDMNotNowChecker.class.getPackage().getName());
    /**
     * 4 * 1000 * 60 * 60 = 14,400,000 ms, which still fits in an int.
     */
    private final static int NOTNOW_MAX_AGE = 4 * 1000 * 60 * 60; // 4h
    private SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();

	public void doWork() {
		
		// get timestamp from 4h ago
		long timestampExpiry = System.currentTimeMillis() - NOTNOW_MAX_AGE;

		DeviceDAO deviceDao = factory.getDeviceDAO();
		DeviceSortFilter filter = new DeviceSortFilter();
		filter.setFindDevicesOfAllCustomers();
		// find all ios devices with timestamp property
		filter.setPropertyKeys(new String [] {"iOS MDM NotNow timestamp"});
		// and with lower/equal timestamp older than 4h
		filter.setPropertyValues(new String [] {String.valueOf(timestampExpiry)}, "LowerEqual");

		DeviceDTO [] deviceDtos = null;

		try {
			factory.beginTransaction();
			deviceDtos = deviceDao.selectDevice(filter);
			factory.commitTransaction();
		} catch (Throwable e) {
			factory.rollbackTransaction();
			logger.error("Could not get list of devices with iOS MDM NotNow timestamp filter", e);			
		}

		// The array stays null only when the selection threw, because the catch block rolls back
		// and logs without returning.
		if (deviceDtos != null) {

			APNSConnectionManager connManager = APNSConnectionManager.getInstance();
			DeviceUtils devUtils = new DeviceUtils();
			
			for (DeviceDTO device: deviceDtos) {

				DeviceInfo2 info = new DeviceInfo2(device);

				// send another push notification and clear the NotNow properties
				if (info.isIOSMDMAvailable()) {
					try {
						logger.info("sending push notification to device=\"" + device + "\", because NotNow timestamp has expired");
						// The boolean result is ignored, so the properties are removed even when
						// the call returns false; only an exception leaves them in place, and the
						// device is then picked up again on the next run.
						connManager.sendMDMPushNotification(device, info.getApplePushServerToken(), info.getIOSMDMMagicValue(), false);
						
						devUtils.removeProperty(device, "iOS MDM NotNow timestamp");
						devUtils.removeProperty(device, "iOS MDM NotNow retries");
						// This save goes through DeviceUtils and not through the factory
						// transaction used for the selection above.
						devUtils.updateDevice(device, "[system]");
					} catch (ApplePushNotificationServiceException e) {
						logger.error("could not send mdm push notification for device \"" + info + "\"");
					} catch (UpdateException e) {
						logger.error("could not save device after removing iOS MDM NotNow properties", e);
					}
				}
			}
		}
	}
}
