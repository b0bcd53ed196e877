package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.DeviceTemplateDTO;
import com.tornebex.smartman.data.dao.DeviceTemplatePropertyDTO;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Business wrapper around a DeviceTemplateDTO. Every getter and setter reads or writes the wrapped
 * DTO directly.
 */
public class DeviceTemplate implements Serializable {
	static final long serialVersionUID = 4696870762363748978L;

	DeviceTemplateDTO dto;

	/**
	 * Constructor. Create a new empty device template.
	 */
	public DeviceTemplate() {
		this.dto = BoUtil.getInstance().getCoreDtoFactory().createDeviceTemplateDTO();
	}

	/**
	 * Create a new business object using the given data transfer object.
	 * 
	 * @param dto
	 *            the data transfer object
	 * @throws IllegalArgumentException
	 *             if the data transfer object is null
	 */
	DeviceTemplate(DeviceTemplateDTO dto) throws IllegalArgumentException {
		// Fails fast so that no accessor later dereferences a null DTO.
		if (dto == null) {
			throw new IllegalArgumentException("DeviceTemplateDto cannot be null");
		}
		this.dto = dto;
	}

	/**
	 * Get the resource id.
	 * 
	 * @return the id
	 */
	public Integer getId() {
		return dto.getId();
	}

	/**
	 * Get the device template name.
	 * 
	 * @return the device template name
	 */
	public String getName() {
		return dto.getName();
	}

	/**
	 * Get the device template description.
	 * 
	 * @return the device template description
	 */
	public String getDescription() {
		return dto.getDescription();
	}

	/**
	 * Get the operating system name
	 * 
	 * @return the os name
	 */
	public String getOsName() {
		// Assumes an OS is set on the DTO; there is no null check before getName.
		return dto.getOsDTO().getName();
	}

	/**
	 * Get the operating system platform
	 * 
	 * @return the os platform
	 */
	public String getOsPlatform() {
		return dto.getOsDTO().getPlatform();
	}

	/**
	 * Set the device template name.
	 * 
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		dto.setName(name);
	}

	/**
	 * Set the device template description.
	 * 
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		dto.setDescription(description);
	}

	/**
	 * Get the Os
	 * 
	 * @return the os
	 */
	public Os getOs() {
		return new Os(dto.getOsDTO());
	}

	/**
	 * Set the Os
	 * 
	 * @param os
	 *            the os to set
	 */
	public void setOs(Os os) {
		// os must not be null. Its DTO is stored directly, so later changes through os reach this
		// template.
		dto.setOsDTO(os.getOsDTO());
	}

	/**
	 * Get the list of properties of the device template.
	 * 
	 * @return the list of device template properties
	 */
	public DeviceTemplateProperty[] getProperties() {
		Set<DeviceTemplatePropertyDTO> propertySet = dto.getDeviceTemplateProperties();

		// A template with no property set yields an empty array, never null.
		if (propertySet == null) {
			return new DeviceTemplateProperty[0];
		}

		DeviceTemplateProperty result[] = new DeviceTemplateProperty[propertySet.size()];
		Iterator<DeviceTemplatePropertyDTO> iter = propertySet.iterator();
		int i = 0;
		while (iter.hasNext()) {
			result[i++] = new DeviceTemplateProperty(iter.next());
		}
		return result;
	}

	/**
	 * Set the device template properties. This replaces any existing properties.
	 * 
	 * @param property
	 *            the device template properties to set
	 */
	public void setProperties(DeviceTemplateProperty[] property) {
		// The live set held by the DTO is reused and cleared in place, so anyone holding that set
		// sees the replacement.
		Set propertySet = dto.getDeviceTemplateProperties();

		if (propertySet == null) {
			propertySet = new HashSet<DeviceTemplatePropertyDTO>();
			dto.setDeviceTemplateProperties(propertySet);
		} else {
			propertySet.clear();
		}

		// property must not be null. Passing an empty array clears all properties.
		for (int i = 0; i < property.length; i++) {
			propertySet.add(property[i].getDeviceTemplatePropertyDTO());
		}
	}

	/**
	 * Get the data transfer object of this business object.
	 * 
	 * @return the data transfer object
	 */
	DeviceTemplateDTO getDeviceTemplateDTO() {
		return dto;
	}
}
