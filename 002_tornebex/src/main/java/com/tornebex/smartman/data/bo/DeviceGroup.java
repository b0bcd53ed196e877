package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.DeviceGroupDTO;

import java.io.Serializable;

/**
 * Business object of a single device group in the smartMan database.
 *
 */
public class DeviceGroup implements Serializable
{
	static final long serialVersionUID = 7404011182573138622L;

	/**
	 * The constant for the default device group's name.
	 */
	public static final String DEFAULT_GROUP_NAME = "Default";

	/**
	 * The encapsulated data.
	 */
	DeviceGroupDTO dto;
	
	/**
	 * The copy constructor, performs a shallow copy.
	 * 
	 * @param original
	 */
	public DeviceGroup(DeviceGroup original)
	{
		// The DTO is shared rather than copied, so changes made through either group change the
		// same data.
		dto = original.dto; 
	}
	
	/**
	 * Constructor.
	 */
	public DeviceGroup() 
	{
		dto = BoUtil.getInstance().getCoreDtoFactory().createDeviceGroupDTO();
	}

	/**
	 * Constructor.
	 * 
	 * @param dto The DevicegroupDto.
	 */
	DeviceGroup(DeviceGroupDTO dto) throws IllegalArgumentException 
	{
		// This constructor is package-private, so outside code can only create groups through the
		// public constructors.
		if (dto == null)
			throw new IllegalArgumentException("DeviceGroupDto cannot be null");

		this.dto = dto;
   	}

   	/**
   	 * Returns the device group id.
   	 */
	public Integer getId() 
	{
		return dto.getId();
	}

	/**
	 * Returns the device group's name.
	 */
	public String getName() 
	{
		return dto.getName();
	}

	/**
	 * Returns the device group's description.
	 */
	public String getDescription() 
	{
		return dto.getDescription();
	}

	/**
	 * Sets the device group's name. 
	 */
	public void setName(String name) 
	{
		dto.setName(name);
	}

	/**
	 * Sets the description of the device group. 
 	 */
	public void setDescription(String description) 
	{
		dto.setDescription(description);
	}


	/**
	 * Returns the corporate compliance criteria set (CCS), or null if not set.
	 * 
	 * @return The CCS.
	 */
	public ComplianceCriteriaSet getComplianceCriteriaSetCorporate() 
	{
		// A missing DTO gives null here rather than an empty set; the employee getter behaves the
		// same way.
		if (dto.getComplianceCriteriaSetCorporateDTO() == null)
		{
			return null;
		}
		return new ComplianceCriteriaSet(dto.getComplianceCriteriaSetCorporateDTO());
	}

	/**
	 * Sets the corporate compliance criteria set (CCS). Use null to clear it.
	 * 
	 * @param criteriaSet The CCS.
	 */
	public void setComplianceCriteriaSetCorporate(ComplianceCriteriaSet criteriaSet) 
	{
		if (criteriaSet == null)
		{
			dto.setComplianceCriteriaSetCorporateDTO(null);
		}
		else
		{
			// Stores the DTO that the criteria set wraps, not a copy, so later changes to that
			// object affect this group.
			dto.setComplianceCriteriaSetCorporateDTO(criteriaSet.getComplianceCriteriaSetDTO());
		}
	}
	
	/**
	 * Returns the employee compliance criteria set (CCS), or null if not set.
	 * 
	 * @return The CCS.
	 */
	public ComplianceCriteriaSet getComplianceCriteriaSetEmployee() 
	{
		if (dto.getComplianceCriteriaSetEmployeeDTO() == null)
		{
			return null;
		}
		return new ComplianceCriteriaSet(dto.getComplianceCriteriaSetEmployeeDTO());
	}

	/**
	 * Sets the employee compliance criteria set (CCS). Use null to clear it.
	 * 
	 * @param criteriaSet The CCS.
	 */
	public void setComplianceCriteriaSetEmployee(ComplianceCriteriaSet criteriaSet) 
	{
		if (criteriaSet == null)
		{
			dto.setComplianceCriteriaSetEmployeeDTO(null);
		}
		else
		{
			dto.setComplianceCriteriaSetEmployeeDTO(criteriaSet.getComplianceCriteriaSetDTO());
		}
	}

	/**
	 * Returns whether devices may enroll through the group's auto enrollment URL, or null if not set.
	 */
	public Boolean getAutoEnrollmentEnabled()
	{
		return dto.getAutoEnrollmentEnabled();
	}

	/**
	 * Returns the encapsuated DeviceGroupDTO
	 * 
	 * @return The DTO.
	 */
	DeviceGroupDTO getDeviceGroupDTO()
	{
		return this.dto;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();

		sb.append("id=" + getId());
		sb.append(", name=" + getName());

		return sb.toString();
	}
}
