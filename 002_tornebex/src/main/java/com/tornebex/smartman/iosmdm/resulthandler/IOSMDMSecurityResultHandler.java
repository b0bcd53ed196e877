/*
 * Copies each leaf under SecurityInfo in a security reply into a device property, named by its key
 * with the SecurityInfo prefix removed. HardwareEncryptionCaps is translated from a number into
 * one of the text labels below. The reply's Status is then stored on the command and persisted. A
 * persistence failure yields -27; otherwise the method returns 0.
 */
package com.tornebex.smartman.iosmdm.resulthandler;

import com.tornebex.smartman.iosmdm.exception.ResponseHandlerException;
import com.tornebex.smartman.tools.DeviceUtils;

import java.math.BigInteger;
import java.util.Iterator;

public class IOSMDMSecurityResultHandler extends
		IOSMDMAbstractCommandResultHandler {
	private static final String PARAM_SECURITYINFO = "SecurityInfo";
	
	public static final String PROP_HARDWAREENCRYPTIONCAPS = "HardwareEncryptionCaps";
	public static final String VALUE_ENCRYPTION_UNKNOWN = "Unknown";
	public static final String VALUE_ENCRYPTION_NONE = "None";
	public static final String VALUE_ENCRYPTION_BLOCK = "Block-level encryption";
	public static final String VALUE_ENCRYPTION_FILE = "File-level encryption";
	public static final String VALUE_ENCRYPTION_BLOCK_AND_FILE = "Block-level and file-level encryption";	

	public short doProcessResult() throws ResponseHandlerException {
		logger.debug("IOSMDMSecurityResultHandler doProcessResult()");
		
		short errorCode = 0;
		Iterator iterator = resultPlist.getKeys(PARAM_SECURITYINFO);
		DeviceUtils deviceUtils = new DeviceUtils(factory);
		
		while (iterator.hasNext()) {
			Object tmpObject = iterator.next();
			String currentKey;
			Object currentValue;
			
			if (tmpObject instanceof String) {
				currentKey = (String)tmpObject;
				currentValue = resultPlist.getProperty(currentKey);				
				currentKey = currentKey.replaceFirst(PARAM_SECURITYINFO + ".", "");
				
				// The key name is matched case-insensitively.
				if (currentKey.equalsIgnoreCase(PROP_HARDWAREENCRYPTIONCAPS)) {
					// The cast expects the value as a BigInteger. Any other type throws
					// ClassCastException out of the method before the command is updated.
					String val = ((BigInteger)currentValue).toString();					
					
					// Example: 3 becomes "Block-level and file-level encryption". Any value
					// outside 0 to 3 becomes "Unknown".
					if (val.equals("0")) {
						currentValue = VALUE_ENCRYPTION_NONE;
					} else if (val.equals("1")) {
						currentValue = VALUE_ENCRYPTION_BLOCK;
					} else if (val.equals("2")) {
						currentValue = VALUE_ENCRYPTION_FILE;
					} else if (val.equals("3")) {
						currentValue = VALUE_ENCRYPTION_BLOCK_AND_FILE;
					} else {
						currentValue = VALUE_ENCRYPTION_UNKNOWN;
					}
				}
				
				// All other keys are stored with their value's toString form.
				deviceUtils.setProperty(deviceDTO, currentKey, currentValue.toString(), "device");
			}
		}		

		if (commandDTO != null) {
			commandDTO.setResult(resultPlist.getString("Status"));
			
			try {
				updateCommandDto();
			} catch (Exception e) {
				logger.error("could not update iosmdmcommand " + commandDTO.getCommandUUID(), e);
				// The error code is remembered and returned after processing rather than thrown.
				errorCode = -27;
			}
		}
		
		return errorCode;
	}
}
