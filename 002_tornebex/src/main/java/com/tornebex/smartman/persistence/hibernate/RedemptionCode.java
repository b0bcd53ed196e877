/*
 * Records one redemption code of a managed object, together with a udid string, a status string,
 * audit dates and a tan counter. The managed-object id and the code itself live in a
 * RedemptionCodeId key; getId, getCode and their setters pass through to it, so the key has to be
 * set through the constructor or setCompositeId before they are used. RcsManagedObject.toString
 * appends each of its codes, which calls this class's toString.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.RedemptionCodeDTO;

import java.util.Date;

/**
 * RedemptionCode POJO
 * 
 */
public class RedemptionCode implements RedemptionCodeDTO {
	
    /** identifier */
    private static final long serialVersionUID = -6260967074791638628L;

    /** persistent field */
    private RedemptionCodeId compositeId;
    
    /** nullable persistent field */
    private String udid;
    
    /** nullable persistent field */
    private String status;

    /** field for audit logging */
    private Date insertDate;

    /** field for audit logging */
    private Date updateDate;

    /** field for optimistic locking */
    private Integer tan;

    /* constructors */

    /** default constructor */
    public RedemptionCode() { }
    
    /** minimal constructor */
    public RedemptionCode(RedemptionCodeId compositeId) {
        // The key is stored by reference; setId and setCode write into this same instance.
        this.compositeId = compositeId;
    }
    
	/**
	 * @return the compositeId
	 */
	public RedemptionCodeId getCompositeId() {
		return compositeId;
	}

	/**
	 * @param compositeId the compositeId to set
	 */
	public void setCompositeId(RedemptionCodeId compositeId) {
		this.compositeId = compositeId;
	}

	@Override
	public Integer getId() {
		// Gives the owning managed object's id from the key, so codes of one object share this
		// value and differ only by code.
		return this.compositeId.getRcsobjectId();
	}

	@Override
	public void setId(Integer id) {
		this.compositeId.setRcsobjectId(id);
	}

	@Override
	public String getCode() {
		return this.compositeId.getCode();
	}

	@Override
	public void setCode(String code) {
		this.compositeId.setCode(code);
	}

	@Override
	public String getUdid() {
		return udid;
	}

	@Override
	public void setUdid(String udid) {
		this.udid = udid;
	}

	@Override
	public String getStatus() {
		return status;
	}

	@Override
	public void setStatus(String status) {
		this.status = status;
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

    /* methods */
   
    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer();
        // Output order is Id, Code, Status, UDID, then audit dates and tan; null fields print as
        // "null", e.g. "Id:2, Code:X1, Status:null, UDID:null, InsertDate:null, ...".
        buff.append(new StringBuilder("Id:").append(this.getId()).toString());
        buff.append(new StringBuilder(", Code:").append(this.getCode()).toString());
        buff.append(new StringBuilder(", Status:").append(this.getStatus()).toString());
        buff.append(new StringBuilder(", UDID:").append(this.getUdid()).toString());
        buff.append(new StringBuilder(", InsertDate:").append(this.getInsertDate()).toString());
        buff.append(new StringBuilder(", UpdateDate:").append(this.getUpdateDate()).toString());
        buff.append(new StringBuilder(", Tan:").append(this.getTan()).toString());
        return buff.toString();
    }

}
