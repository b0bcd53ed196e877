/*
 * Turns a mirroring request reply into the command result. A Status other than Acknowledged is
 * stored unchanged. An acknowledged reply stores its MirroringResult instead, with Prompting
 * counted as Acknowledged.
 */
package com.tornebex.smartman.iosmdm.resulthandler;

import com.tornebex.smartman.iosmdm.exception.ResponseHandlerException;

public class IOSMDMRequestMirroringResultHandler extends
		IOSMDMAbstractCommandResultHandler {
	private static final String PARAM_MIRRORINGRESULT = "MirroringResult";

	private static final String PARAM_MIRRORINGRESULT_PROMPTING = "Prompting";

	public short doProcessResult() throws ResponseHandlerException {

		logger.debug("processResult()");
		
		if (commandDTO != null) {
			String status = resultPlist.getString("Status");
			
			if ("Acknowledged".equals(status) == false) {
				commandDTO.setResult(status);
			} else {
				String mirrorResult = resultPlist.getString(PARAM_MIRRORINGRESULT);
				
				if (PARAM_MIRRORINGRESULT_PROMPTING.equals(mirrorResult)) {
					commandDTO.setResult("Acknowledged");
				} else {
					// Any other MirroringResult is stored as is, including null when the key is
					// absent.
					commandDTO.setResult(mirrorResult);
				}					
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
