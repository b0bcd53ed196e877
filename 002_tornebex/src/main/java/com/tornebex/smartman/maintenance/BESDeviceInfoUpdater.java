/*
 * doWork goes through all customers and calls updateDevicesOfCustomer for each one with a bes.url
 * property; errors are logged per customer so the rest still run. That method reads the customer's
 * devices in a short transaction, filtered by customer, the blackberry platform and the "BES User
 * ID" property key. It then builds one BES API handler from the customer's bes.* properties, with
 * the password decrypted and the timeouts from getTimeout. Each device that allows BES
 * communication is looked up by its BES user id, and BESDeviceDetailGrabber copies the found
 * details onto it.
 */
package com.tornebex.smartman.maintenance;

import com.tornebex.smartman.communication.blackberry.BESAPIDevice;
import com.tornebex.smartman.communication.blackberry.BESAPIHandler;
import com.tornebex.smartman.data.bo.BESDeviceDetailGrabber;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.Customer;
import com.tornebex.smartman.data.bo.CustomerBO;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.DeviceSortFilter;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Takes over the device details (properties, installed apps, compliance state) from the BES of
 * every customer with a configured BES to the customer's BlackBerry devices that have a BES user
 * id.
 */
public class BESDeviceInfoUpdater {

	private final static Log logger = LogFactory.getLog(BESDeviceInfoUpdater.class.getPackage().getName());
	/**
	 * One DAO factory serves the whole run and is used for the transaction in
	 * updateDevicesOfCustomer.
	 */
	private SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();

	public void doWork() {
		logger.debug("doWork()");

		Customer[] customers = null;
		try {
			customers = new CustomerBO().getList(null);
		} catch (Exception e) {
			logger.error("could not get list of customers", e);
			return;
		}

		for (Customer customer : customers) {
			String besUrl = customer.getPropertyValue("bes.url");
			if (besUrl == null || besUrl.length() == 0) {
				continue;
			}
			try {
				updateDevicesOfCustomer(customer, besUrl);
			} catch (Exception e) {
				logger.error("could not update BES device details for customer \"" + customer + "\"", e);
			}
		}
	}

	private void updateDevicesOfCustomer(Customer customer, String besUrl) throws Exception {
		DeviceSortFilter filter = new DeviceSortFilter();
		filter.setCustomer(customer.getId());
		filter.setPlatform("blackberry");
		filter.setPropertyKeys(new String[] { "BES User ID" });

		DeviceDTO[] devices = null;
		try {
			factory.beginTransaction();
			devices = factory.getDeviceDAO().selectDevice(filter);
			// The commit comes right after the read, so no transaction stays open during the BES
			// calls below.
			factory.commitTransaction();
		} catch (Exception e) {
			// The rollback comes before the rethrow, so the error reaches the per-customer catch
			// in doWork with the transaction closed.
			factory.rollbackTransaction();
			throw e;
		}
		// Without devices no BES handler is built and the password is not decrypted.
		if (devices.length == 0) {
			return;
		}

		String besUsername = customer.getPropertyValue("bes.username");
		String besPassword = BoUtil.getInstance().decryptValue(customer.getPropertyValue("bes.password"));
		BESAPIHandler apiHandler = new BESAPIHandler(besUrl, besUsername, besPassword, 
				getTimeout(customer, "bes.connectTimeout"), getTimeout(customer, "bes.receiveTimeout"));

		int updated = 0;
		BESDeviceDetailGrabber detailGrabber = new BESDeviceDetailGrabber();
		for (DeviceDTO device : devices) {
			DeviceInfo2 info = new DeviceInfo2(device);
			// Devices that do not allow BES communication are skipped and not counted in updated.
			if (!info.isBESCommunicationAvailable()) {
				continue;
			}
			try {
				BESAPIDevice dev = new BESAPIDevice(apiHandler, info.getBESUserId());
				// A null device means BES does not know this user id; the case is logged and not
				// counted.
				if (dev.getDevice() != null) {
					detailGrabber.transferDetails(dev.getDevice(), device);
					updated++;
				} else {
					logger.info("device \"" + device + "\" not found in BES");
				}
			} catch (Exception e) {
				// a failed device does not stop the others
				logger.error("could not update details of device \"" + device + "\" from BES", e);
			}
		}
		// updated counts only transferred devices, so "3 of 5" means two were skipped, missing in
		// BES or failed.
		logger.info("updated " + updated + " of " + devices.length + " BES devices of customer \"" + customer + "\"");
	}

	/**
	 * A missing or non-numeric timeout gives null, which BESAPIHandler takes as "use default".
	 */
	private Integer getTimeout(Customer customer, String key) {
		String tmp = customer.getPropertyValue(key);
		// A "5000" property gives 5000, while "5 s" throws NumberFormatException and ends in null
		// with a warning.
		if (tmp == null) {
			return null;
		}
		try {
			return Integer.parseInt(tmp);
		} catch (NumberFormatException e) {
			logger.warn("could not get number from customer properties for parameter \"" + key + "\", using default", e);
			return null;
		}
	}
}
