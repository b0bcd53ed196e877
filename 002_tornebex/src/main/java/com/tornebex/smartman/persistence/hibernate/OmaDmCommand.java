/*
 * Holds a command record behind OmaDmCommandDTO: identifiers, a position, a name, a result and
 * result value, dates, a tan value and a list of OmaDmCommandParameter entries. Accessors store
 * and return values as given. The list is kept by reference, so changes made through getParameter,
 * or to the list passed to setParameter, show up in this object. toString walks that list to print
 * each parameter after the command's own fields.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.OmaDmCommandDTO;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class OmaDmCommand
	implements
		OmaDmCommandDTO
{
	private static final long serialVersionUID = -713104794025856233L;
	
	private Integer id;
	private Integer position;
	private Integer foreignId;
	private String name;
	private String result;
	private String resultValue;
	/**
	 * Null until setParameter is called; toString treats null as having no parameters.
	 */
	private List<OmaDmCommandParameter> parameter;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;
	
	public OmaDmCommand() {
	    super();
	}
	
	public OmaDmCommand(
		Integer id)
	{
		super();
		this.id = id;
	}
	
	@Override
	public Integer getId() {
		return id;
	}
	@Override
	public void setId(Integer id) {
		this.id = id;
	}
	@Override
	public Integer getPosition() {
		return position;
	}
	@Override
	public void setPosition(Integer position) {
		this.position = position;
	}
	@Override
	public Integer getForeignId() {
		return foreignId;
	}
	@Override
	public void setForeignId(Integer foreignId) {
		this.foreignId = foreignId;
	}
	@Override
	public String getName() {
		return name;
	}
	@Override
	public void setName(String name) {
		this.name = name;
	}
	@Override
	public String getResult() {
		return result;
	}
	@Override
	public void setResult(String result) {
		this.result = result;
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
	public List<OmaDmCommandParameter> getParameter() {
		return parameter;
	}
	@Override
	public void setParameter(List parameter) {
		this.parameter = parameter;
	}
	
    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append("Id:").append(getId());
        buff.append(", Position:").append(getPosition());
        buff.append(", ForeignId:").append(getForeignId());
        buff.append(", Name:").append(getName());
        buff.append(", Result:").append(getResult());
        buff.append(", ResultValue:").append(getResultValue());
        buff.append(", InsertDate:").append(getInsertDate());
        buff.append(", UpdateDate:").append(getUpdateDate());
        buff.append(", Tan:").append(getTan());
        buff.append(", Parameter:");
        // A null list adds nothing after "Parameter:", so in that case the string ends with that
        // label.
        if (getParameter() != null) {
            for (Iterator<OmaDmCommandParameter> iter = getParameter().iterator(); iter.hasNext();) {
                OmaDmCommandParameter param = iter.next();
                // Null entries are skipped without output. A separator is added only when the
                // iterator has more elements, so a list [a, b] yields the text of a, then ", ",
                // then the text of b.
                if (param == null)
                    continue;
                
                // Each parameter contributes its own toString, so its id, position, node and other
                // fields appear inline with no brackets marking where one entry ends.
                buff.append(param.toString());
                if (iter.hasNext())
                    buff.append(", ");
            }
        }
        
        return buff.toString();
    }
	
}
