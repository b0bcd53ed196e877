/*
 * Builds the smsec configuration XML that is sent for one device. createSmsecConfigurationAsXml
 * opens a transaction on the core DAO factory. It then uses the customer's advancedLicense.number
 * property to decide whether smsec is managed, and if it is, reads each setting through
 * getPropertyValueOrDefault, which falls back to a fixed default when the customer has no value.
 * The settings go into an SmsecConfigList, and its toXml produces the result. The transaction is
 * committed on success and rolled back on any exception.
 */
package com.tornebex.smartman.data.bo.smsecconfigxml;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.tools.CustomerUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SmsecConfigXml {

	private static final Log logger = LogFactory.getLog(SmsecConfigXml.class.getPackage().getName());

	/**
	 * Returns null for devices that DeviceInfo2 does not report as Android, and the transaction is
	 * still begun and committed for them.
	 */
	public String createSmsecConfigurationAsXml(DeviceDTO device) throws Exception {
		String returnValue = null;
		SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();
		DeviceInfo2 info = new DeviceInfo2(device);
		CustomerUtils custUtils = new CustomerUtils(factory);

		try {
			// Every property read below goes through getPropertyInTransaction, so all reads happen
			// after this call and before commitTransaction.
			factory.beginTransaction();

			SmsecConfigList smsecConfigs = new SmsecConfigList();
			if (info.isAndroidDevice()) {
				// check, if smsec is managed (had valid license)
				boolean managed = false;
				// A missing property counts as "0", so a customer without this property is
				// unmanaged.
				String advancedLicenses = getPropertyValueOrDefault(custUtils, device.getCustomerId(), "advancedLicense.number", "0");
				try {
					// For example, "5" gives managed, while "0" or "-1" give unmanaged. A value
					// such as "abc" or " 3" throws NumberFormatException, which is logged below
					// and treated as unmanaged instead of aborting the whole configuration.
					int tmp = Integer.parseInt(advancedLicenses);
					managed = tmp > 0;
				} catch (NumberFormatException e) {
					logger.error("could not parse int " + advancedLicenses, e);
					managed = false;
				}

				// if not, return configuration with managed=0
				if (!managed) {
					// An unmanaged configuration carries only the managed attribute: configs stays
					// the empty list from the constructor and configs40 stays null.
					smsecConfigs.setManaged("0");
				} else {
					smsecConfigs.setManaged("1");

					// get smsec configuration properties of the customer
					Integer customerId = device.getCustomerId();
					// These settings are written as config elements. The first nine come from
					// customer properties, each with its own default. The three block settings at
					// the end are fixed at "1" and read no property.
					List<SmsecConfig> configs = new ArrayList<SmsecConfig>();
					configs.add(new SmsecConfig("smsec.android.scanSystemApplications",
							getPropertyValueOrDefault(custUtils, customerId, "smsec.android.scanSystemApplications", "0")));
					configs.add(new SmsecConfig("smsec.android.scanSDCard", getPropertyValueOrDefault(custUtils, customerId,
							"smsec.android.scanSDCard", "0")));
					configs.add(new SmsecConfig("smsec.android.detectPUAs", getPropertyValueOrDefault(custUtils, customerId,
							"smsec.android.detectPUAs", "1")));

					configs.add(new SmsecConfig("smsec.android.scanOnInstall", getPropertyValueOrDefault(custUtils, customerId,
							"smsec.android.scanOnInstall", "1")));

					configs.add(new SmsecConfig("smsec.android.scanNotifications", getPropertyValueOrDefault(custUtils, customerId,
							"smsec.android.scanNotifications", "1")));

					configs.add(new SmsecConfig("smsec.android.onlineScanMode", getPropertyValueOrDefault(custUtils, customerId,
									"smsec.android.onlineScanMode", "1")));

					configs.add(new SmsecConfig("smsec.android.scanInterval", getPropertyValueOrDefault(custUtils, customerId,
							"smsec.android.scanInterval", "86400000")));

					configs.add(new SmsecConfig("smsec.android.allowUserToIgnoreApps", getPropertyValueOrDefault(custUtils, customerId,
							"smsec.android.allowUserToIgnoreApps", "0")));

					configs.add(new SmsecConfig("smsec.android.storageObserver", getPropertyValueOrDefault(custUtils, customerId,
							"smsec.android.storageObserver", "0")));
					configs.add(new SmsecConfig("smsec.android.blockThreats", "1"));
					configs.add(new SmsecConfig("smsec.android.blockPUAs", "1"));
					configs.add(new SmsecConfig("smsec.android.blockSuspiciousApps", "1"));
					// Web filter and app reputation settings go into a separate list so they are
					// written as config40 elements rather than config elements. The list holds 17
					// web filter entries followed by 3 app reputation entries, each read with its
					// own default.
					List<SmsecConfig40> configs40 = new ArrayList<SmsecConfig40>();


					configs40.add(new SmsecConfig40("smsec.android.webfilteringMode", getPropertyValueOrDefault(custUtils, customerId,
								"smsec.android.webfilteringMode", "0")));
					configs40.add(new SmsecConfig40("smsec.android.webfilter.alcoholAndTobacco", getPropertyValueOrDefault(custUtils, customerId,
								"smsec.android.webfilter.alcoholAndTobacco", "0")));
					configs40.add(new SmsecConfig40("smsec.android.webfilter.anonymizerProxies", getPropertyValueOrDefault(custUtils, customerId,
								"smsec.android.webfilter.anonymizerProxies", "0")));
					configs40.add(new SmsecConfig40("smsec.android.webfilter.tastelessAndOffensive", getPropertyValueOrDefault(custUtils, customerId,
								"smsec.android.webfilter.tastelessAndOffensive", "0")));
					configs40.add(new SmsecConfig40("smsec.android.webfilter.violence", getPropertyValueOrDefault(custUtils, customerId,
								"smsec.android.webfilter.violence", "0")));
					configs40.add(new SmsecConfig40("smsec.android.webfilter.gambling", getPropertyValueOrDefault(custUtils, customerId,
								"smsec.android.webfilter.gambling", "0")));
					configs40.add(new SmsecConfig40("smsec.android.webfilter.hacking", getPropertyValueOrDefault(custUtils, customerId,
								"smsec.android.webfilter.hacking", "0")));

					configs40.add(new SmsecConfig40("smsec.android.webfilter.illegalDrugs", getPropertyValueOrDefault(custUtils, customerId,
								"smsec.android.webfilter.illegalDrugs", "0")));
					configs40.add(new SmsecConfig40("smsec.android.webfilter.intoleranceAndHate", getPropertyValueOrDefault(custUtils, customerId,
								"smsec.android.webfilter.intoleranceAndHate", "0")));
					configs40.add(new SmsecConfig40("smsec.android.webfilter.criminalActivity", getPropertyValueOrDefault(custUtils, customerId,
								"smsec.android.webfilter.criminalActivity", "0")));
					configs40.add(new SmsecConfig40("smsec.android.webfilter.phishingAndFraud", getPropertyValueOrDefault(custUtils, customerId,
								"smsec.android.webfilter.phishingAndFraud", "0")));
					configs40.add(new SmsecConfig40("smsec.android.webfilter.adultSexuallyExplicit", getPropertyValueOrDefault(custUtils, customerId,
								"smsec.android.webfilter.adultSexuallyExplicit", "0")));
					configs40.add(new SmsecConfig40("smsec.android.webfilter.spamUrls", getPropertyValueOrDefault(custUtils, customerId,
								"smsec.android.webfilter.spamUrls", "0")));
					configs40.add(new SmsecConfig40("smsec.android.webfilter.spyware", getPropertyValueOrDefault(custUtils, customerId,
								"smsec.android.webfilter.spyware", "0")));

					configs40.add(new SmsecConfig40("smsec.android.webfilter.weapons", getPropertyValueOrDefault(custUtils, customerId,
								"smsec.android.webfilter.weapons", "0")));

					configs40.add(new SmsecConfig40("smsec.android.webfilter.whitelist", getPropertyValueOrDefault(custUtils, customerId,
								"smsec.android.webfilter.whitelist", "")));

					configs40.add(new SmsecConfig40("smsec.android.webfilter.blacklist", getPropertyValueOrDefault(custUtils, customerId,
							"smsec.android.webfilter.blacklist", "")));

					configs40.add(new SmsecConfig40("smsec.android.appReputationMode", getPropertyValueOrDefault(custUtils, customerId,
							"smsec.android.appReputationMode", "0")));
					configs40.add(new SmsecConfig40("smsec.android.appReputation.adminWhitelist", getPropertyValueOrDefault(custUtils, customerId,
							"smsec.android.appReputation.adminWhitelist", "")));
					configs40.add(new SmsecConfig40("smsec.android.appReputation.systemWhitelist", getPropertyValueOrDefault(custUtils, customerId,
							"smsec.android.appReputation.systemWhitelist", "")));


					// Both lists are attached only in the managed branch, so their entries appear
					// in the XML only when managed is "1".
					smsecConfigs.setConfigs(configs);
					smsecConfigs.setConfigs40(configs40);
				}
				// Because serialising happens inside the try, a toXml failure also rolls the
				// transaction back.
				returnValue = smsecConfigs.toXml();
			}
			factory.commitTransaction();
		} catch (Exception e) {
			// Any failure, including one from a property read or from toXml, rolls back and is
			// rethrown with the device in the message, so the caller gets either a full result or
			// an exception.
			factory.rollbackTransaction();
			throw new Exception("could not create smsec configuration for device \"" + device + "\"", e);
		}
		return returnValue;
	}

	/**
	 * Looks up one customer property within the caller's open transaction. Only null falls back to
	 * defaultValue, so a stored empty or malformed value is returned as it is.
	 */
	private String getPropertyValueOrDefault(CustomerUtils custUtils, Integer customerId, String propKey, String defaultValue) throws Exception {
		String value = custUtils.getPropertyInTransaction(customerId, propKey);
		if (value == null) {
			return defaultValue;
		} else {
			return value;
		}
	}

}
