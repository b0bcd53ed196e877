package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.ContactBookDTO;
import com.tornebex.smartman.data.dao.ContactGroupDTO;
import com.tornebex.smartman.data.dao.DeviceDTO;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A Value Object Class for Storage of contactBooks.
 *
 */
public class ContactBook implements Serializable {
    /**
     * Serialization identifier.
     */
    private static final long serialVersionUID = -6045204011588379882L;

    /**
     * Holder of the data.
     */
    ContactBookDTO dto;

    /**
     * Constructs the ContactBook from the given original.
     *
     * @param original
     *            Instance to copy
     */
    public ContactBook(final ContactBook original) {
        // The copy shares the same DTO rather than duplicating it, so changes through either
        // instance are visible in both.
        this.dto = original.dto;
    }

    /**
     * Constructs an empty ContactBook.
     */
    public ContactBook() {
        // The DTO comes from the core DTO factory so its concrete type matches what the DAO layer
        // expects.
        dto = BoUtil.getInstance().getCoreDtoFactory().createContactBookDTO();
    }

    /**
     * Constructs the ContactBook from the given information.
     * This Constructor is only meant for internal use in the BO Package.
     *
     * @param dto
     *            ContactBookDTO
     * @throws IllegalArgumentException
     *             if dto = null
     */
    ContactBook(final ContactBookDTO dto) throws IllegalArgumentException {
        if (dto == null) {
            throw new IllegalArgumentException("ContactBookDTO cannot be null");
        }
        this.dto = dto;
    }

    /**
     * Returns the id.
     *
     * @return Integer
     */
    public Integer getId() {
        return dto.getId();
    }

    /**
     * Returns the customerId.
     *
     * @return Integer
     */
    public Integer getCustomerId() {
        return dto.getCustomerId();
    }

    /**
     * Returns the name.
     *
     * @return String
     */
    public String getName() {
        return dto.getName();
    }

    /**
     * Returns the description.
     *
     * @return String
     */
    public String getDescription() {
        return dto.getDescription();
    }

    /**
     * Returns the contactgroups.
     *
     * @return ContactGroup[]
     */
    public ContactGroup[] getGroups() {
        Set<ContactGroupDTO> groupSet = dto.getContactGroups();
        // A null group set is reported as an empty array, so callers never need a null check.
        if (groupSet == null) {
            return new ContactGroup[] {};
        }

        // Each call builds new ContactGroup wrappers around the same DTOs; changes to a returned
        // group write through to this book's data, but the array itself is fresh.
        ContactGroup[] result = new ContactGroup[groupSet.size()];
        Iterator<ContactGroupDTO> iter = groupSet.iterator();
        int i = 0;
        while (iter.hasNext()) {
            // These wrappers are built with the package constructor, which leaves their contacts
            // array null.
            result[i++] = new ContactGroup(iter.next());
        }
        return result;
    }

    /**
     * Returns the devices.
     *
     * @return Device[]
     */
    public Device[] getDevices() {
        Set<DeviceDTO> deviceSet = dto.getDevices();
        // A null device set is reported as an empty array, as in getGroups.
        if (deviceSet == null) {
            return new Device[] {};
        }
        Device[] result = new Device[deviceSet.size()];
        Iterator<DeviceDTO> iter = deviceSet.iterator();
        int i = 0;
        while (iter.hasNext()) {
            result[i++] = new Device(iter.next());
        }
        return result;
    }

    /**
     * Sets a new name.
     *
     * @param name
     *            The name to set.
     */
    public void setName(final String name) {
        dto.setName(name);
    }

    /**
     * Sets a new description.
     *
     * @param description
     *            The description to set.
     */
    public void setDescription(final String description) {
        dto.setDescription(description);
    }

    /**
     * Sets new groups.
     *
     * @param groups
     *            The groups to set.
     */
    public void setGroups(final ContactGroup[] groups) {
        // The existing set is cleared and refilled in place rather than replaced, so any other
        // holder of the set sees the new contents.
        Set groupSet = dto.getContactGroups();
        if (groupSet == null) {
            groupSet = new HashSet<>();
            dto.setContactGroups(groupSet);
        } else {
            groupSet.clear();
        }
        // A null groups array throws NullPointerException after the old set has already been
        // cleared or created.
        for (int i = 0; i < groups.length; i++) {
            // The group's DTO itself is stored, so later edits to that group change this book's
            // set; duplicate DTOs collapse per the set's equality.
            groupSet.add(groups[i].getContactGroupDTO());
        }
    }

    /**
     * Sets new devices.
     *
     * @param devices
     *            The devices to set.
     */
    public void setDevices(final Device[] devices) {
        // Same in-place replacement as setGroups, applied to the devices set.
        Set deviceSet = dto.getDevices();
        if (deviceSet == null) {
            deviceSet = new HashSet<>();
            dto.setDevices(deviceSet);
        } else {
            deviceSet.clear();
        }
        // A null devices array throws NullPointerException after the old set has already been
        // cleared.
        for (int i = 0; i < devices.length; i++) {
            deviceSet.add(devices[i].getDeviceDTO());
        }
    }

    /**
     * Returns the contained DTO object.
     *
     * @return DTO Object
     */
    ContactBookDTO getContactBookDTO() {
        return dto;
    }
}
