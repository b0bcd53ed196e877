/*
 * Records the Status of an erase result on commandDTO and updates the command. It returns 0, or
 * -27 after logging if the update throws; with no command it only logs and returns 0.
 */
package com.tornebex.smartman.iosmdm.resulthandler;

import com.tornebex.smartman.iosmdm.exception.ResponseHandlerException;

public class IOSMDMEraseDeviceResultHandler extends IOSMDMAbstractCommandResultHandler
{
    
    @Override
    public short doProcessResult()
        throws ResponseHandlerException
    {
        logger.debug("IOSMDMEraseDeviceResultHandler doProcessResult()");
        
        if (commandDTO != null)
        {
            commandDTO.setResult(resultPlist.getString("Status"));
            
            try
            {
                updateCommandDto();
            }
            catch (Exception e)
            {
                logger.error("could not update iosmdmcommand " + commandDTO.getCommandUUID(), e);
                // The failure is reported through the return value instead of being thrown.
                return -27;
            }
        }
        
        return 0;
    }
    
}
