/*
 * Holds one parameter of a command behind OmaDmCommandParameterDTO: a composite key of command id
 * and position, plus node, value, type, format, result value, rcsMoRef, rcsMoEncodeB64, dates and
 * a tan value. The id and position accessors go through the OmaDmCommandParameterId in
 * compositeId; the other fields are stored and returned as given. The two setters create that key
 * on first use, so an object built with the no-argument constructor can be filled by setId and
 * setPosition in either order. The two getters still need a key already in place.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.OmaDmCommandParameterDTO;

import java.util.Date;

public class OmaDmCommandParameter
	implements
		OmaDmCommandParameterDTO
{
	private static final long serialVersionUID = -8906031498557592758L;
	
	/**
	 * Shared by the id and position accessors and toString; it is created lazily by setId or
	 * setPosition and replaced whole by setCompositeId.
	 */
	private OmaDmCommandParameterId compositeId;
	private String node;
	private String value;
	private String type;
	private String format;
	private String resultValue;
	private Integer rcsMoRef;
	private Boolean rcsMoEncodeB64;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;
	
	public OmaDmCommandParameter() {
	    super();
	}
	
	public OmaDmCommandParameter(
		OmaDmCommandParameterId compositeId)
	{
		super();
		this.compositeId = compositeId;
	}

	public OmaDmCommandParameterId getCompositeId() {
		return compositeId;
	}
	public void setCompositeId(OmaDmCommandParameterId compositeId) {
		this.compositeId = compositeId;
	}
	
	public Integer getId() {
		// Reads through compositeId with no null check, so the constructor, setCompositeId, setId
		// or setPosition must have set the key first.
		return compositeId.getCommandId();
	}
	public void setId(Integer id) {
	    // Creates an empty key only on first use, so calling setId and then setPosition on a fresh
	    // object fills one key with both values rather than making two.
	    if (compositeId == null) {
	        compositeId = new OmaDmCommandParameterId();
	    }
		compositeId.setCommandId(id);
	}
	
	public Integer getPosition() {
		return compositeId.getPosition();
	}
	public void setPosition(Integer position) {
        if (compositeId == null) {
            compositeId = new OmaDmCommandParameterId();
        }
		compositeId.setPosition(position);
	}
	
	@Override
	public String getNode() {
		return node;
	}
	@Override
	public void setNode(String node) {
		this.node = node;
	}
	@Override
	public String getValue() {
		return value;
	}
	@Override
	public void setValue(String value) {
		this.value = value;
	}
	@Override
    public Integer getRcsMoRef() {
        return rcsMoRef;
    }
	@Override
    public void setRcsMoRef(Integer rcsMoRef) {
        this.rcsMoRef = rcsMoRef;
    }
	@Override
    public Boolean getRcsMoEncodeB64() {
        return rcsMoEncodeB64;
    }
	@Override
    public void setRcsMoEncodeB64(Boolean rcsMoEncodeB64) {
        this.rcsMoEncodeB64 = rcsMoEncodeB64;
    }
	@Override
	public String getResultValue() {
		return resultValue;
	}
	@Override
	public void setResultValue(String resultValue) {
		this.resultValue = resultValue;
	}
	@Override
	public String getType() {
		return type;
	}
	@Override
	public void setType(String type) {
		this.type = type;
	}
	@Override
	public String getFormat() {
		return format;
	}
	@Override
	public void setFormat(String format) {
		this.format = format;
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
        // Lists the key parts and most fields; format is not included.
        StringBuffer buff = new StringBuffer();
        buff.append("Id:").append(getId());
        buff.append(", Position:").append(getPosition());
        buff.append(", Node:").append(getNode());
        buff.append(", Value:").append(getValue());
        buff.append(", Type:").append(getType());
        buff.append(", RcsMoRef:").append(getRcsMoRef());
        buff.append(", RcsMoEncodeB64:").append(getRcsMoEncodeB64());
        buff.append(", ResultValue:").append(getResultValue());
        buff.append(", InsertDate:").append(getInsertDate());
        buff.append(", UpdateDate:").append(getUpdateDate());
        buff.append(", Tan:").append(getTan());
        return buff.toString();
    }
}
