/*
 * A mutable record of a task entry: an Integer id, ordering and linking Integers, a few string
 * attributes, a Boolean flag, dates, and an attached Set of TaskBundleTaskProperty key/value
 * entries. Each accessor stores or returns its value unchanged, with no parsing, validation or
 * copying. The only logic is toString, which writes the scalar fields in a fixed order and then
 * appends the properties as key=value pairs.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.TaskBundleTaskDTO;
import com.tornebex.smartman.data.dao.TaskBundleTaskPropertyDTO;

import java.util.Date;
import java.util.Iterator;
import java.util.Set;

public class TaskBundleTask implements TaskBundleTaskDTO {

	private static final long serialVersionUID = -1463828767152447149L;
	// Fields

	private Integer id;
	/**
	 * A plain Integer that may be null; nothing here enforces uniqueness or ordering among tasks.
	 */
	private Integer position;
	private Integer foreignId;
	private String name;
	/**
	 * Stored as free text; nothing in this class interprets or checks it.
	 */
	private String wizardType;
	/**
	 * Kept as an unparsed string; toString prints it just after the name, even though it is
	 * declared later.
	 */
	private String predecessorCondition;
	private Integer rcsObjectId;
	/**
	 * A Boolean object, so null is a third state besides true and false, and toString prints it as
	 * "null".
	 */
	private Boolean enforce;
	private Integer transitionId;
	/**
	 * A Set drops duplicates by the elements' equals; TaskBundleTaskProperty does not override
	 * equals, so two property objects with the same key are both kept. Iteration order is whatever
	 * the supplied Set gives.
	 */
	private Set<TaskBundleTaskProperty> properties;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public TaskBundleTask() {
	}

	/** minimal constructor */
	public TaskBundleTask(Integer id) {
		// Only the id is set; the property set stays null, so toString prints nothing after
		// "Properties:".
		this.id = id;
	}

	// Property accessors

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.TaskBundleTaskDTO#getId()
	 */
	public Integer getId() {
		return this.id;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.TaskBundleTaskDTO#setId(java.lang.Integer)
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.TaskBundleTaskDTO#getPosition()
	 */
	public Integer getPosition() {
		return this.position;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.TaskBundleTaskDTO#setPosition(java.lang.Integer)
	 */
	public void setPosition(Integer position) {
		this.position = position;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.TaskBundleTaskDTO#getForeignId()
	 */
	public Integer getForeignId() {
		return this.foreignId;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.TaskBundleTaskDTO#setForeignId(java.lang.Integer)
	 */
	public void setForeignId(Integer foreignId) {
		this.foreignId = foreignId;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.TaskBundleTaskDTO#getName()
	 */
	public String getName() {
		return this.name;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.TaskBundleTaskDTO#setName(java.lang.String)
	 */
	public void setName(String name) {
		this.name = name;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.TaskBundleTaskDTO#getWizardType()
	 */
	public String getWizardType() {
		return this.wizardType;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.TaskBundleTaskDTO#setWizardType(java.lang.String)
	 */
	public void setWizardType(String wizardType) {
		this.wizardType = wizardType;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.TaskBundleTaskDTO#getRcsObjectId()
	 */
	public Integer getRcsObjectId() {
		return this.rcsObjectId;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.TaskBundleTaskDTO#setRcsObjectId(java.lang.Integer)
	 */
	public void setRcsObjectId(Integer rcsObjectId) {
		this.rcsObjectId = rcsObjectId;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.TaskBundleTaskDTO#getEnforce()
	 */
	public Boolean getEnforce() {
		return this.enforce;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.TaskBundleTaskDTO#setEnforce(java.lang.Boolean)
	 */
	public void setEnforce(Boolean enforce) {
		this.enforce = enforce;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.TaskBundleTaskDTO#getTransitionId()
	 */
	public Integer getTransitionId() {
		return this.transitionId;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.TaskBundleTaskDTO#setTransitionId(java.lang.Integer)
	 */
	public void setTransitionId(Integer transitionId) {
		this.transitionId = transitionId;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.TaskBundleTaskDTO#getProperties()
	 */
	public Set<TaskBundleTaskProperty> getProperties() {
		return this.properties;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.TaskBundleTaskDTO#setProperties(java.util.Set)
	 */
	public void setProperties(Set properties) {
		this.properties = properties;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.TaskBundleTaskDTO#getPredecessorCondition()
	 */
	public String getPredecessorCondition() {
		return predecessorCondition;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.TaskBundleTaskDTO#setPredecessorCondition(java.lang.String)
	 */
	public void setPredecessorCondition(String predecessorCondition) {
		this.predecessorCondition = predecessorCondition;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.TaskBundleTaskDTO#getInsertDate()
	 */
	public Date getInsertDate() {
		return this.insertDate;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.TaskBundleTaskDTO#setInsertDate(java.util.Date)
	 */
	public void setInsertDate(Date insertDate) {
		this.insertDate = insertDate;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.TaskBundleTaskDTO#getUpdateDate()
	 */
	public Date getUpdateDate() {
		return this.updateDate;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.TaskBundleTaskDTO#setUpdateDate(java.util.Date)
	 */
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.TaskBundleTaskDTO#getTan()
	 */
	public Integer getTan() {
		return this.tan;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.TaskBundleTaskDTO#setTan(java.lang.Integer)
	 */
	public void setTan(Integer tan) {
		this.tan = tan;
	}

	@Override
	public String toString() {
		StringBuffer buff = new StringBuffer();

		// The output order is fixed by these lines and differs from the field order:
		// predecessorCondition comes right after name, and enforce follows transitionId.
		buff.append("Id:").append(this.getId());
		buff.append(", Position:").append(this.getPosition());
		buff.append(", ForeignId:").append(this.getForeignId());
		buff.append(", Name:").append(this.getName());
		buff.append(", PredecessorCondition:").append(this.getPredecessorCondition());
		buff.append(", WizardType:").append(this.getWizardType());
		buff.append(", RcsObjectID:").append(this.getRcsObjectId());
		buff.append(", TransitionID:").append(this.getTransitionId());
		buff.append(", Enforce:").append(this.getEnforce());
		buff.append(", InsertDate:").append(this.getInsertDate());
		buff.append(", UpdateDate:").append(this.getUpdateDate());
		buff.append(", Tan:").append(this.getTan());
		// No space follows the label, and a null or empty set leaves nothing after it.
		buff.append(", Properties:");
		if (this.getProperties() != null) {
			// Elements are read only through the TaskBundleTaskPropertyDTO interface, so only its
			// getPropertyKey and getValue are used here.
			for (Iterator<? extends TaskBundleTaskPropertyDTO> iter = this.getProperties().iterator(); iter.hasNext();) {
				TaskBundleTaskPropertyDTO param = iter.next();
				// Null elements are skipped without writing a pair.
				if (param == null) {
					continue;
				}
				buff.append(param.getPropertyKey());
				buff.append("=");
				// The value is appended as is, so a null value prints "null"; for the set
				// {color=red, size=null} the tail reads "Properties:color=red, size=null", in the
				// set's iteration order.
				buff.append(param.getValue());
				// A separator is written only when another element follows, so none trails the
				// last element.
				if (iter.hasNext()) {
					buff.append(", ");
				}
			}
		}

		return buff.toString();
	}

}
