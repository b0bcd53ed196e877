package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.ComplianceViolationHistoryDTO;

import java.io.Serializable;
import java.util.Date;

/**
 * Represents a compliance violation history entry as business object. 
 * <p/>
 */
public class ComplianceViolationHistory implements Serializable{

    private static final long serialVersionUID = 4585926842605964139L;
    private ComplianceViolationHistoryDTO dto;

    /**
     * Creates a new instance of ComplianceViolationHistory from another that shares the
     * original's data object, so a change through either one is seen by both, as with the other
     * business objects.
     * @param original original ComplianceViolationHistory
     * @specification pre original != null
     */
    public ComplianceViolationHistory(ComplianceViolationHistory original) {
        this.dto = original.dto;
    }

    /**
     * Creates a new instance of ComplianceViolationHistory
     */
    public ComplianceViolationHistory() {
        this.dto = BoUtil.getInstance().getCoreDtoFactory().createComplianceViolationHistoryDTO(null);
    }

    /**
     * Creates a new instance of ComplianceViolationHistory by a ComplianceViolationHistoryDTO object. This object
     * wraps the transboundary object to find, load and update history values in the database
     * @param dto wraps the transboundary object of the history entry
     * @specification pre dto != null
     */
    ComplianceViolationHistory(ComplianceViolationHistoryDTO dto) throws IllegalArgumentException {
        if (dto == null) {
            throw new IllegalArgumentException("ComplianceViolationHistoryDTO cannot be null");
        }
        this.dto = dto;
    }

    /**
     * Returns the contained data access object for persistence handling
     * @return wrapped data access object
     */
    ComplianceViolationHistoryDTO getComplianceViolationHistoryDTO() {
        return dto;
    }
    
    public String getCreatedBy() {
        return dto.getCreatedBy();
    }

    public Integer getId() {
        return dto.getId();
    }


    public void setCreatedBy(String createdBy) {
        dto.setCreatedBy(createdBy);
    }

    public String getType() {
        return dto.getType();
    }

    public void setType(String type) {
        dto.setType(type);
    }
    public String getInfo() {
        return dto.getInfo();
    }
    public Date getInsertDate() {
        return dto.getInsertDate();
    }
    public void setInfo(String info) {
        dto.setInfo(info);
    }

    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append("Id:" + getId());
        buff.append(", Type:" + getType());
        buff.append(", CreatedBy:" + getCreatedBy());
        buff.append(", Info:" + getInfo());
        buff.append(", InsertDate:" + getInsertDate());
        return buff.toString();
    }
}
