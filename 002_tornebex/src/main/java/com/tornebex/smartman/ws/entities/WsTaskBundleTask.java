/*
 * Carries one task of a bundle between the web-service form and TaskBundleTask. The type maps to
 * the wizard type by enum name. The identifier and message text travel as properties keyed
 * "identifier" and "smstext", and the other fields copy across directly.
 */
package com.tornebex.smartman.ws.entities;

import com.tornebex.smartman.data.bo.TaskBundleTask;
import com.tornebex.smartman.data.bo.TaskBundleTaskProperty;
import com.tornebex.smartman.ws.AttributeCheck;
import com.tornebex.smartman.ws.MandatoryValueMissingException;
import com.tornebex.smartman.ws.ValueOutOfRangeException;
import com.tornebex.smartman.ws.WsToBoConversionException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public class WsTaskBundleTask implements Serializable{
	
	@XmlTransient
	private static final long serialVersionUID = -707168292537725656L;
	@AttributeCheck(required=true)
	WsTaskBundleTaskType type;
	@AttributeCheck(required=true,minLength=1,maxLength=255)
	String name;
	/**
	 * Id of the object the task refers to; it is copied through unchanged and not checked here.
	 */
	Integer rcsObjectId;
	@AttributeCheck(maxLength=255)
	String identifier;
	@AttributeCheck(maxLength=255)
	String messageText;
	boolean enforce;
	
	@SuppressWarnings("unused")
	public WsTaskBundleTask(){}
	
	/**
	 * A null enforce flag reads as false. If a key appears more than once the last property wins,
	 * and other keys are ignored. valueOf throws IllegalArgumentException for a wizard type with
	 * no matching constant.
	 */
	public WsTaskBundleTask(TaskBundleTask org){
		this.type=WsTaskBundleTaskType.valueOf(org.getWizardType());
		this.name=org.getName();
		this.rcsObjectId=org.getRcsObjectId();
		this.enforce=org.getEnforce()!=null ? org.getEnforce().booleanValue() : false;
		TaskBundleTaskProperty[] props=org.getProperties();
		for (TaskBundleTaskProperty prop : props){
			if (prop.getPropertyKey().equals("identifier")){
				this.identifier=prop.getValue();
			}
			if (prop.getPropertyKey().equals("smstext")){
				this.messageText=prop.getValue();
			}
		}
	}
	
	/**
	 * Builds a fresh task on each call and leaves position and predecessor condition for the
	 * bundle to set. Empty or null text values produce no property, so the array holds zero, one
	 * or two entries, with smstext first.
	 */
	public TaskBundleTask toBoTaskBundleTask() throws WsToBoConversionException, MandatoryValueMissingException, ValueOutOfRangeException{
		AttributesChecker.validateAttributes(this);
		
		TaskBundleTask task=new TaskBundleTask();
		task.setName(name);
		task.setWizardType(type.toString());
		task.setRcsObjectId(rcsObjectId);
		task.setEnforce(enforce);
		List<TaskBundleTaskProperty> props=new ArrayList<TaskBundleTaskProperty>();
		if (messageText!=null && !messageText.isEmpty()){
			TaskBundleTaskProperty tmp=new TaskBundleTaskProperty();
			tmp.setPropertyKey("smstext");
			tmp.setValue(messageText);
			props.add(tmp);
		}
		if (identifier!=null && !identifier.isEmpty()){
			TaskBundleTaskProperty tmp=new TaskBundleTaskProperty();
			tmp.setPropertyKey("identifier");
			tmp.setValue(identifier);
			props.add(tmp);
		}
		task.setProperties(props.toArray(new TaskBundleTaskProperty[props.size()]));
		
		return task;
	}

	public WsTaskBundleTaskType getType() {
		return type;
	}

	public String getName() {
		return name;
	}
	
	public Integer getRcsObjectId() {
		return rcsObjectId;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getMessageText() {
		return messageText;
	}
}
