package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.ContactDTO;
import com.tornebex.smartman.data.dao.ContactDetailDTO;
import com.tornebex.smartman.data.dao.ContactGroupDTO;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Represents a contact as business object. 
 * <p/>
 */
public class Contact implements Serializable{

    private static final long serialVersionUID = 2286872977018973061L;
    ContactDTO dto;

    /**
     * Creates a new instance of Contact from another that shares the original's data object,
     * so a change through either one is seen by both, as with the other business objects.
     * @param original original contact
     * @specification pre original != null
     */
    public Contact(Contact original) {
        this.dto = original.dto;
    }

    /**
     * Creates a new instance of contact
     */
    public Contact() {
        this.dto =
                BoUtil.getInstance().getCoreDtoFactory().createContactDTO();
    }

    /**
     * Creates a new instance of contact by a ContactDTO object. This object
     * wraps the transboundary object to find, load and update contact values in the database
     * @param dto wraps the transboundary object of contact
     * @specification pre dto != null
     */
    Contact(ContactDTO dto) throws IllegalArgumentException {
        if (dto == null) {
            throw new IllegalArgumentException("ContactDTO cannot be null");
        }
        this.dto = dto;
    }

    public Integer getId() {
        return this.dto.getId();
    }

    public Integer getCustomerId(){
        return this.dto.getCustomerId();
    }

    public ContactGroup[] getGroups(){
        Set groupSet = dto.getGroups();
        if (groupSet == null){
           return new ContactGroup[0];
        }
        ContactGroup[] result = new ContactGroup[groupSet.size()];
        Iterator iter = groupSet.iterator();
        int i = 0;
        while(iter.hasNext()){
            result[i++] = new ContactGroup((ContactGroupDTO) iter.next());
        }
        return result;
    }

    public ContactDetail[] getDetails(){
        Set detailSet = dto.getDetails();
        if (detailSet == null){
           return new ContactDetail[0];
        }
        ContactDetail[] result = new ContactDetail[detailSet.size()];
        Iterator iter = detailSet.iterator();
        int i = 0;
        while(iter.hasNext()){
            result[i++] = new ContactDetail((ContactDetailDTO) iter.next());
        }
        return result;
    }

    public void setDetails(ContactDetail[] details){
        Set dataSet = dto.getDetails();
        if (dataSet == null){
            dataSet = new HashSet();
            dto.setDetails(dataSet);
        } else {
            dataSet.clear();
        }

        for(int i=0; i<details.length; i++){
            dataSet.add(details[i].getContactDetailDTO());
        }
    }

    public void setGroups(ContactGroup[] groups){
        Set groupSet = dto.getGroups();
        if (groupSet == null){
            groupSet = new HashSet();
            dto.setGroups(groupSet);
        } else {
            groupSet.clear();
        }
        for(int i=0; i<groups.length; i++){
            groupSet.add(groups[i].getContactGroupDTO());
        }
    }
    
    /**
     * Returns the contained data access object for persistence handling
     * @return wrapped data access object
     */
    ContactDTO getContactDTO() {
        return dto;
    }
}
