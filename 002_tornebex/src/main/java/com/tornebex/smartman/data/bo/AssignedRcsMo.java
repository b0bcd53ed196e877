package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.AssignedRcsMoDTO;

import java.io.Serializable;

/**
 * Business wrapper over an AssignedRcsMoDTO; every getter and setter delegates to that DTO.
 */
public class AssignedRcsMo implements Serializable {
    private static final long serialVersionUID = 8773368163580472337L;

    /**
     * mo is installed on device
     */
    public static final String STATUS_INSTALLED = "installed";

    /**
     * mo should be installed on device
     */
    public static final String ACTION_INSTALL = "install";

    /**
     * mo should be removed from device
     */
    public static final String ACTION_REMOVE = "remove";

    /**
     * check mo installation status on device
     */
    public static final String ACTION_VERIFY = "verify";

    /**
     * Never null: both constructors set it, and the package-private one rejects null.
     */
    AssignedRcsMoDTO dto;

    /**
     * Creates a fresh DTO through the core DTO factory.
     */
    public AssignedRcsMo() {
        this(BoUtil.getInstance().getCoreDtoFactory().createAssignedRcsMoDTO());
    }

    /**
     * Package-private, so only this package can wrap an existing DTO.
     */
    AssignedRcsMo(AssignedRcsMoDTO dto) {
        if (dto == null) {
            throw new IllegalArgumentException("AssignedRcsMoDTO cannot be null");
        }
        this.dto = dto;
    }

    /**
     * Gets the status of this AssignedRcsMo
     * 
     * @return the status
     */
    public String getStatus() {
        return this.dto.getStatus();
    }

    /**
     * Sets the status of this AssignedRcsMo
     * 
     * @param status
     *            the status to set
     */
    public void setStatus(String status) {
        this.dto.setStatus(status);
    }

    /**
     * Gets the action of this AssignedRcsMo
     * 
     * @return the action
     */
    public String getAction() {
        return this.dto.getAction();
    }

    /**
     * Sets the action of this AssignedRcsMo
     * 
     * @param action
     *            the action to set
     */
    public void setAction(String action) {
        this.dto.setAction(action);
    }

    /**
     * Gets the rcsObjectId of this AssignedRcsMo
     * 
     * @return the rcsObjectId
     */
    public Integer getRcsObjectId() {
        return this.dto.getRcsObjectId();
    }

    /**
     * Sets the rcsObjectId of this AssignedRcsMo
     * 
     * @param rcsObjectId
     *            the rcsObjectId to set
     */
    public void setRcsObjectId(Integer rcsObjectId) {
        this.dto.setRcsObjectId(rcsObjectId);
    }

    /**
     * Returns the wrapped DTO itself, so changes made through it show up in this object.
     */
    AssignedRcsMoDTO getAssignedRcsMoDTO() {
        return this.dto;
    }
}
