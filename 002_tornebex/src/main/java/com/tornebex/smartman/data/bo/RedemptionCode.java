package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.RedemptionCodeDTO;

import java.io.Serializable;

/**
 * Business object that contains information regarding redemption codes for a customer.
 * 
 */
public class RedemptionCode implements Serializable {
    private static final long serialVersionUID = -1506813816614611560L;

    /** Status {@value #STATUS_AVAILABLE} represents code which is available for distribution. */
    public static final String STATUS_AVAILABLE = "available";
    /** Status {@value #STATUS_USED} represents code which is already used for distribution. */
    public static final String STATUS_USED = "used";
    /** Status {@value #STATUS_INVALID} represents code which is revoked from distribution. */
    public static final String STATUS_INVALID = "invalid";
    /** Status {@value #STATUS_PENDING} represents code which is marked as used for application install
     * but it is not confirmed by application terminated event */
    public static final String STATUS_PENDING = "pending";
    
    RedemptionCodeDTO dto;
    
    /**
     * Create instances of business objects generally using {@link BoUtil}.
     */
    public RedemptionCode() {
        // The status of a new code is left to the DTO factory and is not set to any of the
        // constants above.
        dto = BoUtil.getInstance().getCoreDtoFactory().createRedemptionCodeDTO(null);
    }    

    /**
     * @return Code of this redemption code.
     */
    public String getCode() {
        return dto.getCode();
    }

    /**
     * Set new code for this redemption code.
     * 
     * @param code New code to set on this redemption code.
     */
    public void setCode(String code) {
        dto.setCode(code);
    }

    /**
     * @return Status of this redemption code.
     */
    public String getStatus() {
        return dto.getStatus();
    }

    /**
     * Set new status for this redemption code.
     * 
     * @param status New status to set on this redemption code.
     */
    public void setStatus(String status) {
        // The status is not checked against the STATUS_ constants, so any string is stored.
        dto.setStatus(status);
    }

    /**
     * @return Udid of the device to which this code is assigned.
     */
    public String getUdid() {
        return dto.getUdid();
    }

    /**
     * Set new udid for this redemption code.
     * 
     * @param udid New udid to set on this redemption code.
     */
    public void setUdid(String udid) {
        dto.setUdid(udid);
    }

    /**
     * Package-private wrapper around an existing DTO; a null DTO is rejected.
     */
    RedemptionCode(RedemptionCodeDTO dto) throws IllegalArgumentException {
        if (dto == null)
            throw new IllegalArgumentException("RedemptionCodeDto cannot be null");

        this.dto = dto;
    }

    RedemptionCodeDTO getRedemptionCodeDTO() {
        // Returns the backing DTO itself, so changes through it also change this object.
        return dto;
    }
}
