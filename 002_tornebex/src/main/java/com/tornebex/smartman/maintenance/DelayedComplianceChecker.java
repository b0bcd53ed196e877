package com.tornebex.smartman.maintenance;

import com.tornebex.smartman.compliance.ComplianceChecker;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.DeviceSortFilter;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.tools.DeviceUtils;
import com.tornebex.smartman.tools.TransitionUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Runs the compliance checks that were held back during an enrollment.
 * </p>
 * <p>
 * An enrollment marks its device with "SkipComplianceCheck", and the flag is removed with a
 * compliance check when the enrollment transition or task bundle completes. If the enrollment
 * never completes (failed, deleted or timed out), the device would not be checked anymore. Devices
 * that still carry the flag ENROLLMENT_TIMEOUT ms after their enrollment and have no active
 * transition or task bundle left get the flag removed and their compliance checked.
 * </p>
 */
public class DelayedComplianceChecker {

	private final static Log logger = LogFactory.getLog(DelayedComplianceChecker.class.getPackage().getName());

	/**
	 * 3600000 ms = 1 hour.
	 */
	private static final long ENROLLMENT_TIMEOUT = 60L * 60L * 1000L;

	private SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();

	public void doWork() {
		logger.debug("doWork()");

		DeviceSortFilter filter = new DeviceSortFilter();
		filter.setFindDevicesOfAllCustomers();
		filter.setPropertyKeys(new String[] { "SkipComplianceCheck" });
		filter.setPropertyValues(new String[] { "1" });

		DeviceDTO[] devices = null;
		try {
			// The select commits before the per-device work, so each device's update runs outside
			// it.
			factory.beginTransaction();
			devices = factory.getDeviceDAO().selectDevice(filter);
			factory.commitTransaction();
		} catch (Exception e) {
			factory.rollbackTransaction();
			logger.error("could not load devices with held back compliance check", e);
			return;
		}

		int checked = 0;
		for (DeviceDTO device : devices) {
			DeviceInfo2 info = new DeviceInfo2(device);
			// For example, an enrollment 30 minutes ago gives 1,800,000 ms, which is less than
			// 3,600,000, so the device waits for a later run.
			if (System.currentTimeMillis() - info.getEnrollmentTimestamp() < ENROLLMENT_TIMEOUT) {
				continue;
			}
			// A device with an active transition or task bundle is left to it, whatever its age.
			if (TransitionUtils.getInstance().isActiveTransitionExisting(device) || TransitionUtils.getInstance().isActiveTaskBundleExisting(device)) {
				continue;
			}

			logger.info("enrollment of device \"" + device + "\" did not complete, checking held back compliance");
			try {
				DeviceUtils devUtils = new DeviceUtils(factory);
				// The flag removal is saved before the check runs; a check that throws afterwards
				// leaves the device without the flag, and later runs do not select it again.
				devUtils.removeProperty(device, "SkipComplianceCheck");
				devUtils.updateDevice(device, "[system]");
				ComplianceChecker checker = new ComplianceChecker();
				checker.checkSingleDevice(device, true);
				checked++;
			} catch (Exception e) {
				logger.error("could not check compliance of device \"" + device + "\"", e);
			}
		}

		logger.info("checked compliance of " + checked + " devices with incomplete enrollment");
	}
}
