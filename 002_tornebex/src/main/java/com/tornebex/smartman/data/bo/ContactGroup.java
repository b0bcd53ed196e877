package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.bo.exception.CheckException;
import com.tornebex.smartman.data.dao.ContactGroupDTO;

import java.io.Serializable;

/**
 * A Value Object Class for Storage of contactGroups.
 *
 */
public class ContactGroup implements Serializable {
    /**
     * Serialization identifier.
     */
    private static final long serialVersionUID = 5320869646158567450L;

    /**
     * Holder of the group data.
     */
    ContactGroupDTO dto;

    /**
     * Member Collection.
     */
    Contact[] contacts;

    /**
     * Constructs the contactgroup.
     *
     * @param original
     *            contact group
     * @param contacts
     *            contacts
     */
    public ContactGroup(final ContactGroupDTO original, final Contact[] contacts) {
        super();
        this.dto = original;
        // A null contacts array is normalised to an empty array here.
        setContacts(contacts);
    }

    /**
     * Constructs an empty ContactGroup.
     */
    public ContactGroup() {
        dto = BoUtil.getInstance().getCoreDtoFactory().createContactGroupDTO();
        // The empty constructor also leaves contacts non-null.
        contacts = new Contact[] {};
    }

    /**
     * Constructs the ContactGroup from the given information.
     * This Constructor is only meant for internal use in the BO Package.
     *
     * @param dto
     *            ContactGroupDTO
     * @throws IllegalArgumentException
     *             if dto = null
     */
    ContactGroup(final ContactGroupDTO dto) throws IllegalArgumentException {
        if (dto == null) {
            throw new IllegalArgumentException("ContactGroupDTO cannot be null");
        }
        // This constructor leaves contacts null, so getContacts returns null until setContacts is
        // called.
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
     * Returns the contactBookId.
     *
     * @return Integer
     */
    public Integer getContactBookId() {
        return dto.getContactBookId();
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
     * Returns the contacts.
     *
     * @return contacts
     */
    public Contact[] getContacts() {
        // The internal array is returned without copying, so callers can change its elements in
        // place.
        return contacts;
    }

    /**
     * Sets a new array of contacts.
     *
     * @param contacts
     *            contacts
     */
    public void setContacts(final Contact[] contacts) {
        if (contacts == null) {
            this.contacts = new Contact[0];
        } else {
            this.contacts = contacts;
        }
    }

    /**
     * Sets a new contactBookId. To preserve data consistency, you cannot set the
     * contactBookId after it was set once. You can re-set the exact same value.
     *
     * @param contactBookId contactBookId
     * @throws CheckException if the contactBookId was already set and the value
     * changed.
     */
    public void setContactBookId(final Integer contactBookId) throws CheckException {
        if (dto.getContactBookId() != null) {
            // A null contactBookId throws NullPointerException once an id is already set; when no
            // id is set yet, null is accepted.
            if (dto.getContactBookId().intValue() != contactBookId.intValue()) {
                throw new CheckException("ContactGroup is already assigned to ContactBookId \""
                        + dto.getContactBookId().intValue()
                        + "\". Group association cannot be changed.");
            }
        }
        // Setting the same value again is allowed and simply rewrites it.
        dto.setContactBookId(contactBookId);
    }

    /**
     * Returns the contained DTO object.
     *
     * @return DTO Object
     */
    ContactGroupDTO getContactGroupDTO() {
        return dto;
    }
}
