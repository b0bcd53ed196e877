/*
 * Stores the Status of a remove-provisioning-profile reply on the command and persists it. Without
 * a command nothing is stored and the method returns 0. Persistence failures are rethrown wrapped
 * in ResponseHandlerException.
 */
package com.tornebex.smartman.iosmdm.resulthandler;

import com.tornebex.smartman.iosmdm.exception.ResponseHandlerException;

public class IOSMDMRemoveProvisioningProfileResultHandler extends
		IOSMDMAbstractCommandResultHandler {

	public IOSMDMRemoveProvisioningProfileResultHandler() {
	}

	public short doProcessResult() throws ResponseHandlerException {
		logger.debug("processResult()");

		if (commandDTO != null) {
			commandDTO.setResult(resultPlist.getString("Status"));
			try {
				updateCommandDto();
			} catch (Exception e) {
				throw new ResponseHandlerException(e);
			}
		}
		
		return 0;
	}

}
