/*
 * Syncs the device's restriction_ properties with the GlobalRestrictions section of a restrictions
 * reply. It collects the keys of the existing restriction_ properties, then writes one property
 * for each leaf under restrictedValue and restrictedBool, crossing each written key off that set.
 * The keys left over are removed, so only restrictions present in this reply remain. The reply's
 * Status is then stored on the command and persisted, and a persistence failure returns -27.
 */
package com.tornebex.smartman.iosmdm.resulthandler;

import com.tornebex.smartman.data.dao.DevicePropertyDTO;
import com.tornebex.smartman.iosmdm.exception.ResponseHandlerException;
import com.tornebex.smartman.tools.DeviceUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class IOSMDMRestrictionsResultHandler extends
		IOSMDMAbstractCommandResultHandler {
	private static final String PROP_PREFIX = "restriction_";

	private static final String DICT_GLOBAL_RESTRICTIONS_BOOL = "GlobalRestrictions.restrictedBool";
	private static final String DICT_GLOBAL_RESTRICTIONS_VALUE = "GlobalRestrictions.restrictedValue";

	public short doProcessResult() throws ResponseHandlerException {
		logger.debug("IOSMDMRestrictionsResultHandler doProcessResult()");		

		// get all old restrictions from device
		Set<String> oldRestrictions = new HashSet<String>();
		
		// Keys from this set that the reply does not rewrite are deleted at the end.
		for (DevicePropertyDTO devProp : deviceDTO.getDeviceProperties()) {
			if (devProp.getPropertyKey().startsWith(PROP_PREFIX)) {
				oldRestrictions.add(devProp.getPropertyKey());
			}
		}
		
		DeviceUtils deviceUtils = new DeviceUtils(factory);
		Iterator iterator = resultPlist.getKeys(DICT_GLOBAL_RESTRICTIONS_VALUE);
		
		while (iterator.hasNext()) {
			Object tmpObject = iterator.next();
			String currentKey;
			Object currentValue;
			
			if (tmpObject instanceof String) {
				currentKey = (String)tmpObject;
				currentValue = resultPlist.getProperty(currentKey);
				// Both patterns are regular expressions, so each dot matches any character.
				// Example: "GlobalRestrictions.restrictedValue.someKey.value" becomes
				// "someKey.value", then "someKey", then "restriction_someKey".
				currentKey = currentKey.replaceFirst(DICT_GLOBAL_RESTRICTIONS_VALUE + ".", "");
				currentKey = currentKey.replaceAll(".value", "");
				currentKey = PROP_PREFIX + currentKey;
				deviceUtils.setProperty(deviceDTO, currentKey, currentValue.toString(), "device");
				
				// The final prefixed key is removed from the set, so it matches the names gathered
				// from the device.
				oldRestrictions.remove(currentKey);
			}
		}
		
		iterator = resultPlist.getKeys(DICT_GLOBAL_RESTRICTIONS_BOOL);
		
		while (iterator.hasNext()) {
			Object tmpObject = iterator.next();
			String currentKey;
			Object currentValue;
			
			if (tmpObject instanceof String) {
				currentKey = (String)tmpObject;
				currentValue = resultPlist.getProperty(currentKey);
				currentKey = currentKey.replaceFirst(DICT_GLOBAL_RESTRICTIONS_BOOL + ".", "");
				currentKey = currentKey.replaceAll(".value", "");
				currentKey = PROP_PREFIX + currentKey;
				deviceUtils.setProperty(deviceDTO, currentKey, currentValue.toString(), "device");
				
				oldRestrictions.remove(currentKey);
			}
		}
		
		// Stale keys are deleted only after both passes, so a key written by either section
		// survives.
		for (String oldRestriction : oldRestrictions) {
			deviceUtils.removeProperty(deviceDTO, oldRestriction);
		}		
		
		if (commandDTO != null) {
			commandDTO.setResult(resultPlist.getString("Status"));
			
			try {
				updateCommandDto();
			} catch (Exception e) {
				logger.error("could not update iosmdmcommand " + commandDTO.getCommandUUID(), e);
				// Returns -27 instead of throwing when persisting the command fails.
				return -27;
			}
		}
		
		return 0;
	}
}
