/*
 * Stores the reply's status as the ClearPasscode command's result and persists it. It returns 0 on
 * success or when no command DTO is attached.
 */
package com.tornebex.smartman.iosmdm.resulthandler;

import com.tornebex.smartman.iosmdm.exception.ResponseHandlerException;
import com.tornebex.smartman.iosmdm.protocol.IOSMDMRequestProtocol;

/**
 * IOSMDMClearPasscodeResultHandler.
 */
public class IOSMDMClearPasscodeResultHandler extends
        IOSMDMAbstractCommandResultHandler {

    /*
     * (non-Javadoc)
     * @see com.tornebex.smartman.iosmdm.resulthandler.IOSMDMAbstractCommandResultHandler#doProcessResult()
     */
    @Override
    public short doProcessResult() throws ResponseHandlerException {
        logger.debug("processResult()");

        if (commandDTO != null) {
            commandDTO.setResult(resultPlist.getString(IOSMDMRequestProtocol.PROPERTY_STATUS));
            try {
                updateCommandDto();
            } catch (Exception e) {
                // Unlike the redemption handler, a persistence failure is wrapped and thrown.
                // processResult logs it and maps it to -27.
                throw new ResponseHandlerException(e);
            }
        }
        return 0;
    }
}
