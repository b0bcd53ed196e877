package com.tornebex.smartman.maintenance;

import com.tornebex.smartman.communication.license.HttpLicenseActivator;
import com.tornebex.smartman.communication.license.LicenseInfoResponse;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.Customer;
import com.tornebex.smartman.data.bo.CustomerBO;
import com.tornebex.smartman.tools.DeviceUtils;
import com.tornebex.smartman.tools.LicensedModule;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Checks the advanced licenses during maintenance:
 * <ol>
 * <li>The advanced license key of the MTA customer is verified with the license server, reporting
 * the advanced licenses in use. The number of licenses and the validity are taken from the answer;
 * a refused key takes all advanced licenses away. Without an active key the MTA customer has no
 * advanced licenses.</li>
 * <li>Every customer whose advanced license validity has passed loses its advanced licenses.</li>
 * </ol>
 * If the license server cannot be reached, the stored values stay until the next run; their
 * validity is checked all the same.
 */
public class AdvancedLicenseChecker {
	private static final Log logger = LogFactory.getLog(AdvancedLicenseChecker.class);

	public void doWork() {
		logger.info("AdvancedLicenseChecker started");

		CustomerBO customerBo = new CustomerBO();

		try {
			// This runs before the customer list is read, so a validity date renewed by the server
			// is already stored when the loop checks it.
			verifyMtaLicense(customerBo);
		} catch (Exception e) {
			logger.error("could not verify advanced license of MTA customer", e);
		}

		Customer[] customers = null;
		try {
			customers = customerBo.getList(null);
		} catch (Exception e) {
			logger.error("could not get list of customers", e);
			return;
		}

		Date now = new Date();
		for (Customer customer : customers) {
			Date validUntil = customer.getAdvancedLicenseValidUntil();
			// Only customers with a passed date and licenses left are written. A null date never
			// expires, and customers already at 0 cause no writes.
			if (validUntil != null && validUntil.before(now) && customer.getNumberOfAdvancedLicenses().intValue() > 0) {
				logger.warn("advanced license of customer \"" + customer + "\" expired at " + validUntil + ", removing " 
						+ customer.getNumberOfAdvancedLicenses() + " advanced licenses");
				customer.setNumberOfAdvancedLicenses(0);
				try {
					customerBo.setDetailed(customer, "[system]");
				} catch (Exception e) {
					logger.error("could not remove expired advanced licenses of customer \"" + customer + "\"", e);
				}
			}
		}

		logger.info("AdvancedLicenseChecker finished");
	}

	/**
	 * Sends the active key and the number of used advanced licenses to the license server and stores
	 * the server's answer.
	 */
	private void verifyMtaLicense(CustomerBO customerBo) throws Exception {
		Customer mta = customerBo.getDetailed(Customer.MTA_CUSTOMER_ID);
		String licenseKey = mta.getAdvancedLicenseActiveLicenseKey();

		// A null key and an empty key both count as no key. The count is set to 0 and saved only
		// when it was above 0, so repeated runs write nothing.
		if (licenseKey == null || licenseKey.isEmpty()) {
			if (mta.getNumberOfAdvancedLicenses().intValue() > 0) {
				logger.warn("no active advanced license key, removing " + mta.getNumberOfAdvancedLicenses() + " advanced licenses");
				mta.setNumberOfAdvancedLicenses(0);
				customerBo.setDetailed(mta, "[system]");
			}
			return;
		}

		DeviceUtils devUtils = new DeviceUtils(BoUtil.getInstance().getCoreDaoFactory());
		// The number of advanced licenses in use across all customers is what gets reported to the
		// license server.
		Long usedLicenses = devUtils.countUsedLicenses(null).get(LicensedModule.DalvavioMobileControlAdvanced);

		logger.info("verifying advanced license, " + usedLicenses + " advanced licenses in use");
		HttpLicenseActivator hla = new HttpLicenseActivator();
		hla.setCustomerId(Customer.MTA_CUSTOMER_ID);
		hla.setCustomerName(mta.getName());
		hla.setServerUrl(BoUtil.getInstance().getCoreSSLSyncURL(mta.getServerFqdn()));
		hla.setModule(HttpLicenseActivator.PROPERTY_MODULE_ADVANCED);
		hla.setLicenseKey(licenseKey);
		hla.setUsedLicenses(usedLicenses);

		// false means the server was not reached; the stored number and date stay as they are, and
		// the expiry loop still applies to that date.
		if (!hla.sendLicense()) {
			logger.warn("could not reach license server to verify the advanced license, keeping " + mta.getNumberOfAdvancedLicenses() 
					+ " advanced licenses valid until " + mta.getAdvancedLicenseValidUntil());
			return;
		}

		LicenseInfoResponse licenseInfo = hla.getResponseXml();
		// Status 0 is the only accepted answer. Any other status sets the count to 0 and leaves
		// the stored validity date unchanged.
		if (licenseInfo.getStatus().intValue() == 0) {
			// license is valid
			mta.setNumberOfAdvancedLicenses(licenseInfo.getLicenses());
			mta.setAdvancedLicenseValidUntil(licenseInfo.getValidUntil());
			logger.info("advanced license verified, " + mta.getNumberOfAdvancedLicenses() + " advanced licenses valid until " 
					+ mta.getAdvancedLicenseValidUntil());
		} else {
			logger.warn("advanced license refused: status " + licenseInfo.getStatus() + " errorReason: " + licenseInfo.getErrorReason() 
					+ ", removing " + mta.getNumberOfAdvancedLicenses() + " advanced licenses");
			mta.setNumberOfAdvancedLicenses(0);
		}
		// Saved in both branches, so the server's answer is always stored.
		customerBo.setDetailed(mta, "[system]");
	}
}
