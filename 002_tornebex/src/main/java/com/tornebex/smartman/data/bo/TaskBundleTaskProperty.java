/*
 * Thin wrapper over a TaskBundleTaskPropertyDTO: the key and value accessors read and write the
 * DTO directly. The package-private getter hands that same DTO to TaskBundleTask.setProperties,
 * which puts it into the task's property set.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.TaskBundleTaskPropertyDTO;

import java.io.Serializable;

/**
 * Properties of a task (e.g. identifier, smstext).
 *
 */
public class TaskBundleTaskProperty implements Serializable {

	private static final long serialVersionUID = -2621831223900945143L;
	
	public static final String KEY_IDENTIFIER = "identifier"; //$NON-NLS-1$
	public static final String KEY_SMSTEXT = "smstext"; //$NON-NLS-1$
	
	TaskBundleTaskPropertyDTO property;
	
	public TaskBundleTaskProperty() {
		// Gets a new property DTO from the core DTO factory, passing null as its argument.
		this(BoUtil.getInstance().getCoreDtoFactory().createTaskBundleTaskPropertyDTO(null));
	}
	
	TaskBundleTaskProperty(TaskBundleTaskPropertyDTO property) {
		// Rejecting null here lets every accessor use the DTO without checks.
		if (property == null) {
			throw new IllegalArgumentException("TaskBundleTaskPropertyDto cannot be null"); //$NON-NLS-1$
		}
		this.property = property;
	}
	
	public String getPropertyKey() {
		return property.getPropertyKey();
	}
	
	public void setPropertyKey(String propertyKey) {
		property.setPropertyKey(propertyKey);
	}
	
	public String getValue() {
		return property.getValue();
	}
	
	public void setValue(String value) {
		property.setValue(value);
	}
	
	TaskBundleTaskPropertyDTO getTaskBundleTaskPropertyDTO() {
		return property;
	}
}
