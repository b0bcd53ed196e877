/*
 * Logs the whole reported managed application configuration as plist text, then records the
 * command's Status and updates the command, rethrowing any update failure as
 * ResponseHandlerException.
 */
package com.tornebex.smartman.iosmdm.resulthandler;

import com.tornebex.smartman.iosmdm.exception.ResponseHandlerException;

import java.io.ByteArrayOutputStream;

import org.apache.commons.configuration.ConfigurationException;

public class IOSMDMManagedAppConfigurationResultHandler extends IOSMDMAbstractCommandResultHandler
{
    
    @Override
    public short doProcessResult()
        throws ResponseHandlerException
    {
        logger.debug("IOSMDMManagedAppConfigurationResultHandler doProcessResult()");
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {
            resultPlist.save(baos);
        }
        catch (ConfigurationException e)
        {
            // If saving fails, the log line below still runs with whatever bytes were written
            // before the error, possibly none.
            logger.error("could not save plist", e);
        }
        
        // The bytes are decoded with the platform default charset, because no charset is given.
        logger.info("Managed application configuration: " + new String(baos.toByteArray()));
        
        if (commandDTO != null)
        {
            commandDTO.setResult(resultPlist.getString("Status"));
            
            try
            {
                updateCommandDto();
            }
            catch (Exception e)
            {
                // The update failure is wrapped and rethrown, so this method returns only 0.
                throw new ResponseHandlerException(e);
            }
        }
        return 0;
    }
    
}
