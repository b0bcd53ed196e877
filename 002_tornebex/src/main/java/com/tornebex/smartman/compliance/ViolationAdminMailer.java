/*
 * For every customer, finds the non-compliant devices that have at least one violation flagged for
 * admin e-mail and mails that customer's recipients a plain-text report of them. doWork loads all
 * customers and fills one MailerSettings with the SMTP data. It then asks
 * getReportableDevicesOfCustomer for a name-sorted map of each eligible customer's devices to
 * their violations, reading the devices in pages. sendReport overwrites the subject and recipients
 * on the shared settings before each mail, and createReport builds the body from the map.
 */
package com.tornebex.smartman.compliance;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.ComplianceViolationSortFilter;
import com.tornebex.smartman.data.bo.Customer;
import com.tornebex.smartman.data.bo.CustomerBO;
import com.tornebex.smartman.data.bo.DeviceSortFilter;
import com.tornebex.smartman.data.bo.exception.ComplianceCheckException;
import com.tornebex.smartman.data.dao.ComplianceViolationDAO;
import com.tornebex.smartman.data.dao.ComplianceViolationDTO;
import com.tornebex.smartman.data.dao.DeviceDAO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.smartMailer.Mailer;
import com.tornebex.smartman.smartMailer.MailerException;
import com.tornebex.smartman.smartMailer.MailerSettings;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ViolationAdminMailer {

	/**
	 * Case-insensitive name order with id as tie-break, so devices named "Phone" and "phone"
	 * remain separate keys in the TreeMap instead of one replacing the other.
	 */
	class DeviceByNameComparator implements Comparator<DeviceDTO> {

		@Override
		public int compare(final DeviceDTO o1, final DeviceDTO o2) {
			int val = o1.getName().compareToIgnoreCase(o2.getName());
			if (val == 0) {
				val = o1.getId().compareTo(o2.getId());
			}
			return val;
		}
	}

	/**
	 * Sorts each device's violations by type, then by info, so a device's lines appear in a stable
	 * order in the report body.
	 */
	class ViolationByTypeAndInfoComparator implements Comparator<ComplianceViolationDTO> {

		@Override
		public int compare(final ComplianceViolationDTO o1, final ComplianceViolationDTO o2) {
			int result = o1.getType().compareTo(o2.getType());
			if (result == 0) {
				result = o1.getInfo().compareTo(o2.getInfo());
			}
			return result;
		}

	}

	private Log logger = LogFactory.getLog(ViolationAdminMailer.class);

	/**
	 * Fixed line separator for the mail body, independent of the platform running the job.
	 */
	private final static String LF = "\n";

	/**
	 * Number of devices fetched per page in getReportableDevicesOfCustomer.
	 */
	private final static int STEP_SIZE = 24;

	public void doWork() {
		// Taken once, so every customer's schedule is checked against the same moment, however
		// long the run takes.
		final Date startDate = new Date();

		final CustomerBO customerBo = new CustomerBO();
		Customer[] customers = null;
		try {
			customers = customerBo.getList(null);
		} catch (final Exception e) {
			logger.error("could not get list of customers", e);
			return;
		}

		final MailerSettings mailersettings = new MailerSettings();
		mailersettings.setOriginator(BoUtil.getInstance().getCoreEmailSmtpOriginator());
		mailersettings.setSmtpHost(BoUtil.getInstance().getCoreEmailSmtpHost());
		mailersettings.setUsername(BoUtil.getInstance().getCoreEmailSmtpUsername());
		mailersettings.setPassword(BoUtil.getInstance().getCoreEmailSmtpPassword());
		// Empty placeholders; sendReport sets the real subject and recipients for each customer.
		mailersettings.setRecipients(new String[0]);
		mailersettings.setSubject("");

		logger.info("Mailer created with the following settings: " + mailersettings.toString());

		for (final Customer customer : customers) {

			String[] recipients;
			recipients = customer.getComplianceViolationAdminMailRecipients();
			// Customers with a null or empty recipient list, or without admin mail configured for
			// startDate, are skipped without any device lookup.
			if ((recipients != null) && (recipients.length != 0) && customer.isComplianceAdminMailConfiguredForDate(startDate)) {
				Map<DeviceDTO, ComplianceViolationDTO[]> toReport;
				try {
					toReport = getReportableDevicesOfCustomer(customer);
					if (toReport.size() != 0) {
						sendReport(customer, mailersettings, recipients, toReport);
					}
				} catch (final ComplianceCheckException e) {
					logger.error("could not e-mail non-compliant devices to admin for customer=\"" + customer + "\"", e);
				}
			}
		}
	}

	private void sendReport(final Customer customer, final MailerSettings mailersettings, final String[] recipients, final Map<DeviceDTO, ComplianceViolationDTO[]> devices) {

		final String subjectFmt = BoUtil.getInstance().getCoreComplianceViolationReportSubject();
		// The format receives the device count and the customer name, both as strings; for a map
		// of 3 devices the first argument is "3".
		mailersettings.setSubject(String.format(subjectFmt, String.valueOf(devices.size()), customer.getName()));
		mailersettings.setRecipients(recipients);
		Mailer mailer;
		try {
			// A new Mailer per report, built from the settings just updated for this customer.
			mailer = new Mailer(mailersettings);
			mailer.sendMail(createReport(devices));
		} catch (final MailerException e) {
			logger.error("could not send compliance violation report e-mail", e);
		}
	}

	private String createReport(final Map<DeviceDTO, ComplianceViolationDTO[]> data) {
		final StringBuilder sb = new StringBuilder();
		// The map is a TreeMap, so devices come out in DeviceByNameComparator order.
		for (final DeviceDTO device : data.keySet()) {
			sb.append(device.getName());
			sb.append(" (");
			sb.append(device.getDescription());
			sb.append(")");
			sb.append(LF);
			final ComplianceViolationDTO[] violations = data.get(device);
			// Sorts in place, reordering the same array that is stored in the map.
			Arrays.sort(violations, new ViolationByTypeAndInfoComparator());
			for (final ComplianceViolationDTO violation : violations) {
				sb.append(" > ");
				sb.append(mapCriteriaKeyToDisplayName(violation.getType()));
				if (addViolationInfo(violation)) {
					sb.append(": ");
					sb.append(violation.getInfo());
				}
				sb.append(LF);
			}

			// Blank line separating one device block from the next.
			sb.append(LF);
		}

		return sb.toString();
	}

	private boolean addViolationInfo(final ComplianceViolationDTO violation) {
		// Null or empty info never gets a ": " suffix, whatever the type.
		if ((violation.getInfo() == null) || (violation.getInfo().length() == 0)) {
			return false;
		}
		else {
			final String type = violation.getType();
			// Only these nine types show their info text; every other type prints just its display
			// name even when info is set.
			if (type.equals("general_min_osversion") || type.equals("general_min_clientversion") || type.equals("general_blacklisted_apps") || type.equals("general_whitelisted_apps") || type.equals("general_mandatory_apps") || type.equals("ios_mandatory_profiles") || type.equals("general_smsec_malware_allowed") || type.equals("general_smsec_suspicious_allowed") || type.equals("general_smsec_unwanted_allowed")) {
				return true;
			}
			else {
				return false;
			}
		}
	}

	/**
	 * Keys not listed here still produce a line that contains the raw key, so new criteria types
	 * remain visible in the mail.
	 */
	private String mapCriteriaKeyToDisplayName(final String criteriaKey) {
		if (criteriaKey.equals("general_blacklisted_apps")) {
			return "Found blacklisted app";
		}
		else if (criteriaKey.equals("general_data_roaming_enabled")) {
			return "Data roaming active";
		}
		else if (criteriaKey.equals("general_managed")) {
			return "Not managed";
		}
		else if (criteriaKey.equals("general_mandatory_apps")) {
			return "Mandatory app not installed";
		}
		else if (criteriaKey.equals("general_max_client_sync_gap")) {
			return "Synchronization gap is too large";
		}
		else if (criteriaKey.equals("general_min_clientversion")) {
			return "Client version is too low";
		}
		else if (criteriaKey.equals("general_min_osversion")) {
			return "OS version is too low";
		}
		else if (criteriaKey.equals("general_passcode_present")) {
			return "No passcode present";
		}
		else if (criteriaKey.equals("general_voice_roaming_enabled")) {
			return "Voice roaming active";
		}
		else if (criteriaKey.equals("android_encryption_active")) {
			return "Encryption not active";
		}
		else if (criteriaKey.equals("android_nonmarket_allowed")) {
			return "Non-market apps are allowed";
		}
		else if (criteriaKey.equals("android_root_allowed")) {
			return "Root rights detected";
		}
		else if (criteriaKey.equals("ios_encryption_active")) {
			return "Encryption not active";
		}
		else if (criteriaKey.equals("ios_jailbreak_allowed")) {
			return "Jailbreak detected";
		}
		else if (criteriaKey.equals("ios_mandatory_profiles")) {
			return "Mandatory iOS profile not installed";
		}
		else if (criteriaKey.equals("ios_max_app_sync_gap")) {
			return "App synchronization gap is too large";
		}
		else if (criteriaKey.equals("general_whitelisted_apps")) {
			return "App not whitelisted";
		}
		else if (criteriaKey.equals("general_smsec_malware_allowed")) {
			return "Malware detected";
		}
		else if (criteriaKey.equals("general_smsec_max_scan_gap")) {
			return "Dalvavio Mobile Security scan gap is too large";
		}
		else if (criteriaKey.equals("general_smsec_suspicious_allowed")) {
			return "Suspicious app detected";
		}
		else if (criteriaKey.equals("general_smsec_unwanted_allowed")) {
			return "Potentially unwanted app detected";
		}
		else if (criteriaKey.equals("android_adb_allowed")) {
			return "Android debug bridge is enabled";
		}
		else if (criteriaKey.equals("ios_app_locate_active")) {
			return "Location feature not active";
		}
		else {
			return "unknown criteria type " + criteriaKey;
		}
	}

	private Map<DeviceDTO, ComplianceViolationDTO[]> getReportableDevicesOfCustomer(final Customer customer) throws ComplianceCheckException {
		logger.debug("ViolationAdminMailer started for customer=\"" + customer + "\"");
		// The comparator both sorts the report and defines key identity: devices equal by name and
		// id share one entry.
		final Map<DeviceDTO, ComplianceViolationDTO[]> toReport = new TreeMap<DeviceDTO, ComplianceViolationDTO[]>(new DeviceByNameComparator());

		final SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();

		final DeviceDAO deviceDao = factory.getDeviceDAO();
		final ComplianceViolationDAO violationDao = factory.getComplianceViolationDAO();
		final ComplianceViolationSortFilter violationFilter = new ComplianceViolationSortFilter();
		// Reused for every device; only the device id changes per lookup.
		violationFilter.setCustomer(customer.getId());

		int checkedDevices = 0;

		DeviceDTO[] devices = null;
		final DeviceSortFilter deviceFilter = new DeviceSortFilter();
		deviceFilter.setCustomer(customer.getId());
		deviceFilter.setCompliant(false);
		long deviceCount = 0;

		int from = 0;

		try {
			factory.beginTransaction();
			// The count runs in its own transaction; on failure it is rolled back and the
			// exception ends this customer's check.
			deviceCount = deviceDao.countDevice(deviceFilter);
			factory.commitTransaction();
		} catch (final Exception e) {
			factory.rollbackTransaction();
			throw new ComplianceCheckException("could not get device count for customer \"" + customer + "\"", e);
		}
		deviceFilter.setSortField(32);
		logger.debug("found " + deviceCount + " non compliant devices for customer \"" + customer.getName() + "\"");

		// from grows by one per processed device, and to is capped at the count; e.g. with 50
		// devices the pages are 0–24, 24–48 and 48–50.
		while (from < deviceCount) {
			deviceFilter.setFrom(from);
			deviceFilter.setTo((int) (from + STEP_SIZE < deviceCount ? from + STEP_SIZE : deviceCount));
			logger.debug("checking the next devices from " + from + " to " + deviceFilter.getTo());
			try {
				factory.beginTransaction();
				devices = deviceDao.selectDevice(deviceFilter);
				factory.commitTransaction();
			} catch (final Exception e) {
				factory.rollbackTransaction();
				throw new ComplianceCheckException("could not get list of devices for customer \"" + customer + "\"", e);
			}
			// spätestens wenn ein Step leer war, sind wir am Ende angelangt
			// und
			// brechen ab
			if (devices.length == 0) {
				logger.info("no more devices found in range " + deviceFilter.getFrom() + " to " + deviceFilter.getTo() + ", leaving check for customer \"" + customer + "\"");
				break;
			}

			// One transaction spans the whole page, so a single failed lookup must roll it back
			// and reopen it to keep the loop going.
			factory.beginTransaction();
			for (final DeviceDTO device : devices) {
				try {
					violationFilter.setDeviceId(device.getId());
					final ComplianceViolationDTO[] violations = violationDao.selectComplianceViolation(violationFilter);
					for (final ComplianceViolationDTO violation : violations) {
						// A null flag counts as not set. One flagged violation is enough, and the
						// full array, unflagged violations included, is stored for the report.
						if ((violation.getActionEmailAdmin() != null) && violation.getActionEmailAdmin()) {
							toReport.put(device, violations);
							break;
						}
					}
					from++;
					// Counts only devices whose violations were read successfully; it feeds the
					// summary log line.
					checkedDevices++;
				} catch (final SelectException e) {
					logger.error("could not check device \"" + device + "\"", e);
					factory.rollbackTransaction();

					// open a new Transaction for the next device
					factory.beginTransaction();
					// from still advances, so a failing device is skipped rather than fetched
					// again in the next page.
					from++;
				}
			}
			// Commits the page's transaction, including one reopened after a failure.
			factory.commitTransaction();
		}
		// Reports how many of the successfully checked non-compliant devices will appear in the
		// mail.
		logger.info(toReport.size() + " of " + checkedDevices + " non-compliant devices found for compliance report e-mail for customer \"" + customer + "\"");
		return toReport;
	}
}
