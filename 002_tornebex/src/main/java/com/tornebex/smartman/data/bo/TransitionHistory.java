/*
 * Read-only view of one history entry that pairs its DTO with the device DTO and, when the entry
 * has a group, the device group DTO. The constructor checks that the attached DTOs match the
 * entry's ids, and the getters delegate to the DTOs, wrapping the device and group in new Device
 * and DeviceGroup objects on every call.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.DeviceGroupDTO;
import com.tornebex.smartman.data.dao.TransitionHistoryDTO;

import java.io.Serializable;
import java.util.Date;

public class TransitionHistory implements Serializable {

	static final long serialVersionUID = -2859973038483550144L;

	TransitionHistoryDTO dto;

	DeviceDTO deviceDto;

	DeviceGroupDTO deviceGroupDto;

	/**
	 * Rules: the entry and the device are required, and the device id must equal the entry's
	 * device id; an entry with a group id needs a group whose id equals it. For example, an entry
	 * with device id 5 accepts a device with id 5 and rejects one with id 6.
	 */
	TransitionHistory(TransitionHistoryDTO dto, DeviceDTO deviceDto, DeviceGroupDTO deviceGroupDto) 
	throws IllegalArgumentException {
		
		if (dto == null || deviceDto == null) {
			throw new IllegalArgumentException("TransitionHistoryDto or DeviceDto cannot be null");
		}
		if (!dto.getDeviceId().equals(deviceDto.getId())) {
			throw new IllegalArgumentException(
					"DeviceDto id and transitionHistoryDto.getDeviceId() must be equal");
		}
		if (dto.getDeviceGroupId() != null && deviceGroupDto == null) {
			throw new IllegalArgumentException(
					"DeviceGroupDto id and transitionHistoryDto.getDeviceGroupId() must be equal");
		}
		if (deviceGroupDto != null) {
			if (!dto.getDeviceGroupId().equals(deviceGroupDto.getId())) {
				throw new IllegalArgumentException(
						"DeviceGroupDto id and transitionHistoryDto.getDeviceGroupId() must be equal");
			}
		}
		this.dto = dto;
		this.deviceDto = deviceDto;
		this.deviceGroupDto = deviceGroupDto;
	}

	public Integer getId() {
		return dto.getId();
	}

	public Integer getCustomerId() {
		return dto.getCustomerId();
	}

	public Integer getTransitionId() {
		return dto.getTransitionId();
	}

	public Integer getRcsMoId() {
		return dto.getRcsobjectId();
	}

	public Boolean getEnforce() {
		return dto.getEnforce();
	}

	public String getPackageName() {
		return dto.getPackageName();
	}
	
	public String getCreatedBy() {
		return dto.getCreatedBy();
	}

	/**
	 * Returns a new Device on every call, so two calls never return the same object.
	 */
	public Device getDevice() {
		return new Device(deviceDto);
	}

	/**
	 * Returns null for entries without a group.
	 */
	public DeviceGroup getDeviceGroup() {
		if (deviceGroupDto != null) {
			return new DeviceGroup(deviceGroupDto);
		}
		return null;
	}

	public Date getExecutionDate() {
		return dto.getExecutionDate();
	}

	public Date getScheduledDate() {
		return dto.getScheduledDate();
	}

	public Integer getStatus() {
		// Reboxes the DTO value through intValue, so the DTO status must be non-null here;
		// getErrorCode below follows the same pattern.
		return new Integer(dto.getStatus().intValue());
	}

	public Integer getErrorCode() {
		return new Integer(dto.getErrorCode().intValue());
	}

	public Date getInsertDate() {
		return dto.getInsertDate();
	}

	/**
	 * Package-private access to the wrapped DTO for code in this package.
	 */
	TransitionHistoryDTO getTransitionHistoryDTO() {
		return dto;
	}
}
