/*
 * Checks each entry of the Settings list in a settings reply. Any entry whose Status is Error
 * marks the whole command as Error. Each error in that entry's ErrorChain adds a fragment to a
 * combined message, which is stored as the command's error chain. Without errors, the reply's own
 * Status is stored. The command is then persisted, and failures are rethrown as
 * ResponseHandlerException.
 */
package com.tornebex.smartman.iosmdm.resulthandler;

import com.tornebex.smartman.iosmdm.exception.ResponseHandlerException;

import java.util.List;

import org.apache.commons.configuration.plist.XMLPropertyListConfiguration;

public class IOSMDMSettingsResultHandler extends
		IOSMDMAbstractCommandResultHandler {
	private static final String PARAM_SETTINGS = "Settings";
	private static final String PARAM_STATUS = "Status";
	private static final String STATUS_ERROR = "Error";
	private static final String PARAM_ERROR_CHAIN = "ErrorChain";
	private static final String PARAM_ERROR_DESCR = "USEnglishDescription";
	private static final String PARAM_ERROR_CODE = "ErrorCode";
	private static final String PARAM_ITEM = "Item";
	
	private static final String ERROR_UNKOWN = "Unknown error";

	public short doProcessResult() throws ResponseHandlerException {
		logger.debug("IOSMDMSettingsResultHandler doProcessResult()");
		
		StringBuilder errorMessage = new StringBuilder(0);
		boolean operationFailed = false;
		Object tmpObject = resultPlist.getProperty(PARAM_SETTINGS);
		
		// If Settings is absent or not a list, nothing is flagged and the reply's Status is used.
		if (tmpObject != null && tmpObject instanceof List<?>) {
			@SuppressWarnings("unchecked")
			List<XMLPropertyListConfiguration> settingsList = (List<XMLPropertyListConfiguration>)tmpObject;
			
			for (XMLPropertyListConfiguration setting : settingsList) {
				String item = setting.getString(PARAM_ITEM);
				String status = setting.getString(PARAM_STATUS);
				
				// The comparison ignores case, and a missing status is not treated as an error.
				if (STATUS_ERROR.equalsIgnoreCase(status)) {
					operationFailed = true;
					
					Object tmpErrorChainObject = setting.getProperty(PARAM_ERROR_CHAIN);
					
					if (tmpErrorChainObject != null
							&& tmpErrorChainObject instanceof List<?>) {
						@SuppressWarnings("unchecked")
						List<XMLPropertyListConfiguration> errorChain = (List<XMLPropertyListConfiguration>)tmpErrorChainObject;
						
						for (XMLPropertyListConfiguration error : errorChain) {
							// Example: item "X" with code 12 and description "Bad" adds "X=12
							// [Bad]; ". A missing code gives -1, and a missing description gives
							// "Unknown error".
							errorMessage.append(item);
							errorMessage.append("=");
							errorMessage.append(error.getInt(PARAM_ERROR_CODE, -1));
							errorMessage.append(" [");
							errorMessage.append(error.getString(PARAM_ERROR_DESCR, ERROR_UNKOWN));					
							errorMessage.append("]; ");
						}
					}					
				}
			}
		}
		
		if (commandDTO != null) {
			if (operationFailed == false) {
				commandDTO.setResult(resultPlist.getString("Status"));
			} else {
				commandDTO.setResult(STATUS_ERROR);
				
				// An Error entry without an ErrorChain list leaves the message empty, so "Unknown
				// error" is stored instead.
				if (errorMessage.length() < 1) {
					errorMessage.append(ERROR_UNKOWN);
				}
					
				commandDTO.setErrorChain(errorMessage.toString());
			}
			
			try {
				updateCommandDto();
			} catch (Exception e) {
				throw new ResponseHandlerException(e);
			}
		}		
		
		return 0;
	}
}
