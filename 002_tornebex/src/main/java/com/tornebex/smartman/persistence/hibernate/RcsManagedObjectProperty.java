/*
 * Stores one key/value property of a managed object: the owning object id and the property key
 * form the RcsManagedObjectPropertyId key, and only the value, audit dates and tan are kept
 * directly. getId, getPropertyKey and their setters forward to that key object, which must
 * therefore be assigned through the constructor or setCompositeId first. RcsManagedObject.toString
 * prints each property as key=value using getPropertyKey and getValue.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.RcsMoPropertyDTO;

import java.util.Date;

/**
 * RcsProperty
 * 
 */
public class RcsManagedObjectProperty implements RcsMoPropertyDTO {


	/** identifier */
	private static final long serialVersionUID = -7094242968939688018L;
	
	/** persistent field */
    private RcsManagedObjectPropertyId compositeId;
    
    /** nullable persistent field */
    private String value;

    /** field for audit logging */
    private Date insertDate;

    /** field for audit logging */
    private Date updateDate;

    /** field for optimistic locking */
    private Integer tan;

    /** default constructor */
    public RcsManagedObjectProperty() { }

    /** minimal constructor */
    public RcsManagedObjectProperty(RcsManagedObjectPropertyId compositeId) {
        // The given key instance is shared, not copied; setId and setPropertyKey later modify it
        // in place.
        this.compositeId = compositeId;
    }

    /** @return the compositeId */
    public RcsManagedObjectPropertyId getCompositeId() {
        return this.compositeId;
    }

    /** @param compositeId the compositeId to set */
    public void setCompositeId(RcsManagedObjectPropertyId compositeId) {
        this.compositeId = compositeId;
    }

    @Override
    public Integer getId() {
        // Returns the owning object's id, so all properties of one object report the same id and
        // differ only by property key.
        return this.compositeId.getRcsobjectId();
    }

    @Override
    public void setId(Integer id) {
        this.compositeId.setRcsobjectId(id);
    }

    @Override
    public String getPropertyKey() {
        return this.compositeId.getPropertyKey();
    }

    @Override
    public void setPropertyKey(String key) {
        // The key's fields feed RcsManagedObjectPropertyId.equals and hashCode, so renaming a
        // property changes the key's hash; do it only while the key is not held in a hash-based
        // collection.
        this.compositeId.setPropertyKey(key);
    }

    @Override
    public String getValue() {
        return this.value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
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
    
    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer();
        // Missing fields print as "null"; a property with id 4, key "color" and no value renders
        // as "Id:4, PropertyKey:color, Value:null, InsertDate:null, ...".
        buff.append(new StringBuilder("Id:").append(this.getId()).toString());
        buff.append(new StringBuilder(", PropertyKey:").append(this.getPropertyKey()).toString());
        buff.append(new StringBuilder(", Value:").append(this.getValue()).toString());
        buff.append(new StringBuilder(", InsertDate:").append(this.getInsertDate()).toString());
        buff.append(new StringBuilder(", UpdateDate:").append(this.getUpdateDate()).toString());
        buff.append(new StringBuilder(", Tan:").append(this.getTan()).toString());
        return buff.toString();
    }

}
