/*
 * A single key/value property linked to a task by the Integer taskBundleTaskId, with its own id,
 * dates and tan. Accessors pass values through unchanged, and toString prints every field on one
 * line. No equals or hashCode is defined, so instances compare by identity, which is how a Set of
 * them in TaskBundleTask tells entries apart.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.TaskBundleTaskPropertyDTO;

import java.util.Date;

public class TaskBundleTaskProperty implements TaskBundleTaskPropertyDTO {

	private static final long serialVersionUID = 1517053116261619634L;
	// Fields

	private Integer id;
	/**
	 * A plain Integer rather than a reference to a TaskBundleTask object; nothing here checks it
	 * against any task's id.
	 */
	private Integer taskBundleTaskId;
	/**
	 * Key and value are unchecked strings that may be null or empty; TaskBundleTask.toString
	 * prints them as key=value.
	 */
	private String propertyKey;
	private String value;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public TaskBundleTaskProperty() {
	}

	/** minimal constructor */
	public TaskBundleTaskProperty(Integer taskBundleTaskId) {
		// Only the owning task's id is set here; key, value and id all remain null.
		this.taskBundleTaskId = taskBundleTaskId;
	}

	// Property accessors

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.TaskBundleTaskPropertyDTO#getId()
	 */
	public Integer getId() {
		return this.id;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.TaskBundleTaskPropertyDTO#setId(java.lang.Integer)
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.TaskBundleTaskPropertyDTO#getTaskBundleTaskId()
	 */
	public Integer getTaskBundleTaskId() {
		return this.taskBundleTaskId;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.TaskBundleTaskPropertyDTO#setTaskBundleTaskId(java.lang.Integer)
	 */
	public void setTaskBundleTaskId(Integer taskBundleTaskId) {
		this.taskBundleTaskId = taskBundleTaskId;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.TaskBundleTaskPropertyDTO#getPropertyKey()
	 */
	public String getPropertyKey() {
		return this.propertyKey;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.TaskBundleTaskPropertyDTO#setPropertyKey(java.lang.String)
	 */
	public void setPropertyKey(String propertyKey) {
		this.propertyKey = propertyKey;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.TaskBundleTaskPropertyDTO#getValue()
	 */
	public String getValue() {
		return this.value;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.TaskBundleTaskPropertyDTO#setValue(java.lang.String)
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.TaskBundleTaskPropertyDTO#getInsertDate()
	 */
	public Date getInsertDate() {
		return this.insertDate;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.TaskBundleTaskPropertyDTO#setInsertDate(java.util.Date)
	 */
	public void setInsertDate(Date insertDate) {
		this.insertDate = insertDate;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.TaskBundleTaskPropertyDTO#getUpdateDate()
	 */
	public Date getUpdateDate() {
		return this.updateDate;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.TaskBundleTaskPropertyDTO#setUpdateDate(java.util.Date)
	 */
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.TaskBundleTaskPropertyDTO#getTan()
	 */
	public Integer getTan() {
		return this.tan;
	}

	/* (non-Javadoc)
	 * @see com.tornebex.smartman.data.dao.TaskBundleTaskPropertyDTO#setTan(java.lang.Integer)
	 */
	public void setTan(Integer tan) {
		this.tan = tan;
	}
	
	@Override
	public String toString() {
		StringBuffer buff = new StringBuffer();

		// For id 9, task id 3, key "color" and value "red", the output begins "Id:9,
		// TaskBundleTaskId:3, PropertyKey:color, Value:red"; null fields print as "null".
		buff.append("Id:").append(this.getId());
		buff.append(", TaskBundleTaskId:").append(this.getTaskBundleTaskId());
		buff.append(", PropertyKey:").append(this.getPropertyKey());
		buff.append(", Value:").append(this.getValue());
		buff.append(", InsertDate:").append(this.getInsertDate());
		buff.append(", UpdateDate:").append(this.getUpdateDate());
		buff.append(", Tan:").append(this.getTan());

		return buff.toString();
	}
	
}
