package com.tornebex.smartman.iosmdm.resulthandler;

import com.tornebex.smartman.iosmdm.exception.ResponseHandlerException;

public class IOSMDMResolveActiveSyncIdResultHandler extends
		IOSMDMAbstractCommandResultHandler {

	public short doProcessResult() throws ResponseHandlerException {
		logger.debug("processResult()");
		
		// A null or "NotNow" result moves to "WaitForUserInteraction"; only a result already
		// waiting takes the reported status, and any other result is left unchanged.
		if (commandDTO != null) {
			/*
			 * Result is first set to "WaitForUserInteraction" (even if its actually "Acknowledged");
			 * only a later result replaces it with the reported status
			 */

			if (commandDTO.getResult() == null || commandDTO.getResult().equals("NotNow")) {
				logger.info("command was \"ResolveActiveSyncId\", setting status to \"WaitForUserInteraction\"");
				commandDTO.setResult("WaitForUserInteraction");
			} else if (commandDTO.getResult().equals("WaitForUserInteraction")) {
				logger.info("command was \"ResolveActiveSyncId\", setting status to \"" + resultPlist.getString("Status") + "\"");
				commandDTO.setResult(resultPlist.getString("Status"));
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
