/*
 * Records and withdraws the link between a device and an RcsMo as rows whose status says whether
 * the object is on the device and whose action says what should happen next. Both operations load
 * all rows for the device inside one transaction, match them on rcsObjectId, change, create or
 * delete rows, and then commit. Any failure inside the transaction is rolled back and rethrown as
 * an UpdateException. The overloads that take Device and RcsMo pass their DTOs on to the DTO
 * versions.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.bo.exception.IllegalObjectAccessException;
import com.tornebex.smartman.data.dao.AssignedRcsMoDAO;
import com.tornebex.smartman.data.dao.AssignedRcsMoDTO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.RcsMoDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.exception.UpdateException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AssignedRcsMoWizard {
    private static final Log logger = LogFactory.getLog(AssignedRcsMoWizard.class);

    /**
     * Assigns a RcsMo to a Device
     * 
     * @param device
     *            the device
     * @param rcsMo
     *            the rcsMo
     * @param updatedBy
     *            the updatedby
     * @throws IllegalObjectAccessException
     *             if the rcsMo is not related to the customer of the device
     * @throws UpdateException
     *             if an exception occurs during database access
     */
    public void assignRcsMo(Device device, RcsMo rcsMo, String updatedBy) throws IllegalObjectAccessException, UpdateException {
        assignRcsMo(device.getDeviceDTO(), rcsMo.getRcsMoDTO(), updatedBy);
    }

    public void assignRcsMo(DeviceDTO device, RcsMoDTO rcsMo, String updatedBy) throws IllegalObjectAccessException, UpdateException {
        logger.info("assigning rcsMo \"" + rcsMo + "\" to device \"" + device + "\"");
        // Assignment is allowed only when the device's customer id equals one of the rcsMo's
        // related customers; an empty related list always leads to the exception below.
        boolean accessAllowed = false;
        for (Object o : rcsMo.getRelatedCustomers()) {
            if (o.equals(device.getCustomerId())) {
                accessAllowed = true;
                break;
            }
        }
        if (!accessAllowed) {
            throw new IllegalObjectAccessException("illegal rcsmo assignment access for device \"" + device + "\" and rcsMo \"" + rcsMo + "\"");
        }

        SmDAOFactory bo_daoFactory = BoUtil.getInstance().getCoreDaoFactory();
        AssignedRcsMoDAO assignedRcsMoDAO = bo_daoFactory.getAssignedRcsMoDAO();

        AssignedRcsMoSortFilter filter = new AssignedRcsMoSortFilter();
        // Narrows the select to rows of this one device; the rcsMo is matched in the loop.
        filter.setDeviceId(device.getId());

        try {
            bo_daoFactory.beginTransaction();

            AssignedRcsMoDTO[] assignedRcsMos = assignedRcsMoDAO.selectAssignedRcsMo(filter);

            AssignedRcsMoDTO bo_assignedRcsMo = null;
            boolean updateNeeded = false;

            // search assigned entries for rcsMo
            for (AssignedRcsMoDTO assignedRcsMo : assignedRcsMos) {
                if (assignedRcsMo.getRcsObjectId().equals(rcsMo.getId())) {
                    // The loop stops at the first row for this rcsMo, so any later row for the
                    // same object is left untouched.
                    bo_assignedRcsMo = assignedRcsMo;

                    // A null status means the object is not on the device yet, so the row is set
                    // to install whatever its action was before.
                    if (assignedRcsMo.getStatus() == null) {
                        // not installed yet > assign for install
                        bo_assignedRcsMo.setAction(AssignedRcsMo.ACTION_INSTALL);
                        updateNeeded = true;
                    } else {
                        // already installed > set action to verify
                        if (AssignedRcsMo.ACTION_REMOVE.equals(assignedRcsMo.getAction())) {
                            // mo has been assigned for removal
                            bo_assignedRcsMo.setAction(AssignedRcsMo.ACTION_VERIFY);
                            updateNeeded = true;
                        }
                    }
                    break;
                }
            }

            // No row exists for this rcsMo, so a new one starts with a null status and the install
            // action.
            if (bo_assignedRcsMo == null) {
                updateNeeded = true;
                // no assigned rcsMo found --> create
                bo_assignedRcsMo = BoUtil.getInstance().getCoreDtoFactory().createAssignedRcsMoDTO();
                bo_assignedRcsMo.setDeviceId(device.getId());
                bo_assignedRcsMo.setRcsObjectId(rcsMo.getId());
                bo_assignedRcsMo.setStatus(null);
                bo_assignedRcsMo.setAction(AssignedRcsMo.ACTION_INSTALL);
            }

            if (updateNeeded) {
                // A null id is taken to mean the row has not been stored yet, so it is inserted
                // rather than updated.
                if (bo_assignedRcsMo.getId() == null) {
                    assignedRcsMoDAO.insertAssignedRcsMo(bo_assignedRcsMo, updatedBy);
                } else {
                    assignedRcsMoDAO.updateAssignedRcsMo(bo_assignedRcsMo, updatedBy);
                }
            }

            bo_daoFactory.commitTransaction();
        } catch (Exception e) {
            // Rolling back keeps a failed step from leaving partial changes. The
            // IllegalObjectAccessException above is thrown before the transaction starts, so it
            // reaches the caller without this wrapping.
            bo_daoFactory.rollbackTransaction();
            throw new UpdateException("could not assign rcsMo \"" + rcsMo + "\" to device \"" + device + "\"", e);
        }
    }

    /**
     * Unassigns a RcsMo from a Device
     * 
     * @param device
     *            the device
     * @param rcsMo
     *            the rcsMo
     * @param updatedBy
     *            the updatedby
     * @throws UpdateException
     *             if an exception occurs during database access
     */
    public void unassignRcsMo(Device device, RcsMo rcsMo, String updatedBy) throws UpdateException {
        unassignRcsMo(device.getDeviceDTO(), rcsMo.getRcsMoDTO(), updatedBy);
    }

    public void unassignRcsMo(DeviceDTO device, RcsMoDTO rcsMo, String updatedBy) throws UpdateException {
        logger.info("unassigning rcsMo \"" + rcsMo + "\" from device \"" + device + "\"");

        SmDAOFactory bo_daoFactory = BoUtil.getInstance().getCoreDaoFactory();
        AssignedRcsMoDAO assignedRcsMoDAO = bo_daoFactory.getAssignedRcsMoDAO();

        AssignedRcsMoSortFilter filter = new AssignedRcsMoSortFilter();
        filter.setDeviceId(device.getId());

        try {
            bo_daoFactory.beginTransaction();

            AssignedRcsMoDTO[] assignedRcsMos = assignedRcsMoDAO.selectAssignedRcsMo(filter);

            // Unlike assignRcsMo, this loop does not stop at a match, so every row for this rcsMo
            // is handled.
            for (AssignedRcsMoDTO assignedRcsMo : assignedRcsMos) {
                if (assignedRcsMo.getRcsObjectId().equals(rcsMo.getId())) {
                    // An object that is not on the device has nothing to remove there, so its row
                    // is deleted outright.
                    if (assignedRcsMo.getStatus() == null) {
                        // not installed yet > delete
                        assignedRcsMoDAO.deleteAssignedRcsMo(assignedRcsMo, updatedBy);
                    } else {
                        // An installed object is marked for removal and keeps its status; a row
                        // already marked remove is not rewritten, so repeated calls write nothing.
                        if (!AssignedRcsMo.ACTION_REMOVE.equals(assignedRcsMo.getAction())) {
                            // not already scheduled for removal > update
                            assignedRcsMo.setAction(AssignedRcsMo.ACTION_REMOVE);
                            assignedRcsMoDAO.updateAssignedRcsMo(assignedRcsMo, updatedBy);
                        }
                    }
                }
            }

            bo_daoFactory.commitTransaction();
        } catch (Exception e) {
            bo_daoFactory.rollbackTransaction();
            throw new UpdateException("could not unassign rcsMo \"" + rcsMo + "\" from device \"" + device + "\"", e);
        }
    }

}
