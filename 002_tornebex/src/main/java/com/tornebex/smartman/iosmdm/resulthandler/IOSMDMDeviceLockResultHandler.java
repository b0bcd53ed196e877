package com.tornebex.smartman.iosmdm.resulthandler;

import com.tornebex.smartman.iosmdm.exception.ResponseHandlerException;

public class IOSMDMDeviceLockResultHandler extends IOSMDMAbstractCommandResultHandler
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
                // A failed update is rethrown wrapped in ResponseHandlerException, so this method
                // never returns a nonzero code.
                throw new ResponseHandlerException(e);
            }
        }
        
        return errorCode;
    }
}
