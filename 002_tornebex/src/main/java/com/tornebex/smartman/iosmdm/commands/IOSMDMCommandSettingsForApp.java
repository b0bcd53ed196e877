/*
 * Builds the plist XML body of a Settings command that pushes managed app configuration to one
 * app. The Settings list holds two dicts for appIdentifier. The first is an
 * ApplicationConfiguration item whose Configuration dict holds the caller's typed parameters plus
 * one fixed boolean. The second is an ApplicationAttributes item whose Attributes dict holds the
 * VPN UUID. Keys, and values of the string type, pass through escapeHtml before they are stored.
 */
package com.tornebex.smartman.iosmdm.commands;

import com.tornebex.plist.Dict;
import com.tornebex.plist.KeyObjectElement;
import com.tornebex.plist.Plist;
import com.tornebex.smartman.iosmdm.managedapp.config.IOSManagedAppConfiguration;
import com.tornebex.smartman.iosmdm.managedapp.config.IOSManagedAppConfigurationParam;

import java.util.ArrayList;
import java.util.List;

public class IOSMDMCommandSettingsForApp extends IOSMDMAbstractCommand {
	public final static String PARAM_CONFIGURATION = "Configuration";
	private final static String PARAM_SETTINGS = "Settings";
	private final static String PARAM_ATTRIBUTES = "Attributes";
	private final static String PARAM_ITEM = "Item";
	private final static String PARAM_ITEM_VALUE_APPCONFIGURATION = "ApplicationConfiguration";
	private final static String PARAM_ITEM_VALUE_APPATTRIBUTES = "ApplicationAttributes";
	private final static String PARAM_VPNUUID = "VPNUUID";
	private final static String PARAM_IDENTIFIER = "Identifier";
	
	private IOSManagedAppConfiguration config;
	private String appIdentifier;
	
	public IOSMDMCommandSettingsForApp(String commandUUID, IOSManagedAppConfiguration config, String appIdentifier) {
		super(commandUUID);
		this.config = config;
		this.appIdentifier = appIdentifier;
	}
	
	@Override
	public String requestToPlistXml() {
		Plist plist = createPlistTemplate();
		
		Dict commandDict = new Dict("Command", null);
		KeyObjectElement requestTypeElement = new KeyObjectElement("RequestType", "Settings");
		commandDict.addChild(requestTypeElement);
		
		List<Dict> settingsArray = new ArrayList<Dict>();
		// The parameters are copied (a null list counts as empty), so the fixed boolean entry
		// below is added to this request only and not to the caller's config object.
		List<IOSManagedAppConfigurationParam> params = new ArrayList<IOSManagedAppConfigurationParam>();
		if (config.getParams() != null) {
			params.addAll(config.getParams());
		}
		// The fixed entry, with key Managed by SMC and value true, is appended after the caller's
		// parameters, so it is always the last key in Configuration.
		IOSManagedAppConfigurationParam dummyParam = new IOSManagedAppConfigurationParam(IOSManagedAppConfigurationParam.ParamType.bool, "Managed by SMC", String.valueOf(true));
		params.add(dummyParam);
		
		// The list is stored under Settings before its two dicts are added; they are appended
		// afterwards, configuration first.
		KeyObjectElement settings = new KeyObjectElement(PARAM_SETTINGS, settingsArray);
		commandDict.addChild(settings);
		
		Dict applicationConfig = new Dict(null, null);
		settingsArray.add(applicationConfig);
		KeyObjectElement item = new KeyObjectElement(PARAM_ITEM, PARAM_ITEM_VALUE_APPCONFIGURATION);
		applicationConfig.addChild(item);
		KeyObjectElement identifier = new KeyObjectElement(PARAM_IDENTIFIER, appIdentifier);
		applicationConfig.addChild(identifier);
		Dict configuration = new Dict(PARAM_CONFIGURATION, null);
		
		// Each value's text is converted by its declared type. A bool goes through
		// Boolean.parseBoolean, so anything but true, in any case, gives false. An integer or real
		// goes through parseInt or parseDouble, which throw NumberFormatException on bad text (for
		// example 4.2 given as an integer) and end the whole call. Any other type stays a string.
		// Keys are escaped in every branch, values only in the string branch.
		for (IOSManagedAppConfigurationParam param : params) {
			KeyObjectElement element = null;
			switch (param.getType()) {
			case bool:
				element = new KeyObjectElement(escapeHtml(param.getParamKey()), Boolean.parseBoolean(param.getParamValue()));
				break;
			case integer:
				element = new KeyObjectElement(escapeHtml(param.getParamKey()), Integer.parseInt(param.getParamValue()));
				break;
			case real:
				element = new KeyObjectElement(escapeHtml(param.getParamKey()), Double.parseDouble(param.getParamValue()));
				break;
			default:
				element = new KeyObjectElement(escapeHtml(param.getParamKey()), escapeHtml(param.getParamValue()));
			}
			configuration.addChild(element);
		}
		applicationConfig.addChild(configuration);
		
		// The second list entry repeats the app identifier and carries the attributes.
		Dict appAttributes = new Dict(null, null);
		KeyObjectElement appAttributesItem = new KeyObjectElement(PARAM_ITEM, PARAM_ITEM_VALUE_APPATTRIBUTES);
		appAttributes.addChild(appAttributesItem);
		KeyObjectElement appAttributesIdentifier = new KeyObjectElement(PARAM_IDENTIFIER, appIdentifier);
		appAttributes.addChild(appAttributesIdentifier);
		Dict attributes = new Dict(PARAM_ATTRIBUTES, null);
		appAttributes.addChild(attributes);
		// A missing VPN UUID is written as an empty string, so the VPNUUID key is always present.
		KeyObjectElement vpnUUID = new KeyObjectElement(PARAM_VPNUUID, config.getVpnUUID()!= null ? config.getVpnUUID(): "");
		attributes.addChild(vpnUUID);
		settingsArray.add(appAttributes);
		
		plist.getRootDict().addChild(commandDict);
		
		return plist.toXml();
	}

	/**
	 * Replaces ampersand first so the entities added for angle brackets are not escaped again,
	 * e.g. "a<b" becomes "a&lt;b". Quotes are left as they are, and null input throws.
	 */
	private static String escapeHtml(String s) {
		String escaped = s.replaceAll("&", "&amp;");
		escaped = escaped.replaceAll("<", "&lt;");
		escaped = escaped.replaceAll(">", "&gt;");
		return escaped;
	}
}
