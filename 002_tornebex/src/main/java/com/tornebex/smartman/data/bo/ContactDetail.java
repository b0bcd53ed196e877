package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.ContactDetailDTO;

import java.io.Serializable;

/**
 * A Value Object Class for details of a contact.
 *
 */
public class ContactDetail implements Serializable {
    /**
     * Generated Serial Version UID.
     */
    private static final long serialVersionUID = -1899359851617755943L;

    /**
     * Holder of the data.
     */
    ContactDetailDTO dto;

    /**
     * Constructs an empty ContactDetail.
     */
    public ContactDetail() {
        // The DTO is created with a null argument to the factory; what that argument stands for is
        // decided by createContactDetailDTO.
        dto = BoUtil.getInstance().getCoreDtoFactory().createContactDetailDTO(null);
    }

    /**
     * Constructs the ContactDetail from the given information.
     * This Constructor is only meant for internal use in the BO Package.
     *
     * @param dto
     *            ContactDetailDTO
     * @throws IllegalArgumentException
     *             if dto = null
     */
    ContactDetail(final ContactDetailDTO dto) {
        // The package constructor refuses a null DTO, because every accessor dereferences dto.
        if (dto == null) {
            throw new IllegalArgumentException("ContactDetailDTO cannot be null");
        }
        this.dto = dto;
    }

    /**
     * Returns the property key.
     *
     * @return String
     */
    public String getPropertyKey() {
        return dto.getPropertyKey();
    }

    /**
     * Sets a new propertyKey.
     *
     * @param propertyKey
     *          The propertyKey to set.
     */
    public void setPropertyKey(final String propertyKey) {
        dto.setPropertyKey(propertyKey);
    }

    /**
     * Returns the propertyType.
     *
     * @return String
     */
    public String getPropertyType() {
        return dto.getPropertyType();
    }

    /**
     * Sets a new property type.
     *
     * @param propertyType
     *          The propertyType to set.
     */
    public void setPropertyType(final String propertyType) {
        dto.setPropertyType(propertyType);
    }

    /**
     * Returns the value.
     *
     * @return String
     */
    public String getValue() {
        return dto.getValue();
    }

    /**
     * Sets a new value.
     *
     * @param value
     *          The value to set.
     */
    public void setValue(final String value) {
        dto.setValue(value);
    }

    /**
     * Returns the position.
     *
     * @return Integer
     */
    public Integer getPosition() {
        return dto.getPosition();
    }

    /**
     * Sets a new position.
     *
     * @param position
     *          The position to set.
     */
    public void setPosition(final Integer position) {
        dto.setPosition(position);
    }

    /**
     * Returns the contained DTO object.
     *
     * @return DTO Object
     */
    ContactDetailDTO getContactDetailDTO() {
        return dto;
    }
}
