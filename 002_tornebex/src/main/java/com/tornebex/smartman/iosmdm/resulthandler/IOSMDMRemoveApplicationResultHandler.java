/*
 * Logs the serialized result plist at debug level, then stores its Status on the command and
 * persists it, rethrowing persistence failures as ResponseHandlerException.
 */
package com.tornebex.smartman.iosmdm.resulthandler;

import com.tornebex.smartman.iosmdm.exception.ResponseHandlerException;

import java.io.ByteArrayOutputStream;

import org.apache.commons.configuration.ConfigurationException;

public class IOSMDMRemoveApplicationResultHandler extends
		IOSMDMAbstractCommandResultHandler {

	public short doProcessResult() throws ResponseHandlerException {
		logger.debug("processResult()");		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		try {
			// A save failure is only logged, so the debug output then shows whatever had been
			// written, possibly nothing.
			resultPlist.save(baos);
		} catch (ConfigurationException e) {
			logger.error("error",e);
		}
		
		// Uses the platform default charset.
		String s = new String(baos.toByteArray());
		logger.debug(s);
		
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
