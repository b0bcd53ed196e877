/*
 * Settles the self-provisioning state of devices, across all customers, whose "Selfprovisioning
 * State" property is "In Progress". The devices are read in one transaction, then each device is
 * handled in its own transaction. Its "Selfprovisioning Transition Id" property names a
 * transition, and that transition's status decides between "Finished", "Failed" or no change. A
 * decided state is written into the device's state property and the device is saved as "[system]".
 * A device left undecided keeps "In Progress", so the same filter selects it again on the next
 * call.
 */
package com.tornebex.smartman.maintenance;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.DeviceSortFilter;
import com.tornebex.smartman.data.bo.TransitionSortFilter;
import com.tornebex.smartman.data.dao.DeviceDAO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.DevicePropertyDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.TransitionDAO;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.scheduler.TransitionState;

import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SSPTransitionStateObserver {

	private static final Log logger = LogFactory.getLog(SSPTransitionStateObserver.class);

	private SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();

	public void doWork() {
		DeviceDAO deviceDao = factory.getDeviceDAO();
		DeviceDTO[] devices = null;
		DeviceSortFilter deviceFilter = new DeviceSortFilter();
		deviceFilter.setPropertyKeys(new String[] { "Selfprovisioning State" });
		deviceFilter.setPropertyValues(new String[] { "In Progress" });
		deviceFilter.setFindDevicesOfAllCustomers();

		try {
			factory.beginTransaction();
			devices = deviceDao.selectDevice(deviceFilter);
			factory.commitTransaction();
		} catch (Throwable t) {
			factory.rollbackTransaction();
			logger.error("could not get list of ssp in progress devices", t);
			return;
		}
		
		TransitionDAO transitionDao = factory.getTransitionDAO();
		// One filter is shared by all devices; the customer, device and id set below are
		// overwritten for each device before use.
		TransitionSortFilter transitionFilter = new TransitionSortFilter();
		for (DeviceDTO device : devices) {
			Integer transitionId = null;
			String newSspState = null;
			Set<DevicePropertyDTO> properties = device.getDeviceProperties();
			for (DevicePropertyDTO property : properties) {
				if (!"Selfprovisioning Transition Id".equals(property.getPropertyKey())) {
					continue;
				}
				try {
					transitionId = Integer.parseInt(property.getValue());
				} catch (NumberFormatException e) {
					// A non-numeric id marks the device as failed and leaves transitionId null,
					// which takes the not-found branch below.
					newSspState = "Failed";
				}
				// Only the first property with the transition-id key is used.
				break;
			}
			try {
				factory.beginTransaction();
				if (transitionId == null) {
					newSspState = "Failed";
					logger.error("could not find ssp transition id for device id \"" + device.getId() + "\"");
				} else {
					transitionFilter.setCustomer(device.getCustomerId());
					transitionFilter.setDeviceId(device.getId());
					transitionFilter.setIds(new Integer[] { transitionId });
					TransitionDTO[] transitions = transitionDao.selectTransition(transitionFilter);
					if (transitions == null || transitions.length == 0) {
						logger.warn("could not find ssp taskbundle transition for deviceid \"" + device.getId() + "\", setting ssp state to failed");
						newSspState = "Failed";
					} else {
						// Package names starting with "winphoneenroll: " are judged by the
						// enrollment status set, all others by the taskbundle set; only
						// transitions[0] is examined.
						if (!transitions[0].getPackageName().startsWith("winphoneenroll: ")) {
							if (!isTaskbundleStatusInProgress(transitions[0].getStatus())) {
								// Once the status is out of the in-progress set, only
								// STATE_RESULT_SUCCESSFUL counts as success, and every other
								// status fails the device.
								if (transitions[0].getStatus() == TransitionState.STATE_RESULT_SUCCESSFUL) {
									logger.info("ssp taskbundle provisioning for device \"" + device + "\" successful");
									newSspState = "Finished";
								} else {
									logger.info("setting ssp provisioning for device \"" + device + "\" to failed because taskbundle transition state is "
											+ transitions[0].getStatus());
									newSspState = "Failed";
								}
							}
						} else {
							if (!isWPEnrollmentInProgress(transitions[0].getStatus())) {
								if (transitions[0].getStatus() == TransitionState.STATE_CLIENT_INSTALLED) {
									logger.info("ssp wp enrollment for device \"" + device + "\" successful");
									newSspState = "Finished";
								} else {
									logger.info("setting ssp wp enrollment for device \"" + device + "\" to failed because enrollment transition state is "
											+ transitions[0].getStatus());
									newSspState = "Failed";
								}
							}
						}
					}
				}
				if (newSspState != null) {
					logger.info("change ssp state for device id \"" + device.getId() + "\" to " + newSspState);
					// If the device has no state property, nothing is changed here, but the device
					// is still saved.
					for (DevicePropertyDTO property : properties) {
						if ("Selfprovisioning State".equals(property.getPropertyKey())) {
							property.setValue(newSspState);
							break;
						}
					}
					device.setDeviceProperties(properties);
					deviceDao.updateDevice(device, "[system]");
				}
				factory.commitTransaction();
			} catch (Throwable t) {
				logger.error("could not handle ssp state for deviceid  \"" + device.getId() + "\"", t);
				// A failure rolls back only this device's transaction, and the loop goes on with
				// the next device.
				factory.rollbackTransaction();
			}
		}
	}

	/**
	 * A status in this fixed set means the enrollment is still running, so no state is decided
	 * yet.
	 */
	private boolean isWPEnrollmentInProgress(short status) {
		boolean inProgress = false;
		inProgress |= status == 0;
		inProgress |= status == 2;
		inProgress |= status == 3;
		inProgress |= status == 8;
		inProgress |= status == 4;
		inProgress |= status == 6;
		inProgress |= status == 100;
		inProgress |= status == 7;
		return inProgress;
	}

	/**
	 * Same rule for taskbundle transitions, using their own fixed set of statuses.
	 */
	private boolean isTaskbundleStatusInProgress(short status) {
		boolean inProgress = false;
		inProgress |= status == 10;
		inProgress |= status == 0;
		inProgress |= status == 2;
		inProgress |= status == 3;
		inProgress |= status == 8;
		return inProgress;
	}
}
