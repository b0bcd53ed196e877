/*
 * Copies the Status of an install-profile result onto commandDTO and updates the command; with no
 * command, 0 is returned and nothing is recorded.
 */
package com.tornebex.smartman.iosmdm.resulthandler;

import com.tornebex.smartman.iosmdm.exception.ResponseHandlerException;

public class IOSMDMInstallProfileResultHandler extends IOSMDMAbstractCommandResultHandler
{
    @Override
    public short doProcessResult()
    throws ResponseHandlerException
    {
        logger.debug("processResult()");
        short errorCode = 0;
        
        if (commandDTO != null)
        {
            commandDTO.setResult(resultPlist.getString("Status"));
            
            try
            {
                updateCommandDto();
            }
            catch (Exception e)
            {
                // A failed update is not turned into a return code but rethrown wrapped in
                // ResponseHandlerException.
                throw new ResponseHandlerException(e);
            }
        }

        
        return errorCode;
    }
}
