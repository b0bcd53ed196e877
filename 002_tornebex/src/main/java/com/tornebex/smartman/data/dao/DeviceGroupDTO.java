/*
 * Holds a device group as get/set pairs: customerId, name, description, two
 * ComplianceCriteriaSetDTO slots (corporate and employee) and auto-enrollment settings kept as a
 * Boolean flag and a URL String.
 */
package com.tornebex.smartman.data.dao;

/**
 * Class for associating with the table <code>device_group</code>.
 */
public interface DeviceGroupDTO
    extends BaseDTO
{
    public Integer getCustomerId();

    public void setCustomerId( Integer customerId );

    public String getName();

    public void setName( String name );

    public String getDescription();

    public void setDescription( String description );

    public ComplianceCriteriaSetDTO getComplianceCriteriaSetCorporateDTO();

    public void setComplianceCriteriaSetCorporateDTO( ComplianceCriteriaSetDTO complianceCriteriaSetCorporateDTO );

    public ComplianceCriteriaSetDTO getComplianceCriteriaSetEmployeeDTO();

    public void setComplianceCriteriaSetEmployeeDTO( ComplianceCriteriaSetDTO complianceCriteriaSetEmployeeDTO );

    /**
     * A Boolean wrapper, so the type allows null; a condition that unboxes it throws
     * NullPointerException on null, while Boolean.TRUE.equals does not.
     */
    public Boolean getAutoEnrollmentEnabled();

    public void setAutoEnrollmentEnabled( Boolean autoEnrollmentEnabled );

    public String getAutoEnrollmentUrl();

    public void setAutoEnrollmentUrl( String autoEnrollmentUrl );

}
