/*
 * Static helpers for JSF action handling and request inspection. Action listeners pass their
 * ActionEvent in, and the helpers read the UIParameter children of the firing component into a
 * map, then look up integer or string values in it. A missing required value is logged and also
 * reported through ErrorVisualizer. Other helpers hand navigation to a managed bean, add
 * de-duplicated global messages from the application's message bundle, sniff the User-Agent
 * header, and read localized texts.
 */
package com.tornebex.smartman.selfprovisioning.util;

import com.tornebex.smartman.selfprovisioning.error.ErrorVisualizer;
import com.tornebex.smartman.selfprovisioning.menu.NavigationHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIParameter;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Utilities {
	private static transient Log logger = LogFactory
			.getLog(Utilities.class);

	/* ================================================== PUBLIC METHODS ================================================== */
	public static void doNavigation(ActionEvent event) {
		FacesContext context = FacesContext.getCurrentInstance();
		// The navigation bean is resolved through an EL expression on every call, so whatever bean
		// is registered under that name handles the event.
		NavigationHelper nh = (NavigationHelper)context.getApplication().createValueBinding("#{gen_navigationHelper}").getValue(context);
		nh.handleNavigation(event);
	}
	
	/**
	 * Only direct UIParameter children are read. If two of them share a name, the later one wins
	 * in the map.
	 */
	public static Map<String, Object> getRequestParams(ActionEvent event) {
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		List children = event.getComponent().getChildren();
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			Object next = iter.next();
			if (next instanceof UIParameter) {
				UIParameter param = (UIParameter)next;
				parameterMap.put(param.getName(), param.getValue());
			}
		}
		return parameterMap;
	}

	public static void addGlobalMessageToContext(String textKey, String detailKey, FacesMessage.Severity level) {
		FacesContext context = FacesContext.getCurrentInstance();
		Locale locale = context.getViewRoot().getLocale();
		ResourceBundle bundle = ResourceBundle.getBundle(context.getApplication().getMessageBundle(), locale);
		String summary = (String)bundle.getObject(textKey);
		String detail = (String)bundle.getObject(detailKey);
		FacesMessage currMsg;
		// Adding is skipped when a queued message already has the same summary and detail, so
		// repeated calls in one request show the text once.
		for (Iterator iter = context.getMessages(); iter.hasNext(); ) {
			currMsg = (FacesMessage)iter.next();
			if (currMsg.getDetail().equals(detail) && currMsg.getSummary().equals(summary))
				return;
		}
		FacesMessage msg = new FacesMessage();
		msg.setSummary(summary);
		msg.setDetail(detail);
		msg.setSeverity(level);
		// A null client id makes the message global rather than tied to a component.
		context.addMessage(null, msg);
	}
	
	/**
	 * Returns null when the parameter is missing or is neither Integer nor String. A String such
	 * as "12" becomes 12, while "abc" makes Integer.valueOf throw NumberFormatException.
	 */
	public static Integer getIntegerParamFromRequestMap(ActionEvent event, String param) {
		Integer value = null;
		Map<String, Object> requestParams = getRequestParams(event);
		Object tmp = requestParams.get(param);
		if (tmp == null) {
			String msg = "Utilities.getIntegerParamFromRequestMap() - parameter \"" + param + "\" not found";
			logger.error(msg);
			ErrorVisualizer.addDebugMessage(msg, msg);
		}
		else if (tmp instanceof Integer)
			value = (Integer)tmp;
		else if (tmp instanceof String)
			value = Integer.valueOf((String)tmp);
		return value;
	}

	public static String getStringParamFromRequestMap(ActionEvent event, String param) {
		return getStringParamFromRequestMap(event, param, true);
	}		
	
	/**
	 * When critical is false, a missing parameter just returns null without logging.
	 */
	public static String getStringParamFromRequestMap(ActionEvent event, String param, boolean critical) {
		String value = null;
		Map<String, Object> requestParams = getRequestParams(event);
		value = (String)requestParams.get(param);
		if ((value == null) && (critical)) {
			String msg = "Utilities.getStringParamFromRequestMap() - parameter \"" + param + "\" not found";
			logger.error(msg);
			ErrorVisualizer.addDebugMessage(msg, msg);
		}
		return value;
	}
	
	/**
	 * The check ignores case, because the header is lowercased before the substring test.
	 */
	public static boolean isHttpRequestFromAndroid(HttpServletRequest request) {
		String userAgent = request.getHeader("User-Agent");
		if ((userAgent == null) || (userAgent.length() == 0))
			return false;
		
		userAgent = userAgent.toLowerCase();
		return userAgent.contains("android");
	}
	
	public static boolean isHttpRequestFromIPad(HttpServletRequest request) {
		String userAgent = request.getHeader("User-Agent");
		if ((userAgent == null) || (userAgent.length() == 0))
			return false;
		
		userAgent = userAgent.toLowerCase();
		// Both a device token and "apple" must appear. For example, "Mozilla/5.0 (iPhone; ...)
		// AppleWebKit" lowercases to contain "iphone" and "apple", so it returns true.
		if (((userAgent.contains("ipad")) || (userAgent.contains("ipod")) || (userAgent.contains("iphone"))) && 
			(userAgent.contains("apple")))
				return true;
		return false;
	}
	
	public static String getMessageFromMessageBundle(String messageKey, FacesContext context) {
		Locale locale = context.getViewRoot().getLocale();
		// Reads a fixed bundle name, unlike addGlobalMessageToContext, which uses the
		// application's configured message bundle.
		ResourceBundle rb = ResourceBundle.getBundle("com.tornebex.smartman.selfprovisioning.messages.messages", locale);
		Object o = rb.getObject(messageKey);
		if (o == null) {
			logger.warn("could not find message with key \"" + messageKey + "\" and locale " + 
					"\\" + locale.getCountry() + "\"");
			o = new String("");
		}
		String message = (String)o;
		return message;
	}
}
