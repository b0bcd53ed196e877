package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.DownloadCodeDTO;
import com.tornebex.smartman.data.dao.TransitionDTO;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Business object wrapping a TransitionDTO; getters and setters delegate to that DTO.
 */
public class Transition implements Serializable {

    /** Serial version UID */
    static final long serialVersionUID = -1324937894674015944L;

    public static final String CREATEDBY_SYSTEM    = "system";

    TransitionDTO              dto;

    /**
     * Copy constructor.
     *
     */
    public Transition(Transition original) {

        // Shares the same DTO rather than duplicating it, so changes through either object affect
        // both.
        dto = original.dto;
    }

    /**
     * No args, default constructor.
     *
     */
    Transition() {

        // Creates an empty DTO through the core DTO factory.
        dto = BoUtil.getInstance().getCoreDtoFactory().createTransitionDTO();
    }

    /**
     * This is designed to propagate the BO with the information from the DTO.
     *
     * @param dto
     *            TransitionDTO
     * @throws IllegalArgumentException
     *             illegal argument exception
     */
    Transition(TransitionDTO dto) throws IllegalArgumentException {

        if (dto == null) {

            throw new IllegalArgumentException("TransitionDto cannot be null");
        }

        this.dto = dto;
    }

    /**
     * Retrieve the ID for this model object.
     *
     * @return id - the identification code of the transition
     */
    public Integer getId() {

        return dto.getId();
    }
    
    public String getPackageName() {
        
        return dto.getPackageName();
    }

    /**
     * Get the name of the person who has created the transition.
     *
     * @return createdBy - The name of the person who has created the transition
     */
    public String getCreatedBy() {

        return dto.getCreatedBy();
    }

    /**
     * Retrieve the device name.
     *
     * @return - The name of the device which should be contacted
     */
    public String getDeviceName() {

        // Requires the DTO to have a device attached; a missing device causes a
        // NullPointerException.
        return dto.getDeviceDTO().getName();
    }

    /**
     * Method getDeviceId.
     *
     * @return Integer
     */
    public Integer getDeviceId() {

        return dto.getDeviceDTO().getId();
    }

    /**
     * @return String
     */
    public String getDeviceGroupName() {

        // The device group is optional; without one an empty string is returned instead of null.
        if (dto.getDeviceGroupDTO() != null) {

            return dto.getDeviceGroupDTO().getName();
        }
        else {

            return new String();
        }
    }

    /**
     * Retrieve the date and time when the device was contacted.
     *
     * @return Date - The date and time when the device was contacted
     */
    public Date getExecutionDate() {

        return dto.getExecutionDate();
    }

    /**
     * Retrieve the date and time when the device should be contacted.
     *
     * @return Date - The date and time when the device should be contacted
     */
    public Date getScheduledDate() {

        return dto.getScheduledDate();
    }

    /**
     * Set the date and time when the device should be contacted.
     *
     * @param scheduledDate
     *            of type Date
     */
    public void setScheduledDate(Date scheduledDate) {

        dto.setScheduledDate(scheduledDate);
    }

    /**
     * Retrieve the status of the transition.
     *
     * @return Integer - The status of the transition
     */
    public Integer getStatus() {

        // Throws NullPointerException if the DTO status is unset.
        return new Integer(dto.getStatus().intValue());
    }

    /**
     * Retrieve the device.
     *
     * @return Device - the device business object
     */
    public Device getDevice() {

        // Each call wraps the DTO's device in a new Device object.
        return new Device(dto.getDeviceDTO());
    }

    /**
     * Retrieve the RCS objectid of the transition.
     *
     * @return Integer - the RCS objectid of this transition
     */
    public Integer getRcsObjectId() {

        return dto.getRcsobjectId();
    }

    /**
     * @return DownloadCode[]
     */
    public DownloadCode[] getDownloadCodes() {

        Set codeSet = dto.getDownloadCodes();
        if (codeSet == null) {

            // Returns an empty array rather than null when no code set exists.
            return new DownloadCode[0];
        }

        // copy all items from DTO in business object
        DownloadCode[] result = new DownloadCode[codeSet.size()];
        Iterator iter = codeSet.iterator();
        int i = 0;
        while (iter.hasNext()) {

            DownloadCodeDTO downloadCodeDTO = (DownloadCodeDTO) iter.next();
            result[i++] = new DownloadCode(downloadCodeDTO);
        }

        return result;
    }

    /**
     * @param downloadCode
     *            of type DownloadCode
     */
    public void setDownloadCode(DownloadCode downloadCode) {

        // A transition keeps at most one download code: the set is created if missing, otherwise
        // emptied, before the new code is added.
        Set codeSet = dto.getDownloadCodes();
        if (codeSet == null) {

            codeSet = new HashSet();
            dto.setDownloadCodes(codeSet);
        }
        else {

            codeSet.clear();
        }

        // Passing null leaves the code set empty, removing any previous code.
        if (downloadCode != null) {

            codeSet.add(downloadCode.getDownloadCodeDTO());
        }
    }

    /**
     * @return Date
     */
    public Date getUpdateDate() {

        return dto.getUpdateDate();
    }

    /**
     * @return TransitionDTO
     */
    TransitionDTO getTransitionDTO() {

        return dto;
    }
}
