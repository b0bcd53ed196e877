/*
 * Emits compliance-violation detected and resolved events as JSON strings through a
 * commons-logging logger. Both methods build an Event from the current time, a severity, the
 * customer and device ids and names, the device OS name, an event type and a description. They
 * differ only in severity and type.
 */
package com.tornebex.smartman.tools;

import com.tornebex.smartman.data.dao.ComplianceViolationDTO;
import com.tornebex.smartman.data.dao.CustomerDTO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.tools.siem.Event;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SIEMLogger {

	private final static Log logger = LogFactory.getLog(SIEMLogger.class);

	private final static String TYPE_VIOLATION_DETECTED = "compliance violation detected";
	private final static String TYPE_VIOLATION_RESOLVED = "compliance violation resolved";

	private final static String SEVERITY_INFO = "info";
	private final static String SEVERITY_WARN = "warn";

	public static void onComplianceViolationDetected(final CustomerDTO customer,
	                                                 final DeviceDTO device,
	                                                 final ComplianceViolationDTO violation) {

		// The description joins type and info, so type X with info Y gives "X (Y)". Customer,
		// device and the device's OS DTO are all dereferenced, so none of them may be null.
		final Event evt = new Event(System.currentTimeMillis(), SEVERITY_WARN,
			customer.getId(), customer.getName(),
			device.getId(), device.getName(), device.getOsDTO().getName(),
			TYPE_VIOLATION_DETECTED, violation.getType() + " ("
				+ violation.getInfo() + ")");

		// Logged at info level whatever the event's severity; the severity is carried inside the
		// JSON instead.
		logger.info(evt.toJsonString());
	}

	public static void onComplianceViolationResolved(final CustomerDTO customer,
	                                                 final DeviceDTO device,
	                                                 final ComplianceViolationDTO violation) {

		final Event evt = new Event(System.currentTimeMillis(), SEVERITY_INFO,
			customer.getId(), customer.getName(),
			device.getId(), device.getName(), device.getOsDTO().getName(),
			TYPE_VIOLATION_RESOLVED, violation.getType() + " ("
				+ violation.getInfo() + ")");

		logger.info(evt.toJsonString());
	}

}
