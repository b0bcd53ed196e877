/*
 * Runs one scheduled BES device operation for a transition and reports how a transition's
 * operations ended. doDataExport finds the single operation record whose foreign id is the
 * transition's RCS object id and reads the customer's BES connection settings. It then asks the
 * BES web service to lock, wipe or sync the device of the transition's BES user, and writes an
 * outcome code back onto that record. doCreateResult looks the records up again by the same
 * foreign id and folds their stored outcome codes into one status number, so its answer depends on
 * what doDataExport saved.
 */
package com.tornebex.smartman.scheduler.besoperation;

import com.tornebex.smartman.communication.blackberry.BESAPIDevice;
import com.tornebex.smartman.communication.blackberry.BESAPIDeviceNotFoundException;
import com.tornebex.smartman.communication.blackberry.BESAPIHandler;
import com.tornebex.smartman.communication.blackberry.BESAPIInvalidLockCodeException;
import com.tornebex.smartman.data.bo.BESDeviceDetailGrabber;
import com.tornebex.smartman.data.bo.BESOperation;
import com.tornebex.smartman.data.bo.BESOperationFilter;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.Customer;
import com.tornebex.smartman.data.bo.CustomerBO;
import com.tornebex.smartman.data.bo.Device;
import com.tornebex.smartman.data.bo.DeviceBO;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.LdapDeviceDetails;
import com.tornebex.smartman.data.dao.BESOperationDTO;
import com.tornebex.smartman.data.dao.BESOperationPropertyDTO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.RcsMoDTO;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.scheduler.ErrorCodes;
import com.tornebex.smartman.scheduler.ObjectProcessor;

import java.util.Date;
import java.util.Properties;
import java.util.Set;

public class BESOperationObjectProcessor extends ObjectProcessor {
    @Override
    public String getObjectType() {
        return "BESOperation";
    }

    @Override
    protected boolean doDataExport(String exportMethod, Properties props, TransitionDTO transition, RcsMoDTO mo, LdapDeviceDetails ldapDevDetails) {
        DeviceDTO deviceDto = transition.getDeviceDTO();
        DeviceInfo2 info = new DeviceInfo2(deviceDto);
        // Set before any early return, so every exit path leaves the export properties with this
        // notification type.
        props.setProperty("NOTIFICATION_TYPE", "NONE");

        BESOperationFilter filter = new BESOperationFilter();
        // Same foreign-id lookup as in doCreateResult; both methods must agree on it to see the
        // same records.
        filter.setForeignId(transition.getRcsobjectId());
        BESOperationDTO[] operationDto;

        try {
            operationDto = factory.getBESOperationDAO().selectBESOperation(filter);
        } catch (SelectException e) {
            logger.error("Could not find bes operation for RcsMo=\"" + transition.getRcsobjectId() + "\"", e);
            transition.setErrorCode(new Short(ErrorCodes.ERROR_RCSMO_COMMANDS_NOT_FOUND));
            return false;
        }

        // Exactly one record is required because only element 0 is used below; zero matches and
        // duplicate matches are both rejected with the same error code.
        if (operationDto.length != 1) {
            logger.error("Invalid number (" + operationDto.length + ") of associated BESOperations for transition=\"" + transition.getRcsobjectId() + "\"");
            transition.setErrorCode(new Short(ErrorCodes.ERROR_RCSMO_COMMANDS_NOT_FOUND));
            return false;
        }

        // Checked before any customer lookup or web service call, so a device without BES
        // communication never contacts BES.
        if (!info.isBESCommunicationAvailable()) {
            logger.error("BES communication is unavailable for device=\"" + deviceDto + "\", transition=\""
                    + transition.getRcsobjectId() + "\"");
            transition.setErrorCode(new Short(ErrorCodes.ERROR_BES_DEVICE_NOT_AVAILABLE));
            return false;
        }
        // Outcome defaults: a request that goes through leaves the result as ERROR_NONE and
        // success true; only the branches and catches below change them.
        boolean success = true;
        Integer operationResult = BESOperation.ERROR_NONE;
        try {
            CustomerBO customerBo = new CustomerBO();
            Customer customer = customerBo.getDetailed(transition.getCustomerId());
            String besUrl = customer.getPropertyValue("bes.url");
            String besUsername = customer.getPropertyValue("bes.username");
            // The password is kept encrypted in the customer properties and is decrypted here only
            // for building the API handler.
            String besPassword = BoUtil.getInstance().decryptValue(customer.getPropertyValue("bes.password"));
            // A missing or non-numeric value leaves the timeout null instead of aborting; e.g.
            // "30s" makes parseInt throw, is logged, and falls back.
            Integer connectTimeout = null;
            try {
                String tmp = customer.getPropertyValue("bes.connectTimeout");
                if (tmp != null)
                    connectTimeout = Integer.parseInt(tmp);
            } catch (Exception e) {
                logger.warn("could not get number from customer properties for parameter \"bes.connectTimeout\", using default", e);
                connectTimeout = null; // use default
            }
            Integer receiveTimeout = null;
            try {
                String tmp = customer.getPropertyValue("bes.receiveTimeout");
                if (tmp != null)
                    receiveTimeout = Integer.parseInt(tmp);
            } catch (Exception e) {
                logger.warn("could not get number from customer properties for parameter \"bes.receiveTimeout\", using default", e);
                receiveTimeout = null; // use default
            }

            // The type is compared case-sensitively, and the BES handler is built per branch. A
            // null type throws here and lands in the generic catch as ERROR_UNKNOWN.
            if (operationDto[0].getOperationType().equals("lock")) {
                BESAPIHandler apiHandler = new BESAPIHandler(besUrl, besUsername, besPassword, connectTimeout, receiveTimeout);
                BESAPIDevice dev = new BESAPIDevice(apiHandler, info.getBESUserId());
                // A null device means BES returned no device for the user id; that is a hard
                // failure with a transition error code, unlike the not-found exception below.
                if (dev.getDevice() != null) {
                    String lockCode = null;
                    Set<BESOperationPropertyDTO> propSet = operationDto[0].getProperties();
                    // The loop scans every property, so if several carry "lockCode" the last one
                    // seen wins; with none, null is passed to lockDevice.
                    for (BESOperationPropertyDTO dto : propSet) {
                        if (dto.getPropertyKey().equals("lockCode")) {
                            lockCode = dto.getValue();
                        }
                    }
                    try {
                        dev.lockDevice(lockCode);
                        logger.info("BES lock operation successfully requested for transition=\"" + transition + "\"");
                    } catch (BESAPIInvalidLockCodeException e) {
                        logger.info("BES lock operation failed, lock code is invalid, transition=\"" + transition + "\"");
                        operationResult = BESOperation.ERROR_INVALID_LOCK_CODE;
                        success = true;
                    }
                } else {
                    logger.error("BES device is null, skipping operation (" + operationDto[0].getOperationType() + ") for transition=\""
                            + transition.getRcsobjectId() + "\"");
                    transition.setErrorCode(new Short(ErrorCodes.ERROR_BES_DEVICE_NOT_AVAILABLE));
                    success = false;
                }
            } else if (operationDto[0].getOperationType().equals("wipe")) {
                BESAPIHandler apiHandler = new BESAPIHandler(besUrl, besUsername, besPassword, connectTimeout, receiveTimeout);
                BESAPIDevice dev = new BESAPIDevice(apiHandler, info.getBESUserId());
                if (dev.getDevice() != null) {
                    dev.wipeDevice(0, false);
                    logger.info("BES wipe operation successfully requested for transition=\"" + transition + "\"");
                } else {
                    logger.error("BES device is null, skipping operation (" + operationDto[0].getOperationType() + ") for transition=\""
                            + transition.getRcsobjectId() + "\"");
                    transition.setErrorCode(new Short(ErrorCodes.ERROR_BES_DEVICE_NOT_AVAILABLE));
                    success = false;
                }
            } else if (operationDto[0].getOperationType().equals("sync")) {
                BESAPIHandler apiHandler = new BESAPIHandler(besUrl, besUsername, besPassword, connectTimeout, receiveTimeout);
                BESAPIDevice dev = new BESAPIDevice(apiHandler, info.getBESUserId());
                if (dev.getDevice() != null) {
                    // The device is loaded with the device DTO's customer id set first, then the
                    // BES device's details are copied onto it.
                    BESDeviceDetailGrabber detailGrabber = new BESDeviceDetailGrabber();
                    DeviceBO deviceBo = new DeviceBO();
                    deviceBo.setCustomerId(deviceDto.getCustomerId());
                    Device device = deviceBo.getDetailed(deviceDto.getId());
                    detailGrabber.transferDetails(dev.getDevice(), device);
                    success = true;
                } else {
                    logger.error("BES device is null, skipping operation (" + operationDto[0].getOperationType() + ") for transition=\""
                            + transition.getRcsobjectId() + "\"");
                    transition.setErrorCode(new Short(ErrorCodes.ERROR_BES_DEVICE_NOT_AVAILABLE));
                    success = false;
                }
            } else {
                logger.error("Invalid bes operation type (" + operationDto[0].getOperationType() + ") for transition=\""
                        + transition.getRcsobjectId() + "\"");
                transition.setErrorCode(new Short(ErrorCodes.ERROR_INTERNAL_ERROR));
                success = false;
            }
        } catch (BESAPIDeviceNotFoundException e) {
            logger.warn("BES operation failed, device is unknown in BES, transition=\"" + transition + "\"");
            operationResult = BESOperation.ERROR_DEVICE_NOT_FOUND;
            success = true;
        } catch (Exception e) {
            logger.error("could not request operation via BES WS API, operation=\"" + operationDto[0] + "\"", e);
            transition.setErrorCode(new Short(ErrorCodes.ERROR_INTERNAL_ERROR));
            operationResult = BESOperation.ERROR_UNKNOWN;
            success = false;
        }

        // The outcome is written back on every path that reaches here. A failed update is only
        // logged and does not change the returned success flag.
        try {
            operationDto[0].setResult(operationResult);
            factory.getBESOperationDAO().updateBESOperation(operationDto[0], "[system]");
        } catch (Exception ex) {
            logger.warn("could not update BESOperation result, operation=\"" + operationDto[0] + "\"", ex);
        }
        return success;
    }

    @Override
    protected short doCreateResult(TransitionDTO transition, RcsMoDTO mo) {
        // 100 is returned when every operation has result ERROR_NONE, and also when no records
        // match, since total and failed are then both 0.
        short result = 100;
        // Stamped before the lookup, so the execution date is set even when the lookup fails and
        // -3 is returned.
        transition.setExecutionDate(new Date());
        BESOperationFilter filter = new BESOperationFilter();
        filter.setForeignId(transition.getRcsobjectId());
        BESOperationDTO[] operationDto;

        try {
            operationDto = factory.getBESOperationDAO().selectBESOperation(filter);
        } catch (SelectException e) {
            logger.error("Could not find bes operation for RcsMo=\"" + transition.getRcsobjectId() + "\"", e);
            result = -3;
            return result;
        }

        int total = operationDto.length;
        int failed = 0;

        // A null result counts as failed just like any non-ERROR_NONE code, so an operation whose
        // result was never stored is treated as failed.
        for (BESOperationDTO operation : operationDto) {
            if (operation.getResult() == null)
                failed++;
            else if (!operation.getResult().equals(BESOperation.ERROR_NONE))
                failed++;
        }

        // Worked example with three operations: none failed gives 100, all three failed gives 105,
        // and one or two failed gives 104.
        if (failed == 0) {
            result = 100;
        } else if (failed == total) {
            result = 105;
        } else {
            result = 104;
        }

        return result;
    }
}
