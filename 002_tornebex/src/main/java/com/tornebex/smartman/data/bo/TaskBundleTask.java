/*
 * Wraps a TaskBundleTaskDTO as a business object. Plain getters and setters pass straight through
 * to the DTO. Properties are held twice: as an array of TaskBundleTaskProperty wrappers and as the
 * DTO's set of property DTOs. The constructor builds the array from the set, and setProperties
 * rewrites the set from the array. Static helpers convert predecessor conditions between a
 * comma-separated string and an Integer array.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.TaskBundleTaskDTO;
import com.tornebex.smartman.data.dao.TaskBundleTaskPropertyDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A task. A task has properties (e.g. identifier, smstext).
 *
 */
public class TaskBundleTask implements Serializable {

	private static final long serialVersionUID = 5950537791881016223L;
	private static final Log logger = LogFactory.getLog(TaskBundleTask.class.getName());
	
	public static final String TYPE_MDMAGENTINSTALL = "MDMAgentInstall"; //$NON-NLS-1$
	public static final String TYPE_SOFTWAREINSTALL = "SoftwareInstall"; //$NON-NLS-1$
	public static final String TYPE_COMMANDBUNDLETRANSFER = "CommandBundleTransfer"; //$NON-NLS-1$
	public static final String TYPE_WINMOBILEPROFILETRANSFER = "WinMobileProfileTransfer"; //$NON-NLS-1$
	public static final String TYPE_TEXTSMS = "TextSms"; //$NON-NLS-1$
	public static final String TYPE_WIPE = "Wipe"; //$NON-NLS-1$
	public static final String TYPE_RESOLVE_ACTIVESYNCID = "ResolveActiveSyncId"; //$NON-NLS-1$
	public static final String TYPE_TRIGGER_SMSEC_SCAN = "TriggerSmsecScan"; //$NON-NLS-1$
	public static final String TYPE_ANDROID_PROFILETRANSFER = "AndroidProfileTransfer"; //$NON-NLS-1$
	public static final String TYPE_ANDROID_PROFILEREMOVAL = "AndroidProfileRemoval"; //$NON-NLS-1$
	public static final String TYPE_IOSMDM_BOOTSTRAP = "IOSMDMBootstrap"; //$NON-NLS-1$
	public static final String TYPE_IOSMDM_PROFILETRANSFER = "IOSMDMProfileTransfer"; //$NON-NLS-1$
	public static final String TYPE_IOSMDM_PROFILEREMOVAL = "IOSMDMProfileRemoval"; //$NON-NLS-1$
	public static final String TYPE_IOSMDM_PROVISIONINGPROFILETRANSFER = "IOSMDMProvisioningProfileTransfer"; //$NON-NLS-1$
	public static final String TYPE_IOSMDM_PROVISIONINGPROFILEREMOVAL = "IOSMDMProvisioningProfileRemoval"; //$NON-NLS-1$

	/**
	 * Backing DTO; every field accessor reads or writes this object directly.
	 */
	TaskBundleTaskDTO task;
	
	/**
	 * Never null after construction: it is either built from the DTO's set or empty.
	 */
	TaskBundleTaskProperty[] properties;
	
	public TaskBundleTask() {
		// Gets a fresh DTO from the core DTO factory.
		this(BoUtil.getInstance().getCoreDtoFactory().createTaskBundleTaskDTO());
	}
	
	TaskBundleTask(TaskBundleTaskDTO task) {
		if (task == null) {
			throw new IllegalArgumentException("TaskBundleTaskDto cannot be null"); //$NON-NLS-1$
		}
		this.task = task;
		if (task.getProperties() != null) {
			List<TaskBundleTaskProperty> paramList = new ArrayList<TaskBundleTaskProperty>();
			Iterator<TaskBundleTaskPropertyDTO> iter = this.task.getProperties().iterator();
			while (iter.hasNext()) {
				TaskBundleTaskPropertyDTO param = iter.next();
				// Null entries are skipped, so the array can be shorter than the set; its order
				// follows the set's iteration order.
				if (param == null) {
					continue;
				}
				paramList.add(new TaskBundleTaskProperty(param));
			}					
			this.properties = paramList.toArray(new TaskBundleTaskProperty[paramList.size()]);
		} else {
			this.properties = new TaskBundleTaskProperty[0];
		}
	}
	
	public String getName() {
		return task.getName();
	}
	
	public void setName(String name) {
		task.setName(name);
	}
	
	public String getWizardType() {
		return task.getWizardType();
	}
	
	public void setWizardType(String wizardType) {
		task.setWizardType(wizardType);
	}
	
	public String getPredecessorCondition() {
		return task.getPredecessorCondition();
	}
	
	/**
	 * Save the predecessor condition in a CSV-like format, e.g.
	 * <pre>
	 * 1,2,3
	 * 15
	 * 7,54
	 * </pre>
	 * If you want to create such a String from an array of Integers use createPredecessorCondition.
	 * 
	 * @param predecessorCondition
	 * @see #createPredecessorCondition(Integer[])
	 */
	public void setPredecessorCondition(String predecessorCondition) {
		task.setPredecessorCondition(predecessorCondition);
	}

	public TaskBundleTaskProperty[] getProperties() {
		return properties;
	}
	
	public TaskBundleTaskProperty getPropertyByKey(String key) {
		// Linear search that returns the first property whose key equals the given key, or null
		// when none does.
		for (TaskBundleTaskProperty prop : properties) {
			if (prop.getPropertyKey().equals(key)) {
				return prop;
			}
		}
		return null;
	}
	
	public Integer getPosition() {
		return task.getPosition();
	}
	
	public void setPosition(Integer position) {
		task.setPosition(position);
	}
	
	public Integer getRcsObjectId() {
		return task.getRcsObjectId();
	}
	
	public void setRcsObjectId(Integer rcsObjectId) {
		task.setRcsObjectId(rcsObjectId);
	}	
	
	public Boolean getEnforce() {
		return task.getEnforce();
	}
	
	public void setEnforce(Boolean enforce) {
		task.setEnforce(enforce);
	}	

	public Integer getTransitionId() {
		return task.getTransitionId();
	}
	
	public void setProperties(TaskBundleTaskProperty[] properties) {
		Set<TaskBundleTaskPropertyDTO> props = task.getProperties();
		if (props != null) {
			// The existing set is cleared in place so the DTO keeps the same set instance; a new
			// set is created only when the DTO had none.
			props.clear();
		} else {
			props = new HashSet<TaskBundleTaskPropertyDTO>();
			task.setProperties(props);
		}
		for (int i=0; i<properties.length; i++) {
			props.add(properties[i].getTaskBundleTaskPropertyDTO());
		}
		// The caller's array itself is stored; replacing one of its elements later does not update
		// the DTO's set.
		this.properties = properties;
	}
	
	TaskBundleTaskDTO getTaskBundleTaskDTO() {
		return task;
	}
	
	/**
	 * Splits on commas without trimming, so "7,54" gives [7, 54] but "7, 54" fails. Any bad token
	 * logs the error and returns null rather than a partial array; null or empty input also
	 * returns null.
	 */
	public static synchronized Integer[] parsePredecessorCondition(String conditions) {
		if (conditions == null || conditions.length() == 0) {
			return null;
		}
		try {
			String[] tokens = conditions.split(","); //$NON-NLS-1$
			Integer[] ret = new Integer[tokens.length];
			int pos = 0;
			for (String string : tokens) {
				ret[pos++] = Integer.parseInt(string);
			}
			return ret;
		} catch (Exception e) {
			logger.error("could not parse predecessor conditions \"" + conditions + "\"", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return null;
	}
	
	/**
	 * Inverse of parsePredecessorCondition: [1, 2, 3] gives "1,2,3". A null element is written as
	 * "null", and a null or empty array gives null rather than an empty string.
	 */
	public static synchronized String createPredecessorCondition(Integer[] conditions) {
		if (conditions == null || conditions.length == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i=0; i<conditions.length; i++) {
			sb.append(String.valueOf(conditions[i]));
			if (i<conditions.length-1) {
				sb.append(","); //$NON-NLS-1$
			}
		}
		return sb.toString();
	}
}
