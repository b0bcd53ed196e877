package com.tornebex.smartman.tools;

import com.tornebex.smartman.data.dao.TransitionDTO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Writes one log line for every transition that has been created.
 */
public class TransitionLogger {

	private static final Log logger = LogFactory.getLog(TransitionLogger.class);

	public static void addEntry(TransitionDTO transition) {
		// A null transition throws at getDeviceDTO before anything is logged.
		logger.info("created transition \"" + transition + "\" for device \"" + transition.getDeviceDTO()
				+ "\", created by \"" + transition.getCreatedBy() + "\"");
	}
}
