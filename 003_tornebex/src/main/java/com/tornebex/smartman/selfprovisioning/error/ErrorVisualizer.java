package com.tornebex.smartman.selfprovisioning.error;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Shows technical messages on the page while debug logging is enabled for this class.
 */
public class ErrorVisualizer {
	private static transient Log logger = LogFactory.getLog(ErrorVisualizer.class);

	/* ================================================== PUBLIC METHODS ================================================== */
	/**
	 * Adds a global message with the given summary and detail, only if debug logging is enabled.
	 */
	public static void addDebugMessage(String summary, String detail) {
		// A null client id makes this a global message. Outside a faces request there is no
		// current FacesContext, and the call fails.
		if (logger.isDebugEnabled()) {
			FacesContext context = FacesContext.getCurrentInstance();
			context.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_INFO, summary, detail));
		}
	}
}
