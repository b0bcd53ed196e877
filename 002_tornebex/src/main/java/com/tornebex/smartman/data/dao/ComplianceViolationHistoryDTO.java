/*
 * Carries one history entry as get/set pairs: an Integer complianceViolationId, createdBy, and
 * type and info Strings named like those on ComplianceViolationDTO.
 */
package com.tornebex.smartman.data.dao;

public interface ComplianceViolationHistoryDTO
        extends BaseDTO
{
    public Integer getComplianceViolationId();

    public void setComplianceViolationId(Integer complianceViolationId);

    public String getCreatedBy();

    public void setCreatedBy(String createdBy);

    public String getType();

    public void setType(String type);

    public String getInfo();

    public void setInfo(String info);
}
