/*
 * Runs a bundle of tasks through the scheduler one task at a time. doDataExport loads the bundle's
 * tasks in ascending sort order and finds the first task with no transition id. It starts that
 * task only when no earlier task was started, or when the earlier task's transition status is
 * listed in the next task's predecessor condition. Starting a task means looking up a
 * createTransition method by the task's wizard type in a map built once by reflection, invoking
 * it, and storing the returned transition id on the task. Each such method fills a wizard for the
 * parent transition's customer and single device, then polls the wizard's asynchronous result
 * until an id or an error for that device appears, or a minute passes. doCreateResult later counts
 * how many tasks' transitions reached one of four status codes and derives the bundle's own status
 * from that count.
 */
package com.tornebex.smartman.scheduler.taskbundle;

import com.tornebex.smartman.data.bo.ClientCommand;
import com.tornebex.smartman.data.bo.ClientCommandParameter;
import com.tornebex.smartman.data.bo.Device;
import com.tornebex.smartman.data.bo.DeviceGroup;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.File;
import com.tornebex.smartman.data.bo.IOSMDMBootstrap;
import com.tornebex.smartman.data.bo.LdapDeviceDetails;
import com.tornebex.smartman.data.bo.Os;
import com.tornebex.smartman.data.bo.OsBO;
import com.tornebex.smartman.data.bo.RcsMo;
import com.tornebex.smartman.data.bo.RcsMoAndroidProfile;
import com.tornebex.smartman.data.bo.RcsMoBO;
import com.tornebex.smartman.data.bo.RcsMoClientCommand;
import com.tornebex.smartman.data.bo.RcsMoIOSMDMBootstrap;
import com.tornebex.smartman.data.bo.RcsMoIOSMDMCommand;
import com.tornebex.smartman.data.bo.RcsMoProperty;
import com.tornebex.smartman.data.bo.TaskBundleTask;
import com.tornebex.smartman.data.bo.TaskBundleTaskFilter;
import com.tornebex.smartman.data.bo.exception.TransitionCreationException;
import com.tornebex.smartman.data.bo.wrapper.AndroidProfileTransferWizard;
import com.tornebex.smartman.data.bo.wrapper.CommandBundleTransferWizard;
import com.tornebex.smartman.data.bo.wrapper.IOSMDMBootstrapWizard;
import com.tornebex.smartman.data.bo.wrapper.IOSMDMCommandTransferWizard;
import com.tornebex.smartman.data.bo.wrapper.InstallationWizard;
import com.tornebex.smartman.data.bo.wrapper.IphoneProfileTransferWizard;
import com.tornebex.smartman.data.bo.wrapper.OmaDmCommandWizard;
import com.tornebex.smartman.data.bo.wrapper.TextSmsWizard;
import com.tornebex.smartman.data.bo.wrapper.TransitionWizardAsyncResult;
import com.tornebex.smartman.data.bo.wrapper.WinMobileProfileTransferWizard;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.RcsMoDTO;
import com.tornebex.smartman.data.dao.TaskBundleTaskDTO;
import com.tornebex.smartman.data.dao.TaskBundleTaskPropertyDTO;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.iosmdm.UUID;
import com.tornebex.smartman.iosmdm.commands.IOSMDMCommandTools;
import com.tornebex.smartman.oma.dm.PolicyTools;
import com.tornebex.smartman.scheduler.ErrorCodes;
import com.tornebex.smartman.scheduler.ObjectProcessor;
import com.tornebex.smartman.scheduler.Scheduler;
import com.tornebex.smartman.scheduler.TransitionState;
import com.tornebex.smartman.tools.DeviceUtils;
import com.tornebex.smartman.tools.aes.AES;
import com.dalvavio.mobilecontrol.android.profile.SMCProfile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Object processor for a task bundle. Creates transitions with the
 * corresponding wizard for any of the tasks in a bundle depending on predecessor transitions.
 */
public class TaskBundleObjectProcessor extends ObjectProcessor {
	
	// wizard type prefix to method name
	private static final String METHOD_PREFIX = "createTransition";
	// map for easy retrieval of the method to use for creating a transition for one of the wizard types
	private static Map <String, Method> methodMap = new HashMap<String, Method>();
	// time to wait until peeking an asynchronous wizard, in milliseconds
	private static int CREATION_PEEK_INTERVAL = 300;
	// max time to wait until creation of an asynchronous wizard times out, in milliseconds
	private static int CREATION_MAX_WAIT_TIME = 60 * 1000;
		
	/**
	 * initialize the method map with all available wizard types for creating transitions for task bundles
	 */
	static{
		// initialize map with supported methods
		
		Method[] methods = TaskBundleObjectProcessor.class.getDeclaredMethods();
		
		// create the map with all the methods that are supposed to be used for transferring rcsobjects of certain wizard types
		for( int i=0; i<methods.length; i++ ){
			String methodName = methods[i].getName();
			// Only methods whose name starts with createTransition and that take exactly four
			// parameters become entries, keyed by the rest of the name: createTransitionWipe is
			// stored under "Wipe". A task's wizard type must match that suffix exactly, case
			// included. getDeclaredMethods returns this class's own methods, private ones
			// included. createNextTransition is not picked up because its name does not start with
			// the prefix. Adding a wizard type means adding a method that follows this name
			// pattern and takes the same four parameter types.
			if( methodName.startsWith(METHOD_PREFIX) && methods[i].getParameterTypes().length == 4 ){
				String wizardType = methods[i].getName().substring(METHOD_PREFIX.length());
				// we read methods starting with createTransition that have 4 parameters which means they can be used for creating a transition for a task bundle
				methodMap.put(wizardType, methods[i]);
			}
		}
	}
	
	
	
	@Override
	public String getObjectType() {
		return "TaskBundle";
	}

	/**
	 * Derives the result of the bundle transition from the states of the transitions created for its tasks.
	 */
	@Override
	protected short doCreateResult(TransitionDTO transition, RcsMoDTO rcsobject) {
		// The execution date is stamped before the task lookup, so it is set even when the lookup
		// fails and -3 is returned without any counting.
		transition.setExecutionDate(new Date());
				
		TaskBundleTaskFilter filter = new TaskBundleTaskFilter();
		filter.setForeignId(transition.getRcsobjectId());

		TaskBundleTaskDTO[] tasks;
		try {
			tasks = factory.getTaskBundleTaskDAO().selectTaskBundleTask(filter);
		} catch (SelectException e) {
			logger.error("could not find task bundle tasks for RcsMo=\"" + transition.getRcsobjectId() + "\"", e);
			return -3;
		}
		
		// Tasks whose transition id is null still count toward numTotal but never toward finished.
		// Example: with three tasks, where two transitions have status 200 and 106 and the third
		// task has no transition yet, finished is 2 and the result is 104. With none finished the
		// result is 105. An empty task list gives 0 == 0 and so 100.
		int finished = 0;
		int numTotal = tasks.length;
		for( TaskBundleTaskDTO task : tasks ){
			if( task.getTransitionId() != null ){
				try {
					TransitionDTO t = factory.getTransitionDAO().findTransition(task.getTransitionId());
					short status = t.getStatus();
					// Only these four status codes count a task as finished; a transition with any
					// other status leaves its task counted as unfinished.
					if( status == 100 ||
						status == 200 ||
						status == 201 ||
						status == 106 ){
						finished++;
					}					
					
				} catch (Exception e) {
					// A transition that cannot be loaded is only logged. Its task stays counted as
					// unfinished, so the bundle cannot reach 100 while that transition is missing.
					logger.error("Could not find transition with id=\"" + task.getTransitionId() + "\" for task bundle task for RcsMo=\"" + transition.getRcsobjectId() + "\"", e);					
				}
			}
		}
		
		if( finished == numTotal ){
			// all tasks done
			return 100;
		}
		else if( finished == 0 ){
			return 105;
		}
		else{
			return 104;
		}		
	}

	/**
	 * Advances the bundle by at most one task per call. It returns false only when the task list
	 * cannot be loaded or the predecessor's transition cannot be found. Every other outcome,
	 * including a failed creation or a bundle that can no longer proceed, returns true, and the
	 * bundle transition's status and error code carry the result.
	 */
	@Override
	protected boolean doDataExport(String transferType, Properties serverProperties, TransitionDTO transition, RcsMoDTO rcsobject, LdapDeviceDetails ldapDevice) {
		
		TaskBundleTaskFilter filter = new TaskBundleTaskFilter();
		filter.setForeignId(transition.getRcsobjectId());
		// Ascending order on sort field 1 defines the run order of the tasks. The search below
		// relies on it, because it treats the started task just before the first unstarted one as
		// that task's predecessor.
		filter.setSortField(1);
		filter.setSortOrder(Filter.ASCENDING);

		TaskBundleTaskDTO[] tasks;
		try {
			tasks = factory.getTaskBundleTaskDAO().selectTaskBundleTask(filter);
		} catch (SelectException e) {
			logger.error("Could not find tasks for RcsMo=\"" + transition.getRcsobjectId() + "\"", e);
			// Without the task list nothing can be started, so the export fails with the
			// commands-not-found error code.
			transition.setErrorCode(new Short(ErrorCodes.ERROR_RCSMO_COMMANDS_NOT_FOUND));
			return false;
		}
				
		// task with finished predecessor or task without predecessor at last to be started
		TaskBundleTaskDTO nextTask = null;
		TaskBundleTaskDTO predecessorTask = null;
		// find the next task to run
		for( TaskBundleTaskDTO task : tasks ){
			// The first task without a transition id is the next one, and every started task
			// before it overwrites predecessorTask. With tasks A (started), B (started), C
			// (unstarted), D, the next task is C and its predecessor is B. Tasks after the first
			// unstarted one are never looked at.
			if( task.getTransitionId() == null ){
				// task without transitionId which means it was not started yet
				nextTask = task;
				break;
			}
			else{
				// keep the last started task as it is probably the predecessor of the next task in turn
				predecessorTask = task;
			}
		}
		
		// Every task already has a transition, so nothing is left to start; the method returns
		// true and leaves the bundle status unchanged.
		if( nextTask == null ){
			logger.warn("could not find next task for bundle, returning");
			return true;
		}
		else{
			// nextTask will be started if:
			// - no predecessorTask or
			// - predecessorTask is not null and status of predecessorTask is contained in the predecessorCondition of nextTask
			
			TransitionDTO predecessorTransition = null;
			boolean startNext = false;
			
			// The first task in order has no predecessor and starts without checking any
			// condition.
			if( predecessorTask == null ){
				startNext = true;
			}
			else{
				try {
					predecessorTransition = factory.getTransitionDAO().findTransition(predecessorTask.getTransitionId());
				} catch (Exception e) {
					logger.error("Could not find transition with transitionId=\"" + predecessorTask.getTransitionId() + "\" for task bundle for RcsMo=\"" + transition.getRcsobjectId() + "\"", e);
					// If the predecessor's transition cannot be loaded, the chain cannot be
					// judged. The bundle is moved to the result-received state with the
					// predecessor-deleted error code.
					transition.setErrorCode(ErrorCodes.ERROR_TASK_BUNDLE_PREDECESSOR_DELETED);
					transition.setStatus(new Short(TransitionState.STATE_RESULT_RECEIVED));
					return false;
				}
				
				// The predecessor condition string is parsed into the predecessor status values
				// that allow the next task to start.
				Integer[] startConditionValues = TaskBundleTask.parsePredecessorCondition(nextTask.getPredecessorCondition());
				
				// A null or empty condition marks the bundle as completely failed with an internal
				// error. startNext stays false, so the final-state check further down still runs
				// afterwards and can overwrite that status.
				if( startConditionValues == null || startConditionValues.length == 0 ){
					logger.warn("task has no predecessorCondition, transition=\"" + nextTask + "\"");
					transition.setErrorCode(ErrorCodes.ERROR_INTERNAL_ERROR);
					transition.setStatus(new Short(TransitionState.STATE_COMPLETELY_FAILED));
				}
				else{
					for( Integer condition : startConditionValues ){
						// for each accepted predecessor status
						if( new Integer(predecessorTransition.getStatus().shortValue()).equals(condition) ){
							startNext = true;
							break;
						}
					}
				}
			}
								
			if( startNext ){
				logger.info("predecessor fulfills the start condition for task \"" + nextTask + "\", predecessor=\"" + predecessorTask + "\"");
				// predecessor fulfills the start condition, we start and create the next task
				try{
					// On success the new transition id is already stored on nextTask, so the next
					// call to this method treats nextTask as the predecessor of the task after it.
					createNextTransition(transition, nextTask, rcsobject);
				}
				catch( TransitionCreationException e ){
					logger.warn("could not create next transition for task bundle, task=\"" + nextTask + "\", rcsObjectId=\"" + transition.getRcsobjectId() + "\", errorCode=\"" + e.getWizardErrorCode() + "\", errorDescription=\"" + e.getWizardErrorDescription() + "\"", e);
					// A creation failure ends the bundle with an internal error and the
					// result-received status, while the method itself still returns true.
					transition.setErrorCode(ErrorCodes.ERROR_INTERNAL_ERROR);
					transition.setStatus(TransitionState.STATE_RESULT_RECEIVED);
				}
				
			}
			else{
				// test error
				if( predecessorTransition != null && Scheduler.isFinalState(predecessorTransition, factory) ){					
					// The predecessor finished in a state the next task does not accept, so the
					// bundle stops in result-received. If the predecessor is not yet final,
					// nothing changes and the condition is checked again on the next call to this
					// method.
					logger.debug("predecessor is in final state but does not fulfill the start condition for task \"" + nextTask + "\", predecessor=\"" + predecessorTask + "\"");
					transition.setStatus(new Short(TransitionState.STATE_RESULT_RECEIVED));
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Looks up the creator method for the task's wizard type, invokes it on this processor and
	 * records the returned transition id on the task. Every failure surfaces as a
	 * TransitionCreationException, so the caller handles a single exception type.
	 */
	private void createNextTransition(TransitionDTO parentTransition, TaskBundleTaskDTO nextTask, RcsMoDTO rcsobject) throws TransitionCreationException{
		
		if( nextTask.getWizardType() == null ){
			throw new TransitionCreationException("wizard type is null for task bundle task \"" + nextTask + "\"");
		}
		
		logger.debug("creating next transition for bundle=\"" + rcsobject + "\"");
		
		// call the method with the given wizard type from the method map
		Method method = methodMap.get(nextTask.getWizardType());
		
		// A wizard type has no entry when no method of the prefix-plus-four-parameters pattern
		// carries that exact suffix.
		if( method == null ){
			throw new TransitionCreationException("wizard type \"" + nextTask.getWizardType() + "\" not supported in " + this.getClass().getName());
		}
		else{
			try {
				
				// the rc object to the wizard that creates the task as transitions
				RcsMoBO currentRcsMo = new RcsMoBO();
				currentRcsMo.setCustomerId(parentTransition.getCustomerId());
				
				// create next transition for the rcs object				
				Integer id = (Integer)method.invoke(this, parentTransition, nextTask, rcsobject, currentRcsMo);
				
				// A null id, for example after the one-minute poll timeout, is treated as an
				// error. This throw sits inside the try, so the general handler below catches it
				// and wraps it in another TransitionCreationException.
				if( id == null ){
					// no transition id could be retrieved
					throw new TransitionCreationException("could not create transition for wizard type \"" + nextTask.getWizardType() + "\"");
				}
				else{
					// set the created transition id
					nextTask.setTransitionId(id);
					// Persisting the id marks the task as started: doDataExport finds the next
					// task by its missing id, and doCreateResult counts only tasks that have one.
					// A failed update is wrapped by the general handler even though the transition
					// was already created.
					factory.getTaskBundleTaskDAO().updateTaskBundleTask(nextTask, "[system]");
				}
			}
			catch( InvocationTargetException e ){
				// the method threw an exception itself
				if( e.getTargetException() instanceof TransitionCreationException ){
					// A TransitionCreationException thrown inside the creator is rethrown
					// unwrapped, so its wizard error code and description reach the caller's log
					// line.
					throw (TransitionCreationException)e.getTargetException();
				}
				else{
					// wrap the other exception
					throw new TransitionCreationException("could not call method for wizard type \"" + nextTask.getWizardType() + "\"", e.getTargetException());
				}
			}
			catch( Exception e ){
				throw new TransitionCreationException("could not create transition for wizard type \"" + nextTask.getWizardType() + "\"", e);				
			}
		}
		
	}
	
	/**
	 * Polls the wizard's asynchronous result every 300 ms for up to 60 s, which is 200 polls at
	 * most. It returns the transition id created for the given device. It returns null on timeout,
	 * or when the error map's single entry belongs to another device. The peeker is closed in the
	 * finally block on every exit, including the early return and a thrown error.
	 */
	private Integer waitForAsyncTransition(TransitionWizardAsyncResult peeker, DeviceDTO device) throws TransitionCreationException{
		
		try {
			
			int timeWaited = 0;		
			Integer id = null;
			
			// wait for the asynchronous select to finish or to fail
			while( id == null && timeWaited < CREATION_MAX_WAIT_TIME ){
				// timeWaited is advanced before sleeping. The 200th pass brings it to 60000, and
				// the loop condition then fails after that pass's check.
				timeWaited += CREATION_PEEK_INTERVAL;
				
				try {
					// An interrupted sleep is ignored and polling continues.
					Thread.sleep(CREATION_PEEK_INTERVAL);
				} catch (InterruptedException e) {}
				
				// Each wizard here is given a one-device map, so a single entry in either map
				// means creation has finished. The created map is checked first and wins if both
				// maps hold an entry.
				if( (peeker.getCreatedMap() != null && peeker.getCreatedMap().size() == 1)
					|| (peeker.getErrorMap() != null && peeker.getErrorMap().size() == 1) ){
					
					if( peeker.getCreatedMap() != null && peeker.getCreatedMap().size() == 1 ){
						Map<Device,Integer> createdMap = peeker.getCreatedMap();
					
						for( Device dev : createdMap.keySet() ){						
							// Devices are matched by id, not by object equality. If the single
							// created entry belongs to another device, nothing is returned and
							// polling goes on until the timeout.
							if( dev.getId().equals(device.getId()) ){
								id = createdMap.get(dev);
								return id;
							}
						}
					}
					else if( peeker.getErrorMap() != null && peeker.getErrorMap().size() == 1 ){
						Map<Device,Integer> errorMap = peeker.getErrorMap();
						
						for( Device dev : errorMap.keySet() ){
							if( dev.getId().equals(device.getId()) ){
								logger.info("transition for task could not be created, error code=\"" + errorMap.get(dev) + "\"");
								// The wizard's per-device error code travels on the exception, so
								// createNextTransition and doDataExport can log it.
								TransitionCreationException e = new TransitionCreationException();
								e.setWizardErrorCode(errorMap.get(dev));
								e.setWizardErrorDescription("could not create next task");
								throw e;							
							}
						}
						// unaffected devices return null without errors
						break;
					}
				}
			}
			
			return id;
		}
		finally{
			if( peeker != null ){
				peeker.close();
			}
		}
	}
	
	/**
	 * Creates a temporary, invisible bootstrap rcs object for the device's os, saves it through
	 * currentRcsMo, and transfers it with IOSMDMBootstrapWizard. Unlike the command creators, this
	 * method does not remove the saved object itself; the object carries a DeleteAfterTransition
	 * property set to 1 instead. The currentTask and bundle arguments are unused and only keep the
	 * four-parameter signature the method map requires.
	 */
	private Integer createTransitionIOSMDMBootstrap(TransitionDTO parentTransition, TaskBundleTaskDTO currentTask, RcsMoDTO bundle, RcsMoBO currentRcsMo) throws TransitionCreationException{
		logger.debug("creating IOSMDMBootstrap transition(s) using " + IOSMDMBootstrapWizard.class.getName());
		
		try{
			
			IOSMDMBootstrap bootstrap = new IOSMDMBootstrap();
						
			RcsMoIOSMDMBootstrap tmpRcsMoBootstrap = new RcsMoIOSMDMBootstrap();
			tmpRcsMoBootstrap.setName("wizard_AutoGenerated");
			tmpRcsMoBootstrap.setInternalName("wizard_AutoGenerated");
																	
			tmpRcsMoBootstrap.setVersion("1.0.0");
			tmpRcsMoBootstrap.setInvisible(true);
			tmpRcsMoBootstrap.setBootstrap(bootstrap);
			
			// parameters for the transition
			RcsMoProperty deleteParam = new RcsMoProperty();
			deleteParam.setPropertyKey("DeleteAfterTransition");
			deleteParam.setValue("1");
			tmpRcsMoBootstrap.setProperties(new RcsMoProperty[]{deleteParam});
			
			// The os list holds only the os of the parent transition's device.
			Os os = new Os(parentTransition.getDeviceDTO().getOsDTO());
			tmpRcsMoBootstrap.setOs(new Os[]{os});
			
			// manually save the command as rc-object in order to transfer it
			
			
			currentRcsMo.setDetailed(tmpRcsMoBootstrap, "[system]");
			
			IOSMDMBootstrapWizard wizard = new IOSMDMBootstrapWizard();
			
			wizard.setCustomerId(parentTransition.getCustomerId());
			
			wizard.setDeviceMap(createDeviceMap(parentTransition.getDeviceDTO()));
			
			wizard.setDeviceGroups(null);
			
			// The enforce flag, schedule and creator are copied from the bundle's transition, so
			// the task runs under the bundle's settings.
			wizard.setEnforce(parentTransition.getEnforce());
			
			wizard.setPackageName("taskbundle: iOS MDM Bootstrap");
			
			wizard.setRcsMo(tmpRcsMoBootstrap);
			
			wizard.setScheduledDate(parentTransition.getScheduledDate());
			
			wizard.setCreatedBy(parentTransition.getCreatedBy());
			
			
			return waitForAsyncTransition(wizard.createAsyncTransition(), parentTransition.getDeviceDTO());
		}
		catch( TransitionCreationException e ){
			logger.warn("could not create IOS MDM Bootstrap transition");
			throw e;
		}
		catch( Exception e ){
			throw new TransitionCreationException("could not create IOS MDM Bootstrap transition", e);				
		}
	}
	
	/**
	 * Transfers the rcs object the task references to the device with IphoneProfileTransferWizard.
	 * The object is loaded by id through currentRcsMo, and the package name is built from its name
	 * and version. Exceptions other than TransitionCreationException, such as a failed load, are
	 * wrapped.
	 */
	private Integer createTransitionIOSMDMProfileTransfer(TransitionDTO parentTransition, TaskBundleTaskDTO currentTask, RcsMoDTO bundle, RcsMoBO currentRcsMo) throws TransitionCreationException{
		logger.debug("creating IOSMDMProfileTransfer transition(s) using " + IphoneProfileTransferWizard.class.getName());
		
		try{						
			IphoneProfileTransferWizard wizard = new IphoneProfileTransferWizard();
			
			wizard.setCustomerId(parentTransition.getCustomerId());
			
			wizard.setDeviceMap(createDeviceMap(parentTransition.getDeviceDTO()));
			
			wizard.setDeviceGroups(null);
			
			wizard.setEnforce(parentTransition.getEnforce());
			
			RcsMo mo = currentRcsMo.getDetailed(currentTask.getRcsObjectId());
			
			wizard.setRcsMo(mo);
			
			wizard.setPackageName("taskbundle:  " + mo.getName() + " " + mo.getVersion());
			
			wizard.setScheduledDate(parentTransition.getScheduledDate());
			
			wizard.setCreatedBy(parentTransition.getCreatedBy());			
			
			return waitForAsyncTransition(wizard.createAsyncTransition(), parentTransition.getDeviceDTO());
		}
		catch( TransitionCreationException e ){
			logger.warn("could not create IOS MDM profile transfer transition");
			throw e;
		}
		catch( Exception e ){
			throw new TransitionCreationException("could not create IOS MDM profile transfer transition", e);				
		}
	}
	
	/**
	 * Takes the same steps with the same wizard class as createTransitionIOSMDMProfileTransfer.
	 * Only the wizard-type key and the log texts differ, so a provisioning profile task goes
	 * through the same transfer path.
	 */
	private Integer createTransitionIOSMDMProvisioningProfileTransfer(TransitionDTO parentTransition, TaskBundleTaskDTO currentTask, RcsMoDTO bundle, RcsMoBO currentRcsMo) throws TransitionCreationException{
		logger.debug("creating IOSMDMProvisioningProfileTransfer transition(s) using " + IphoneProfileTransferWizard.class.getName());
		
		try{			
			IphoneProfileTransferWizard wizard = new IphoneProfileTransferWizard();
			
			wizard.setCustomerId(parentTransition.getCustomerId());
			
			wizard.setDeviceMap(createDeviceMap(parentTransition.getDeviceDTO()));
			
			wizard.setDeviceGroups(null);
			
			wizard.setEnforce(parentTransition.getEnforce());
			
			RcsMo mo = currentRcsMo.getDetailed(currentTask.getRcsObjectId());
			
			wizard.setRcsMo(mo);
			
			wizard.setPackageName("taskbundle:  " + mo.getName() + " " + mo.getVersion());
			
			wizard.setScheduledDate(parentTransition.getScheduledDate());
			
			wizard.setCreatedBy(parentTransition.getCreatedBy());
			
			
			return waitForAsyncTransition(wizard.createAsyncTransition(), parentTransition.getDeviceDTO());
		}
		catch( TransitionCreationException e ){
			logger.warn("could not create IOS MDM provisioning profile transfer transition");
			throw e;
		}
		catch( Exception e ){
			throw new TransitionCreationException("could not create IOS MDM provisioning profile transfer transition", e);				
		}
	}
	
	/**
	 * Builds a temporary remove-profile command for the profile named by the task's identifier
	 * property and transfers it with IOSMDMCommandTransferWizard. Once the wait returns an id or
	 * null, the temporary command is deleted.
	 */
	private Integer createTransitionIOSMDMProfileRemoval(TransitionDTO parentTransition, TaskBundleTaskDTO currentTask, RcsMoDTO bundle, RcsMoBO currentRcsMo) throws TransitionCreationException{
		logger.debug("creating IOSMDMProfileRemoval transition(s) using " + IOSMDMCommandTransferWizard.class.getName());
		
		try{
			RcsMoIOSMDMCommand tmpRcsMo = null;
			
			// task bundle specific code
			
			// get the identifier property
			TaskBundleTaskPropertyDTO property = null;
			
			// All properties are scanned without stopping, so if identifier appears twice the last
			// one wins. A property with a null key raises a NullPointerException, which is wrapped
			// below.
			for( Object prop : currentTask.getProperties() ){
				TaskBundleTaskPropertyDTO p = (TaskBundleTaskPropertyDTO)prop;
				if( p.getPropertyKey().equals("identifier") ){
					property = p;
				}
			}
			
			if( property == null ){
				// no identifier found
				throw new TransitionCreationException("could not find necessary property \"identifier\"");	
			}
			
			// create the command
			tmpRcsMo = IOSMDMCommandTools.createRemoveProfileRcsMo(parentTransition.getCustomerId(), new Os[]{new Os(parentTransition.getDeviceDTO().getOsDTO())}, UUID.randomUUID(), property.getValue());
			
			// create the transition for the command
			IOSMDMCommandTransferWizard wizard = new IOSMDMCommandTransferWizard();
			
			wizard.setCustomerId(parentTransition.getCustomerId());
			
			wizard.setDeviceMap(createDeviceMap(parentTransition.getDeviceDTO()));
			
			wizard.setDeviceGroups(null);
			
			wizard.setEnforce(parentTransition.getEnforce());
			
			wizard.setPackageName("taskbundle: iOS MDM Profile Removal: " + property.getValue());
			
			wizard.setRcsMo(tmpRcsMo);
			
			wizard.setScheduledDate(parentTransition.getScheduledDate());
			
			wizard.setCreatedBy(parentTransition.getCreatedBy());
			
			TransitionWizardAsyncResult peeker = wizard.createAsyncTransition();
			
			Integer foreignId = waitForAsyncTransition(peeker, parentTransition.getDeviceDTO());
			
			// remove the temporary command once the transition has been created
			currentRcsMo.remove(tmpRcsMo.getId(), null);
			
			return foreignId;
		}
		catch( TransitionCreationException e ){
			logger.warn("could not create IOS MDM profile removal transition");
			throw e;
		}
		catch( Exception e ){
			throw new TransitionCreationException("could not create IOS MDM profile removal transition", e);				
		}
	}
	
	/**
	 * Mirrors createTransitionIOSMDMProfileRemoval but builds the command with
	 * createRemoveProvisioningProfileRcsMo. The identifier lookup and the temporary command
	 * cleanup work the same way.
	 */
	private Integer createTransitionIOSMDMProvisioningProfileRemoval(TransitionDTO parentTransition, TaskBundleTaskDTO currentTask, RcsMoDTO bundle, RcsMoBO currentRcsMo) throws TransitionCreationException{
		logger.debug("creating IOSMDMProvisioningProfileRemoval transition(s) using " + IOSMDMCommandTransferWizard.class.getName());
		
		try{
			RcsMoIOSMDMCommand tmpRcsMo = null;
			
			// task bundle specific code
			
			// get the identifier property
			TaskBundleTaskPropertyDTO property = null;
			
			for( Object prop : currentTask.getProperties() ){
				TaskBundleTaskPropertyDTO p = (TaskBundleTaskPropertyDTO)prop;
				if( p.getPropertyKey().equals("identifier") ){
					property = p;
				}
			}
			
			if( property == null ){
				// no identifier found
				throw new TransitionCreationException("could not find necessary property \"identifier\"");	
			}
			
			// create the command
			tmpRcsMo = IOSMDMCommandTools.createRemoveProvisioningProfileRcsMo(parentTransition.getCustomerId(), new Os[]{new Os(parentTransition.getDeviceDTO().getOsDTO())}, UUID.randomUUID(), property.getValue());
			
			// create the transition for the command
			IOSMDMCommandTransferWizard wizard = new IOSMDMCommandTransferWizard();
			
			wizard.setCustomerId(parentTransition.getCustomerId());
			
			wizard.setDeviceMap(createDeviceMap(parentTransition.getDeviceDTO()));
			
			wizard.setDeviceGroups(null);
			
			wizard.setEnforce(parentTransition.getEnforce());
			
			wizard.setPackageName("taskbundle: iOS MDM Profile Removal: " + property.getValue());
			
			wizard.setRcsMo(tmpRcsMo);
			
			wizard.setScheduledDate(parentTransition.getScheduledDate());
			
			wizard.setCreatedBy(parentTransition.getCreatedBy());
			
			TransitionWizardAsyncResult peeker = wizard.createAsyncTransition();
			
			Integer foreignId = waitForAsyncTransition(peeker, parentTransition.getDeviceDTO());
			
			// remove the temporary command once the transition has been created
			currentRcsMo.remove(tmpRcsMo.getId(), null);
			
			return foreignId;
		}
		catch( TransitionCreationException e ){
			logger.warn("could not create IOS MDM provisioning profile removal transition");
			throw e;
		}
		catch( Exception e ){
			throw new TransitionCreationException("could not create IOS MDM provisioning profile removal transition", e);				
		}
	}
	
	/**
	 * Transfers the task's own rcs object with InstallationWizard, copying the schedule, enforce
	 * flag and creator from the bundle transition.
	 */
	private Integer createTransitionMDMAgentInstall(TransitionDTO parentTransition, TaskBundleTaskDTO currentTask, RcsMoDTO bundle, RcsMoBO currentRcsMo) throws TransitionCreationException{
		logger.debug("creating MDMAgentInstall transition(s) using " + InstallationWizard.class.getName());
		
		try{			
			InstallationWizard wizard = new InstallationWizard();
			
			wizard.setCustomerId(parentTransition.getCustomerId());
			
			wizard.setDeviceMap(createDeviceMap(parentTransition.getDeviceDTO()));
			
			wizard.setDeviceGroups(null);
			
			wizard.setEnforce(parentTransition.getEnforce());
			
			RcsMo mo = currentRcsMo.getDetailed(currentTask.getRcsObjectId());
			
			wizard.setRcsMo(mo);
			
			wizard.setPackageName("taskbundle: " + mo.getName() + " " + mo.getVersion());
			
			wizard.setScheduledDate(parentTransition.getScheduledDate());
			
			wizard.setCreatedBy(parentTransition.getCreatedBy());									
			
				
			return waitForAsyncTransition(wizard.createAsyncTransition(), parentTransition.getDeviceDTO());
		}
		catch( TransitionCreationException e ){
			logger.warn("could not create mdm agent install transition");
			throw e;
		}
		catch( Exception e ){
			throw new TransitionCreationException("could not create mdm agent install transition", e);				
		}
	}
	
	/**
	 * Takes the same steps as createTransitionMDMAgentInstall, registered under the
	 * SoftwareInstall key.
	 */
	private Integer createTransitionSoftwareInstall(TransitionDTO parentTransition, TaskBundleTaskDTO currentTask, RcsMoDTO bundle, RcsMoBO currentRcsMo) throws TransitionCreationException{
		logger.debug("creating SoftwareInstall transition(s) using " + InstallationWizard.class.getName());
		
		try{
			
			InstallationWizard wizard = new InstallationWizard();
			
			wizard.setCustomerId(parentTransition.getCustomerId());
			
			wizard.setDeviceMap(createDeviceMap(parentTransition.getDeviceDTO()));
			
			wizard.setDeviceGroups(null);
			
			wizard.setEnforce(parentTransition.getEnforce());
			
			RcsMo mo = currentRcsMo.getDetailed(currentTask.getRcsObjectId());
			
			wizard.setRcsMo(mo);
			
			wizard.setPackageName("taskbundle: " + mo.getName() + " " + mo.getVersion());
			
			wizard.setScheduledDate(parentTransition.getScheduledDate());
			
			wizard.setCreatedBy(parentTransition.getCreatedBy());
			
				
			return waitForAsyncTransition(wizard.createAsyncTransition(), parentTransition.getDeviceDTO());
		}
		catch( TransitionCreationException e ){
			logger.warn("could not create software install transition");
			throw e;
		}
		catch( Exception e ){
			throw new TransitionCreationException("could not create software install transition", e);				
		}
	}
	
	/**
	 * Transfers the client command bundle the task references. That bundle is an existing rcs
	 * object loaded by id, so nothing is created or removed here.
	 */
	private Integer createTransitionCommandBundleTransfer(TransitionDTO parentTransition, TaskBundleTaskDTO currentTask, RcsMoDTO bundle, RcsMoBO currentRcsMo) throws TransitionCreationException{
		logger.debug("creating CommandBundleTransfer transition(s) using " + CommandBundleTransferWizard.class.getName());
		
		try{
			
			CommandBundleTransferWizard wizard = new CommandBundleTransferWizard();
			
			wizard.setCustomerId(parentTransition.getCustomerId());
			
			wizard.setDeviceMap(createDeviceMap(parentTransition.getDeviceDTO()));
			
			wizard.setDeviceGroups(null);
			
			wizard.setEnforce(parentTransition.getEnforce());
			
			// client command bundle as rc object to transfer
			RcsMo mo = currentRcsMo.getDetailed(currentTask.getRcsObjectId());
			
			wizard.setRcsMo(mo);
			
			wizard.setPackageName("taskbundle: " + mo.getName() + " " + mo.getVersion());						
			
			wizard.setScheduledDate(parentTransition.getScheduledDate());
			
			wizard.setCreatedBy(parentTransition.getCreatedBy());
			
			TransitionWizardAsyncResult peeker = wizard.createAsyncTransition();
			
			return waitForAsyncTransition(peeker, parentTransition.getDeviceDTO());
		}
		catch( TransitionCreationException e ){
			logger.warn("could not create command bundle transfer transition");
			throw e;
		}
		catch( Exception e ){
			throw new TransitionCreationException("could not create command bundle transfer transition", e);				
		}
	}
	
	/**
	 * Loads the task's profile rcs object and transfers it with WinMobileProfileTransferWizard,
	 * using the same setup and wait as the other transfer creators.
	 */
	private Integer createTransitionWinMobileProfileTransfer(TransitionDTO parentTransition, TaskBundleTaskDTO currentTask, RcsMoDTO bundle, RcsMoBO currentRcsMo) throws TransitionCreationException{
		logger.debug("creating WinMobileProfileTransfer transition(s) using " + WinMobileProfileTransferWizard.class.getName());
		
		try{			
			WinMobileProfileTransferWizard wizard = new WinMobileProfileTransferWizard();
			
			wizard.setCustomerId(parentTransition.getCustomerId());
			
			wizard.setDeviceMap(createDeviceMap(parentTransition.getDeviceDTO()));
			
			wizard.setDeviceGroups(null);
			
			wizard.setEnforce(parentTransition.getEnforce());
			
			RcsMo mo = currentRcsMo.getDetailed(currentTask.getRcsObjectId());
			
			wizard.setRcsMo(mo);
			
			wizard.setPackageName("taskbundle: " + mo.getName() + " " + mo.getVersion());
			
			wizard.setScheduledDate(parentTransition.getScheduledDate());
			
			wizard.setCreatedBy(parentTransition.getCreatedBy());
																
				
			return waitForAsyncTransition(wizard.createAsyncTransition(), parentTransition.getDeviceDTO());
		}
		catch( TransitionCreationException e ){
			logger.warn("could not create win mobile profile transfer transition");
			throw e;
		}
		catch( Exception e ){
			throw new TransitionCreationException("could not create win mobile profile transfer transition", e);				
		}
	}
	
	/**
	 * Sends the text of the task's smstext property to the device with TextSmsWizard. No rcs
	 * object is involved, so currentRcsMo is unused. With duplicate smstext properties, the last
	 * one is sent.
	 */
	private Integer createTransitionTextSms(TransitionDTO parentTransition, TaskBundleTaskDTO currentTask, RcsMoDTO bundle, RcsMoBO currentRcsMo) throws TransitionCreationException{
		logger.debug("creating TextSms transition(s) using " + TextSmsWizard.class.getName());
		
		try{
			
			// task bundle specific code
			
			// get the sms text property
			TaskBundleTaskPropertyDTO property = null;
			
			for( Object prop : currentTask.getProperties() ){
				TaskBundleTaskPropertyDTO p = (TaskBundleTaskPropertyDTO)prop;
				if( p.getPropertyKey().equals("smstext") ){
					property = p;
				}
			}
			
			if( property == null ){
				// no sms text found
				throw new TransitionCreationException("could not find necessary property \"smstext\"");	
			}
			
			
			TextSmsWizard wizard = new TextSmsWizard(); 
			
			wizard.setCustomerId(parentTransition.getCustomerId());
			
			wizard.setDeviceMap(createDeviceMap(parentTransition.getDeviceDTO()));
			
			wizard.setDeviceGroups(null);
			
			wizard.setEnforce(parentTransition.getEnforce());
			
			wizard.setSmsText(property.getValue());
			
			wizard.setPackageName("taskbundle: text sms");
			
			wizard.setScheduledDate(parentTransition.getScheduledDate());
			
			wizard.setCreatedBy(parentTransition.getCreatedBy());
			
				
			return waitForAsyncTransition(wizard.createAsyncTransition(), parentTransition.getDeviceDTO());
		}
		catch( TransitionCreationException e ){
			logger.warn("could not create text sms transition");
			throw e;
		}
		catch( Exception e ){
			throw new TransitionCreationException("could not create text sms transition", e);				
		}
	}
	
	/**
	 * Needs no task properties. It builds a temporary resolve-ActiveSyncId command for the
	 * device's os with a fresh UUID, transfers it, and removes the temporary command after the
	 * wait returns.
	 */
	private Integer createTransitionResolveActiveSyncId(TransitionDTO parentTransition, TaskBundleTaskDTO currentTask, RcsMoDTO bundle, RcsMoBO currentRcsMo) throws TransitionCreationException{
		logger.debug("creating ResolveActiveSyncId transition(s) using " + IOSMDMCommandTransferWizard.class.getName());
		
		try{
			// create the command
			RcsMoIOSMDMCommand tmpRcsMo = IOSMDMCommandTools.createResolveActiveSyncIdRcsMo(parentTransition.getCustomerId(), new Os[]{new Os(parentTransition.getDeviceDTO().getOsDTO())}, UUID.randomUUID());
			
			// create the transition for the command
			IOSMDMCommandTransferWizard wizard = new IOSMDMCommandTransferWizard();
			
			wizard.setCustomerId(parentTransition.getCustomerId());
			
			wizard.setDeviceMap(createDeviceMap(parentTransition.getDeviceDTO()));
			
			wizard.setDeviceGroups(null);
			
			wizard.setEnforce(parentTransition.getEnforce());
			
			wizard.setPackageName("taskbundle: iOS MDM Resolve ActiveSyncId");
			
			wizard.setRcsMo(tmpRcsMo);
			
			wizard.setScheduledDate(parentTransition.getScheduledDate());
			
			wizard.setCreatedBy(parentTransition.getCreatedBy());
				
			TransitionWizardAsyncResult peeker = wizard.createAsyncTransition();
			
			Integer foreignId = waitForAsyncTransition(peeker, parentTransition.getDeviceDTO());
			
			// remove the temporary command once the transition has been created
			currentRcsMo.remove(tmpRcsMo.getId(), null);
			
			return foreignId;
		}
		catch( TransitionCreationException e ){
			logger.warn("could not create IOS MDM resolve ActiveSyncId transition");
			throw e;
		}
		catch( Exception e ){
			throw new TransitionCreationException("could not create IOS MDM resolve ActiveSyncId transition", e);				
		}
	}
	
	/**
	 * Builds and saves an invisible client command rcs object holding one triggerSmSecScan command
	 * with three parameters, each set to 1, and transfers it with CommandBundleTransferWizard.
	 * Unlike most creators, it does not use the bundle's settings: enforce is false and the
	 * schedule is the current time rather than the parent transition's date. The saved object is
	 * not removed here.
	 */
	private Integer createTransitionTriggerSmsecScan(TransitionDTO parentTransition, TaskBundleTaskDTO currentTask, RcsMoDTO bundle, RcsMoBO currentRcsMo) throws TransitionCreationException{
		logger.debug("creating TriggerSmsecScan transition(s) using " + CommandBundleTransferWizard.class.getName());
		
		Integer customerId = parentTransition.getCustomerId();
		
		OsBO osBO = new OsBO();
		osBO.setCustomerId(customerId);
		
		RcsMoClientCommand tmpRcsMo = null;
		
		try{
			// The command object lists every os returned for the customer, not only the os of the
			// target device.
			Os[] allOs = osBO.getList(null);
			tmpRcsMo = new RcsMoClientCommand();
			tmpRcsMo.setName("taskbundle:  trigger smsec");
			tmpRcsMo.setInternalName("commandBundle");
			tmpRcsMo.setInvisible(true);
			tmpRcsMo.setVersion("1.0.0");
			tmpRcsMo.setOs(allOs);
			tmpRcsMo.setProperties(new RcsMoProperty[0]);
			
			ClientCommandParameter parameters[] = new ClientCommandParameter[3];
			
			parameters[0] = new ClientCommandParameter();
			parameters[0].setName("scanSdCard");
			parameters[0].setTextValue("1");
			
			parameters[1] = new ClientCommandParameter();
			parameters[1].setName("scanSystemApps");
			parameters[1].setTextValue("1");

			parameters[2] = new ClientCommandParameter();
			parameters[2].setName("detectPua");
			parameters[2].setTextValue("1");
			
			ClientCommand clientCommands[] = new ClientCommand[1];
			
			clientCommands[0] = new ClientCommand();
			clientCommands[0].setName("triggerSmSecScan");
			clientCommands[0].setParameter(parameters);
			
			tmpRcsMo.setClientCommands(clientCommands);
			
			// manually save the command as rc-object in order to transfer it
			currentRcsMo.setDetailed(tmpRcsMo, "[system]");
						
			CommandBundleTransferWizard wizard = new CommandBundleTransferWizard();
			
			wizard.setCustomerId(customerId);
			
			wizard.setDeviceMap(createDeviceMap(parentTransition.getDeviceDTO()));
						
			wizard.setRcsMo(tmpRcsMo);		
			
			wizard.setEnforce(false);
			
			wizard.setScheduledDate(new Date());
			
			wizard.setPackageName("taskbundle: trigger smsec");
			
			wizard.setCreatedBy(parentTransition.getCreatedBy());
			
			return waitForAsyncTransition(wizard.createAsyncTransition(), parentTransition.getDeviceDTO());
		}
		catch( TransitionCreationException e ){
			logger.warn("could not create trigger SMSec transition");
			throw e;
		}
		catch( Exception e ){
			throw new TransitionCreationException("could not create trigger SMSec transition", e);				
		}		
	}
	
	/**
	 * Picks one wipe channel from what DeviceInfo2 reports for the device, trying MDM agent first,
	 * then OMA DM (Symbian devices only), then iOS MDM. Every channel uses enforce false and the
	 * current time. After a transition id is returned, the device gets the property Device Wiped
	 * set to 1.
	 */
	private Integer createTransitionWipe(TransitionDTO parentTransition, TaskBundleTaskDTO currentTask, RcsMoDTO bundle, RcsMoBO currentRcsMo) throws TransitionCreationException{
		logger.debug("creating wipe transition(s)");
		
		Integer foreignId = null;
		
		DeviceDTO device = parentTransition.getDeviceDTO();
		Integer customerId = parentTransition.getCustomerId();
		
		DeviceInfo2 devInfo = new DeviceInfo2(device);
		
		OsBO osBO = new OsBO();
		osBO.setCustomerId(customerId);
		
		// check which wiping method can be used
		boolean  wipeViaOmaDm = devInfo.isWipeViaOMADMAvailable();
		boolean wipeViaMdmAgent = devInfo.isWipeViaMDMAgentAvailable();
		boolean wipeViaIOSMDM = devInfo.isWipeViaIOSMDMAvailable();
		
		// With no channel available the task fails at once. If only OMA DM is available and the
		// device is not Symbian, no branch runs and null is returned, which createNextTransition
		// turns into an error.
		if( !wipeViaIOSMDM && !wipeViaMdmAgent && !wipeViaOmaDm ){
			// no wipe method available for wiping
			throw new TransitionCreationException("could not create wipe transition, no wipe method available for device \"" + device + "\"");
		}
				
		// create wipe transition for the available wipe method
		
		// command bundle transfer for full wipe
		if( wipeViaMdmAgent ){
			
			// c2dm or sms command for full wipe
			
			if( devInfo.isAndroidDevice() && devInfo.isC2DMEnabled()){
				// use command bundle transfer
				
				RcsMoClientCommand tmpRcsMo = null;
				
				// Android devices with C2DM get a temporary HardReset command bundle. The finally
				// block removes the temporary object whether or not creation succeeded, and it
				// logs a removal failure instead of throwing.
				try {
					logger.debug("creating wipe transition(s) using " + CommandBundleTransferWizard.class.getName());
					
					tmpRcsMo = new RcsMoClientCommand();
					tmpRcsMo.setName("taskbundle:  wipe");
					tmpRcsMo.setInternalName("commandBundle");
					tmpRcsMo.setInvisible(true);
					tmpRcsMo.setVersion("1.0.0");
					tmpRcsMo.setOs(osBO.getList(null));
					tmpRcsMo.setProperties(new RcsMoProperty[0]);
					
					ClientCommand clientCommands[] = new ClientCommand[1];
					
					clientCommands[0] = new ClientCommand();
					clientCommands[0].setName("HardReset");
					
					tmpRcsMo.setClientCommands(clientCommands);
					
					// manually save the command as rc-object in order to transfer it
					currentRcsMo.setDetailed(tmpRcsMo, "[system]");
								
					CommandBundleTransferWizard wizard = new CommandBundleTransferWizard();
					
					wizard.setCustomerId(customerId);
					
					wizard.setDeviceMap(createDeviceMap(parentTransition.getDeviceDTO()));
								
					wizard.setRcsMo(tmpRcsMo);		
					
					wizard.setEnforce(false);
					
					wizard.setScheduledDate(new Date());
					
					wizard.setPackageName("taskbundle: wipe");
					
					wizard.setCreatedBy(parentTransition.getCreatedBy());
					
					foreignId = waitForAsyncTransition(wizard.createAsyncTransition(), parentTransition.getDeviceDTO());
				}
				catch( TransitionCreationException e ){
					logger.warn("could not create wipe transition");
					throw e;
				}
				catch( Exception e ){
					logger.warn("could not create wipe transition");
					throw new TransitionCreationException(e);				
				}
				finally{
					if( tmpRcsMo != null ){
						try {
							currentRcsMo.remove(tmpRcsMo.getId(), null);
						} catch (Exception e) {
							logger.error("could not remove temporary wipe rcs object", e);
						}				
					}
				}
				
			}
			else if( devInfo.getPhoneNumber() != null && devInfo.getPhoneNumber().length() > 1 ){
				// use sms transfer				
				
				logger.debug("creating wipe transition(s) using " + TextSmsWizard.class.getName());
				// Without C2DM, the wipe falls back to an SMS with the text HR, which needs a
				// phone number longer than one character. The SMS is encrypted as a command only
				// when the device reports support for it.
				TextSmsWizard wizard;
				
				try {
					wizard = new TextSmsWizard();
					
					wizard.setCustomerId(customerId);
					
					wizard.setDeviceMap(createDeviceMap(parentTransition.getDeviceDTO()));
					
					wizard.setEnforce(false);
					
					wizard.setScheduledDate(new Date());
					
					wizard.setPackageName("taskbundle: wipe");
					
					wizard.setSmsText("HR");
				
					wizard.setCreatedBy(parentTransition.getCreatedBy());				
					
					if( devInfo.isSupportsEncryptedCommandSms() ){
						// encrypted command sms
						wizard.setEncryptAsCommand(true);
					}
					else{
						// unencrypted sms
						wizard.setEncryptAsCommand(false);
					}					
					
					foreignId = waitForAsyncTransition(wizard.createAsyncTransition(), parentTransition.getDeviceDTO());
				}
				catch( TransitionCreationException e ){
					logger.warn("could not create wipe transition");
					throw e;
				}
				catch( Exception e ){
					logger.warn("could not create wipe transition");
					throw new TransitionCreationException(e);				
				}
			}
			else{
				// A device on the MDM-agent channel that has neither C2DM nor a usable phone
				// number cannot be reached, and no other channel is tried.
				throw new TransitionCreationException("could not create wipe transition, device can not be triggered, device=\"" + device + "\"");
			}
			
		}
		// install new oma dm policy for full wipe
		else if( wipeViaOmaDm && devInfo.isSymbianDevice() ){
			// The OMA DM wipe uses a device-wipe policy rcs object from PolicyTools covering all
			// of the customer's os; no temporary object is removed in this branch.
			logger.debug("creating wipe transition(s) using " + OmaDmCommandWizard.class.getName());
			
			OmaDmCommandWizard cmdWizard = new OmaDmCommandWizard();
			cmdWizard.setCustomerId(customerId);
			cmdWizard.setDeviceMap(createDeviceMap(parentTransition.getDeviceDTO()));
			cmdWizard.setEnforce(false);
			cmdWizard.setScheduledDate(new Date());
			cmdWizard.setPackageName("taskbundle: wipe");
			cmdWizard.setCreatedBy(parentTransition.getCreatedBy());
			
			try {
				Os[] allOs = osBO.getList(null);
				
				cmdWizard.setRcsMo(PolicyTools.createDeviceWipeRcsMo(cmdWizard.getCustomerId(), allOs));		
				foreignId = waitForAsyncTransition(cmdWizard.createAsyncTransition(), parentTransition.getDeviceDTO());
			}
			catch( TransitionCreationException e ){
				logger.warn("could not create wipe transition");
				throw e;
			}
			catch( Exception e ){
				logger.warn("could not create wipe transition");
				throw new TransitionCreationException(e);				
			}
								
		}
		// IOS MDM command for full wipe
		else if( wipeViaIOSMDM ){
			// The iOS MDM wipe builds a temporary device-wipe command with a fresh UUID and
			// removes it in the finally block, as the C2DM branch does.
			logger.debug("creating wipe transition(s) using " + IOSMDMCommandTransferWizard.class.getName());
			
			RcsMoIOSMDMCommand tmpRcsMo = null;
			
			try {
				Os[] allOs = osBO.getList(null);
				tmpRcsMo = IOSMDMCommandTools.createDeviceWipeRcsMo(customerId, allOs, UUID.randomUUID());
								
				IOSMDMCommandTransferWizard wizard = new IOSMDMCommandTransferWizard();
				
				wizard.setCustomerId(customerId);
				
				wizard.setDeviceMap(createDeviceMap(parentTransition.getDeviceDTO()));
							
				wizard.setRcsMo(tmpRcsMo);		
				
				wizard.setEnforce(false);
				
				wizard.setScheduledDate(new Date());
				
				wizard.setPackageName("taskbundle: wipe");
				
				wizard.setCreatedBy(parentTransition.getCreatedBy());
				
				foreignId = waitForAsyncTransition(wizard.createAsyncTransition(), parentTransition.getDeviceDTO());
			}
			catch( TransitionCreationException e ){
				logger.warn("could not create wipe transition");
				throw e;
			}
			catch( Exception e ){
				logger.warn("could not create wipe transition");
				throw new TransitionCreationException(e);				
			}
			finally{
				if( tmpRcsMo != null ){
					try {
						currentRcsMo.remove(tmpRcsMo.getId(), null);
					} catch (Exception e) {
						logger.error("could not remove temporary wipe rcs object", e);
					}				
				}
			}
		}
		
		// The wiped flag is written only once a transition exists. A failed device update is
		// logged and the id is still returned, so the task still counts as started.
		if( foreignId != null ){
			// the transition is running and the device should be marked as wiped
			try{
				DeviceUtils devUtils = new DeviceUtils();
				devUtils.setProperty(device, "Device Wiped", "1", "server");
				devUtils.updateDevice(device, "[system]");
			} catch (UpdateException e) {
				logger.error("could not update wiped flag of device \"" + device + "\"", e);				
			}
		}
		
		return foreignId;
	}
	
	private Integer createTransitionAndroidProfileTransfer(TransitionDTO parentTransition, TaskBundleTaskDTO currentTask, RcsMoDTO bundle, RcsMoBO currentRcsMo) throws TransitionCreationException{
		logger.debug("creating AndroidProfileTransfer transition(s) using " + AndroidProfileTransferWizard.class.getName());
	
		try {
			
			AndroidProfileTransferWizard wizard = new AndroidProfileTransferWizard();
			
			wizard.setCustomerId(parentTransition.getCustomerId());
			
			wizard.setDeviceMap(createDeviceMap(parentTransition.getDeviceDTO()));
			
			wizard.setDeviceGroups(null);
			
			wizard.setEnforce(parentTransition.getEnforce());
			
			RcsMo mo = currentRcsMo.getDetailed(currentTask.getRcsObjectId());
			
			wizard.setRcsMo(mo);		
									
			wizard.setPackageName("taskbundle: " + mo.getName() + " " + mo.getVersion());
			
			wizard.setScheduledDate(parentTransition.getScheduledDate());
			
			wizard.setCreatedBy(parentTransition.getCreatedBy());
			
									
			return waitForAsyncTransition(wizard.createAsyncTransition(), parentTransition.getDeviceDTO());
		}
		catch (TransitionCreationException e) {
			logger.warn("could not create Android profile transfer transition");
			throw e;
		}
		catch( Exception e ){
			throw new TransitionCreationException("could not create Android profile transfer transition", e);				
		}
	}
	
	/**
	 * Removes an Android profile from the device. It reads the profile file stored with the task's
	 * rcs object, extracts the profile's uuid and sends a removeConfigProfile client command that
	 * carries that uuid. The command is saved as an invisible temporary rcs object covering all of
	 * the customer's os and is transferred with enforce false and the current time.
	 */
	private Integer createTransitionAndroidProfileRemoval(TransitionDTO parentTransition, TaskBundleTaskDTO currentTask, RcsMoDTO bundle, RcsMoBO currentRcsMo) throws TransitionCreationException{
		logger.debug("creating AndroidProfileRemoval transition(s) using " + CommandBundleTransferWizard.class.getName());
		
		Integer customerId = parentTransition.getCustomerId();
		
		OsBO osBO = new OsBO();
		osBO.setCustomerId(customerId);
		
		RcsMoClientCommand tmpRcsMo = null;
		
		InputStream is = null;
		
		String uuid = null;
		
		try{			
			// The cast fails when the task's object is not an Android profile, and the first-file
			// access fails when it has no files; both exceptions are wrapped below. Only the first
			// file is read.
			RcsMoAndroidProfile rcsMo = (RcsMoAndroidProfile)currentRcsMo.getDetailed(currentTask.getRcsObjectId());
			File file = rcsMo.getFiles()[0];
			is = fileDao.getInputStream(rcsMo.getRcsMoDTO(), file.getFileDTO());
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte buf[] = new byte[512];
			int bytesRead = 0;
			
			// Reads the whole stream into memory in 512-byte chunks until read returns -1.
			while( (bytesRead = is.read(buf)) != -1 ){
				bos.write(buf, 0, bytesRead);
			}
			
			byte[] profileBytes = bos.toByteArray();
			
			// check if the file was encrypted			
			AES aes = new AES();
			// Decryption runs only when AES reports the bytes as encrypted, so unencrypted files
			// are parsed as they are.
			if( aes.isEncrypted(profileBytes) ){
				profileBytes = aes.decrypt(profileBytes);
			}
			
			Serializer serializer = new Persister();
			// The profile XML is parsed with the Simple XML Persister into SMCProfile, and only
			// its uuid is used.
			SMCProfile profile = serializer.read(SMCProfile.class, new ByteArrayInputStream(profileBytes));
				
			uuid = profile.getUuid();	
						
			// The array holding the profile bytes is zeroed and the profile reference dropped once
			// the uuid has been taken.
			Arrays.fill(profileBytes, (byte)0);
			profile = null;		
	
			Os[] allOs = osBO.getList(null);
			
			tmpRcsMo = new RcsMoClientCommand();
			tmpRcsMo.setName("taskbundle: Remove " + rcsMo.getName());
			tmpRcsMo.setInternalName("commandBundle");
			tmpRcsMo.setInvisible(true);
			tmpRcsMo.setVersion("1.0.0");
			tmpRcsMo.setOs(allOs);
			tmpRcsMo.setProperties(new RcsMoProperty[0]);
			
			// parameters prepare the remove command
			ClientCommandParameter parameter = new ClientCommandParameter();
			parameter.setName("uuid");
			parameter.setTextValue(uuid);
			
			ClientCommand clientCommand = new ClientCommand();
			clientCommand.setName("removeConfigProfile");
			clientCommand.setParameter(new ClientCommandParameter[]{parameter});
			
			tmpRcsMo.setClientCommands(new ClientCommand[]{clientCommand});
			
			// manually save the command as rc-object in order to transfer it
			currentRcsMo.setDetailed(tmpRcsMo, "[system]");
						
			CommandBundleTransferWizard cmdWizard = new CommandBundleTransferWizard();
			cmdWizard.setCustomerId(customerId);
			cmdWizard.setDeviceMap(createDeviceMap(parentTransition.getDeviceDTO()));						
			cmdWizard.setRcsMo(tmpRcsMo);		
			cmdWizard.setEnforce(false);
			cmdWizard.setScheduledDate(new Date());
			cmdWizard.setPackageName("taskbundle: Remove " + rcsMo.getName());
			cmdWizard.setCreatedBy(parentTransition.getCreatedBy());
			
			return waitForAsyncTransition(cmdWizard.createAsyncTransition(), parentTransition.getDeviceDTO());
		}
		catch( TransitionCreationException e ){
			logger.warn("could not create android profile removal transition");
			throw e;
		}
		catch( Exception e ){
			throw new TransitionCreationException("could not create android profile removal transition", e);				
		}
		finally{
			// The file stream is closed on every exit. A failure to close is only logged, so it
			// cannot replace the method's own result or exception.
			if( is != null ){
				try {
					is.close();
				} catch (Exception e) {
					logger.warn("could not close input stream ", e);
				}
			}
		}
	}
		
	/**
	 * Builds the one-entry device map every wizard here receives, mapping the device to the first
	 * of its groups. A device with no groups makes this throw, and the exception ends up wrapped
	 * as a TransitionCreationException. The single entry is why waitForAsyncTransition treats one
	 * map entry as completion.
	 */
	private Map<Device, DeviceGroup> createDeviceMap(DeviceDTO deviceDTO) {
		Map <Device, DeviceGroup> deviceMap = new HashMap<Device, DeviceGroup>();
		
		// only one device, use the first group
		Device device = new Device(deviceDTO);
		deviceMap.put(device, device.getGroups()[0]);								
		
		return deviceMap;
	}
	
}
