package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.PublicationDTO;

import java.util.Date;
import java.util.Iterator;
import java.util.Set;

/**
 * Persistent publication of a customer, linking a set of files to the devices that receive them.
 */
public class Publication implements PublicationDTO {

    /** identifier field */
    private static final long serialVersionUID = 758485899295137962L;
    /**
     * Null until an id is assigned, either by the minimal constructor or by setId.
     */
    private Integer id;

    /** nullable persistent field */
    private Integer customerId;

    /** nullable persistent field */
    private String name;

    /** nullable persistent field */
    private String description;

    /** nullable persistent field */
    private String path;

    /** nullable persistent field */
    private Boolean pushChanges;

    /** nullable persistent field */
    private Boolean sendNotification;

    /** nullable persistent field */
    private String notificationText;

    /** nullable persistent field */
    private Set<PublicationFile> files;

    /** nullable persistent field */
    private Set<Device> devices;

    /** field for audit logging */
    private Date insertDate;

    /** field for audit logging */
    private Date updateDate;

    /** field for optimistic locking */
    private Integer tan;

    /** default constructor */
    public Publication() { }

    /** minimal constructor */
    public Publication(Integer id) {
        this.id = id;
    }

    /** @return the id */
    @Override
    public Integer getId() {
        return this.id;
    }

    /** @param id the id to set */
    @Override
    public void setId(Integer id) {
        this.id = id;
    }

    /** @return the customerId */
    @Override
    public Integer getCustomerId() {
        return this.customerId;
    }

    /** @param customerId the customerId to set */
    @Override
    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

    /** @return the name */
    @Override
    public String getName() {
        return this.name;
    }

    /** @param name the name to set */
    @Override
    public void setName(String name) {
        this.name = name;
    }

    /** @return the description */
    @Override
    public String getDescription() {
        return this.description;
    }

    /** @param description the description to set */
    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    /** @return the path */
    @Override
    public String getPath() {
        return this.path;
    }

    /** @param path the path to set */
    @Override
    public void setPath(String path) {
        this.path = path;
    }

    /** @return the push changes */
    @Override
    public Boolean getPushChanges() {
        return this.pushChanges;
    }

    /** @param pushChanges the push changes to set */
    @Override
    public void setPushChanges(Boolean pushChanges) {
        this.pushChanges = pushChanges;
    }

    /** @return the send notification */
    @Override
    public Boolean getSendNotification() {
        return this.sendNotification;
    }

    /** @param sendNotification the send notification to set */
    @Override
    public void setSendNotification(Boolean sendNotification) {
        this.sendNotification = sendNotification;
    }

    /** @return the notificationText */
    @Override
    public String getNotificationText() {
        return this.notificationText;
    }

    /** @param notificationText the notificationText to set */
    @Override
    public void setNotificationText(String notificationText) {
        this.notificationText = notificationText;
    }

    /** @return the files */
    @Override
    public Set<PublicationFile> getFiles() {
        return this.files;
    }

    /** @param files the files to set */
    @Override
    public void setFiles(Set files) {
        this.files = files;
    }

    /** @return the devices */
    @Override
    public Set<Device> getDevices() {
        return this.devices;
    }

    /** @param devices the devices to set */
    @Override
    public void setDevices(Set devices) {
        this.devices = devices;
    }

    @Override
    public Date getInsertDate() {
        return insertDate;
    }

    @Override
    public void setInsertDate(Date insertDate) {
        this.insertDate = insertDate;
    }

    @Override
    public Date getUpdateDate() {
        return updateDate;
    }

    @Override
    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    @Override
    public Integer getTan() {
        return tan;
    }

    @Override
    public void setTan(Integer tan) {
        this.tan = tan;
    }

    /**
     * Files and devices print by file name and device name only, which keeps the output short; for
     * example two files "a.txt" and "b.txt" give "Files: [a.txt, b.txt]".
     */
    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append(new StringBuilder("Id:").append(this.getId()).toString());
        buff.append(new StringBuilder(", CustomerId:").append(this.getCustomerId()).toString());
        buff.append(new StringBuilder(", Name:").append(this.getName()).toString());
        buff.append(new StringBuilder(", Description:").append(this.getDescription()).toString());
        buff.append(new StringBuilder(", Path:").append(this.getPath()).toString());
        buff.append(new StringBuilder(", PushChanges:").append(this.getPushChanges()).toString());
        buff.append(new StringBuilder(", SendNotification:").append(this.getSendNotification()).toString());
        buff.append(new StringBuilder(", NotificationText:").append(this.getNotificationText()).toString());
        buff.append(", Files: [");
        // A null set prints as "[]", the same as an empty set, so the output cannot tell the two
        // apart.
        if (this.getFiles() != null) {
        	Iterator<PublicationFile> iter = this.getFiles().iterator();
        	while (iter.hasNext()) {
        		// add a string representation of each file
        		PublicationFile file = iter.next();
        		// A null element in the set would throw a NullPointerException here.
        		buff.append(file.getFile());
        		
        		// add a comma followed by a space if another file exists
        		if (iter.hasNext()) buff.append(", ");
        	}
        }
        buff.append("]");
        buff.append(", Devices: [");
        // Same rule as for the files: a null set prints as "[]".
        if (this.getDevices() != null) {
        	Iterator<Device> iter = this.getDevices().iterator();
        	while (iter.hasNext()) {
        		// add a string representation of each device
        		Device dev = iter.next();
        		buff.append(dev.getName());
        		
        		// add a comma followed by a space if another device exists
        		if (iter.hasNext()) buff.append(", ");
        	}
        }
        buff.append("]");
        buff.append(new StringBuilder(", InsertDate:").append(this.getInsertDate()).toString());
        buff.append(new StringBuilder(", UpdateDate:").append(this.getUpdateDate()).toString());
        buff.append(new StringBuilder(", Tan:").append(this.getTan()).toString());
        return buff.toString();
    }
}
