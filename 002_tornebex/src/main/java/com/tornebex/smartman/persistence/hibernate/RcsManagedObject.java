package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.RcsMoDTO;

import java.util.Date;
import java.util.Iterator;
import java.util.Set;

/**
 * Persistent managed object of a customer, with its supported Os entries, the customers it is
 * visible to, its key/value properties and its redemption codes.
 */
public class RcsManagedObject implements RcsMoDTO {

    /** identifier field */
	private static final long serialVersionUID = -5420248259190881639L;
	/**
	 * Null until an id is assigned, either by the minimal constructor or by setId.
	 */
	private Integer id;

    /** nullable persistent field */
    private Integer customerId;

    /** nullable persistent field */
    private String internalName;

    /** nullable persistent field */
    private Integer internalVersion;

    /** nullable persistent field */
    private String name;

    /** nullable persistent field */
    private String description;

    /** nullable persistent field */
    private String version;

    /** nullable persistent field */
    private String objectType;

    /** nullable persistent field */
    private Boolean invisible;
    
    /** nullable persistent field of Os */
    private Set<Os> os;
    
    /** nullable persistent field of customer ids where the rcsobject should be visible */
    private Set<Integer> relatedCustomers;

    /** nullable persistent field of RcsManagedObjectProperty */
    private Set<RcsManagedObjectProperty> rcsmoProperties;
    
    /** nullable persistent field of RedemptionCode */
    private Set<RedemptionCode> redemptionCodes;
    
    /** field for audit logging */
    private Date insertDate;

    /** field for audit logging */
    private Date updateDate;

    /** field for optimistic locking */
    private Integer tan;
    
    /** default constructor */
    public RcsManagedObject() { }

    /** minimal constructor */
    public RcsManagedObject(Integer rcsobjectId) {
        this.id = rcsobjectId;
    }
    
    @Override
    public Integer getId() {
        return this.id;
    }

    @Override
    public void setId(Integer id) {
        this.id = id;
    }

    @Override
    public Integer getCustomerId() {
        return this.customerId;
    }

    @Override
    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

    @Override
    public String getInternalName() {
        return this.internalName;
    }

    @Override
    public void setInternalName(String internalName) {
        this.internalName = internalName;
    }

    @Override
    public Integer getInternalVersion() {
        return this.internalVersion;
    }

    @Override
    public void setInternalVersion(Integer internalVersion) {
        this.internalVersion = internalVersion;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getVersion() {
        return this.version;
    }

    @Override
    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String getObjectType() {
        return this.objectType;
    }

    @Override
    public void setObjectType(String rcsobjectType) {
        this.objectType = rcsobjectType;
    }

    @Override
    public Boolean getInvisible() {
        return this.invisible;
    }

    @Override
    public void setInvisible(Boolean invisible) {
        this.invisible = invisible;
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
    public Set<Os> getOs() {
        return this.os;
    }

    /**
     * Raw Set parameter: every element must be an Os, or toString fails at the cast.
     */
    @Override
    public void setOs(Set os) {
        this.os = os;
    }
    
    @Override
    public Set<Integer> getRelatedCustomers() {
        return this.relatedCustomers;
    }

    /**
     * Raw Set parameter: every element must be an Integer, or toString fails at the cast.
     */
    @Override
    public void setRelatedCustomers(Set customers) {
        this.relatedCustomers = customers;
    }

    @Override
    public Set<RcsManagedObjectProperty> getRcsmoProperties() {
        return this.rcsmoProperties;
    }

    /**
     * Raw Set parameter: every element must be an RcsManagedObjectProperty; the same holds for
     * setRedemptionCodes and RedemptionCode.
     */
    @Override
    public void setRcsmoProperties(Set rcsmoProperties) {
        this.rcsmoProperties = rcsmoProperties;
    }
    
    /** @return the redemptionCodes */
    @Override
    public Set<RedemptionCode> getRedemptionCodes() {
        return this.redemptionCodes;
    }

    /** @param redemptionCodes the redemptionCodes to set */
    @Override
    public void setRedemptionCodes(Set redemptionCodes) {
        this.redemptionCodes = redemptionCodes;
    }
    
    /**
     * Description and Invisible are not printed. Each set prints in its iteration order; a null
     * set prints as "[]", just like an empty one.
     */
    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append(new StringBuilder("Id:").append(this.getId()).toString());
        buff.append(new StringBuilder(", CustomerId:").append(this.getCustomerId()).toString());
        buff.append(new StringBuilder(", InternalName:").append(this.getInternalName()).toString());
        buff.append(new StringBuilder(", InternalVersion:").append(this.getInternalVersion()).toString());
        buff.append(new StringBuilder(", Name:").append(this.getName()).toString());
        buff.append(new StringBuilder(", Version:").append(this.getVersion()).toString());
        buff.append(new StringBuilder(", ObjectType:").append(this.getObjectType()).toString());
        buff.append(", Os: [");
        if (this.getOs() != null) {
        	Iterator<Os> iter = this.getOs().iterator();
        	while (iter.hasNext()) {
        		// add a string representation of each os
        		Os os = iter.next();
        		buff.append(os.getName());

                // add a comma followed by a space if another os exists
                if (iter.hasNext()) buff.append(", ");
        	}
        }
        buff.append("]");     
        buff.append(", Related customer ids: [");
        if (this.getRelatedCustomers() != null) {
        	Iterator<Integer> iter = this.getRelatedCustomers().iterator();
        	while (iter.hasNext()) {
        		// add a string representation of each id
        	    Integer cust = iter.next();
        		buff.append(cust);
        		
                // add a comma followed by a space if another id exists
        		if (iter.hasNext()) buff.append(", ");
        	}
        }
        buff.append("]");
        buff.append(", Properties: [");
        if (this.getRcsmoProperties() != null) {
        	Iterator<RcsManagedObjectProperty> iter = this.getRcsmoProperties().iterator();
        	while (iter.hasNext()) {
        		// add a string representation of each property
        		RcsManagedObjectProperty prop = iter.next();
        		// Each property prints as key=value, so a property with key "k" and value "v"
        		// gives "k=v"; a null value prints as "k=null".
        		buff.append(prop.getPropertyKey()).append("=").append(prop.getValue());

                // add a comma followed by a space if another property exists
                if (iter.hasNext()) buff.append(", ");
        	}
        }
        buff.append("]");
        
        buff.append(", RedemptionCodes: [");
        if (this.getRedemptionCodes() != null) {
        	Iterator<RedemptionCode> iter = this.getRedemptionCodes().iterator();
        	while (iter.hasNext()) {
        		// add a string representation of each code
        		RedemptionCode code = iter.next();
        		// Uses the full toString of each code, which includes its id, status, UDID and
        		// audit fields, unlike the other sets, which print one name each.
        		buff.append(code);

                // add a comma followed by a space if another code exists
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
