/*
 * Converts task bundles between the web-service form and RcsMoTaskBundle. The constructor accepts
 * only an RcsMo of type "TaskBundle" and loads its detailed form to wrap each stored task.
 * toBoTaskBundle validates the fields, creates a new bundle or loads the stored one by id, and
 * copies name, version and operating systems. It then rebuilds the whole task list from the
 * submitted array, whose order sets each task's position and predecessor condition.
 */
package com.tornebex.smartman.ws.entities;

import com.tornebex.smartman.data.bo.Os;
import com.tornebex.smartman.data.bo.RcsMo;
import com.tornebex.smartman.data.bo.RcsMoBO;
import com.tornebex.smartman.data.bo.RcsMoTaskBundle;
import com.tornebex.smartman.data.bo.TaskBundleTask;
import com.tornebex.smartman.data.bo.exception.WrongRcsMoTypeException;
import com.tornebex.smartman.ws.AttributeCheck;
import com.tornebex.smartman.ws.BoToWsConversionException;
import com.tornebex.smartman.ws.MandatoryValueMissingException;
import com.tornebex.smartman.ws.ValueOutOfRangeException;
import com.tornebex.smartman.ws.WsToBoConversionException;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public class WsTaskBundle implements Serializable{
	
	@XmlTransient
	private static final long serialVersionUID = 5900798409456101631L;
	Integer id;
	@AttributeCheck(required=true,minLength=1,maxLength=100)
	String name;
	@AttributeCheck(required=true,minLength=1,maxLength=100)
	String version;
	@AttributeCheck(required=true,minElements=1)
	WsOperatingSystem[] operatingSystems;
	@AttributeCheck(required=true,minElements=1)
	WsTaskBundleTask[] tasks;
	
	@SuppressWarnings("unused")
	public WsTaskBundle(){}
	
	/**
	 * Any failure while loading the detailed bundle or converting its tasks, including a task
	 * whose wizard type has no matching WsTaskBundleTaskType, is wrapped in a
	 * BoToWsConversionException.
	 */
	public WsTaskBundle(Integer customerId, RcsMo org) throws WrongRcsMoTypeException, BoToWsConversionException{
		if (!org.getType().equals("TaskBundle")){
			throw new WrongRcsMoTypeException("rcs mo must be of type \"TaskBundle\" but is \""+org.getType()+"\"");
		}
		this.id=org.getId();
		this.name=org.getName();
		this.version=org.getVersion();
		Os[] oss=org.getOs();
		this.operatingSystems=new WsOperatingSystem[oss.length];
		for (int i=0;i<oss.length;i++){
			this.operatingSystems[i]=new WsOperatingSystem(oss[i]);
		}
		try{
			RcsMoBO bo=new RcsMoBO();
			bo.setCustomerId(customerId);
			RcsMoTaskBundle temp=(RcsMoTaskBundle)bo.getDetailed(org.getId());
			TaskBundleTask[] boTasks=temp.getTasks();
			tasks=new WsTaskBundleTask[boTasks.length];
			for (int i=0;i<tasks.length;i++){
				tasks[i]=new WsTaskBundleTask(boTasks[i]);
			}
		}
		catch(Exception e){
			throw new BoToWsConversionException("could not load RcsMoTaskBundle \""+org+"\"",e);
		}
	}
	
	public RcsMo toBoTaskBundle(Integer customerId) throws WsToBoConversionException, MandatoryValueMissingException, ValueOutOfRangeException{
		AttributesChecker.validateAttributes(this);
		
		RcsMoTaskBundle mo=null;
		// A null id creates a new bundle; otherwise the stored bundle is loaded and its task list
		// is replaced entirely by the one built below.
		if (id==null){
			mo=new RcsMoTaskBundle();
		}
		else{
			try{
				RcsMoBO bo=new RcsMoBO();
				bo.setCustomerId(customerId);
				mo=(RcsMoTaskBundle)bo.getDetailed(id);
			}
			catch(Exception e){
				throw new WsToBoConversionException("could not convert WsTaskBundle to RcsMoTaskBundle",e);
			}
		}
		
		mo.setName(name);
		mo.setVersion(version);
		mo.setInvisible(false);
		// As for software, the internal name is set only when empty, from the name with every
		// non-alphanumeric character turned into "0".
		if (mo.getInternalName()==null || mo.getInternalName().equals("")){
			String intname=mo.getName();
			intname=intname.replaceAll("[^a-zA-Z0-9]", "0");
			mo.setInternalName(intname);
		}

		Os[] os=new Os[operatingSystems.length];
		for (int i=0;i<os.length;i++){
			os[i]=operatingSystems[i].toBoOS(customerId);
		}
		mo.setOs(os);
		
		TaskBundleTask[] boTasks=new TaskBundleTask[tasks.length];
		for (int i=0;i<tasks.length;i++){
			boTasks[i]=tasks[i].toBoTaskBundleTask();
			// Position is the array index, so the submitted order becomes the stored order.
			boTasks[i].setPosition(i);
		}
		// each task after the first depends on the state its predecessor must reach
		Integer predecessorCondition=null;
		for (int i=0;i<boTasks.length;i++){
			if (i==0){
				boTasks[i].setPredecessorCondition(null);
			}
			else{
				boTasks[i].setPredecessorCondition(TaskBundleTask.createPredecessorCondition(new Integer[]{predecessorCondition}));
			}
			// The value handed to the next task depends on this task's type: 200 after
			// MDMAgentInstall or IOSMDMBootstrap, 100 otherwise. For [MDMAgentInstall,
			// SoftwareInstall, TextSms] the tasks get null, a condition built from 200, then one
			// built from 100; the last task's value is unused.
			if (boTasks[i].getWizardType().equals("MDMAgentInstall") || boTasks[i].getWizardType().equals("IOSMDMBootstrap")){
				predecessorCondition=200;
			}
			else{
				predecessorCondition=100;
			}
		}
		mo.setTasks(boTasks);
		
		return mo;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public WsOperatingSystem[] getOperatingSystems() {
		return operatingSystems;
	}

	public WsTaskBundleTask[] getTasks() {
		return tasks;
	}
}
