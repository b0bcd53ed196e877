/*
 * Stores the reply's status as the ApplyRedemptionCode command's result and persists it. With no
 * command DTO attached it does nothing and returns 0.
 */
package com.tornebex.smartman.iosmdm.resulthandler;

import com.tornebex.smartman.iosmdm.exception.ResponseHandlerException;
import com.tornebex.smartman.iosmdm.protocol.IOSMDMRequestProtocol;

/**
 * IOSMDMApplyRedemptionCodeResultHandler.
 */
public class IOSMDMApplyRedemptionCodeResultHandler extends
        IOSMDMAbstractCommandResultHandler {

    /*
     * (non-Javadoc)
     * @see com.tornebex.smartman.iosmdm.resulthandler.IOSMDMAbstractCommandResultHandler#doProcessResult()
     */
    @Override
    public short doProcessResult() throws ResponseHandlerException {
        logger.debug("IOSMDMApplyRedemptionCodeResultHandler doProcessResult()");
        if (commandDTO != null) {
            commandDTO.setResult(resultPlist.getString(IOSMDMRequestProtocol.PROPERTY_STATUS));
            try {
                updateCommandDto();
            } catch (Exception e) {
                logger.error("could not update iosmdmcommand "
                        + commandDTO.getCommandUUID(), e);
                // A persistence failure is logged and returned as -27 rather than thrown, so
                // processResult writes -27 to the transition.
                return -27;
            }
        }
        return 0;
    }
}
