/*
 * Backs a self-service device page: it loads the current user's devices into
 * SelfProvisioningDevice wrappers and turns the action chosen on a row into either an immediate
 * device operation or a confirmation dialog. onActionClicked finds the clicked row by its item_id
 * and calls the private action* method whose name equals the row's selected action. That method
 * stores the row's Device in tmpdevice and usually opens a modal confirmation page. Most on*
 * handlers then re-read tmpdevice in detail, refuse to act if checkForActiveTransitions finds a
 * pending transition, call the matching DeviceBO operation, and record the created transition id
 * on the device. Failures are logged, shown as a global error message, and the navigation helper
 * is reset.
 */
package com.tornebex.smartman.selfprovisioning.devices;

import com.tornebex.smartman.data.bo.ComplianceViolation;
import com.tornebex.smartman.data.bo.ComplianceViolationSortFilter;
import com.tornebex.smartman.data.bo.Device;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.DeviceSortFilter;
import com.tornebex.smartman.data.bo.Transition;
import com.tornebex.smartman.data.bo.TransitionSortFilter;
import com.tornebex.smartman.data.bo.exception.ApplePushNotificationServiceException;
import com.tornebex.smartman.data.bo.exception.DecommissionException;
import com.tornebex.smartman.data.bo.exception.LockException;
import com.tornebex.smartman.data.bo.exception.OperationFailedException;
import com.tornebex.smartman.data.bo.exception.PasswordTooWeakException;
import com.tornebex.smartman.data.bo.exception.SetDevicePasswordException;
import com.tornebex.smartman.data.bo.exception.UnlockException;
import com.tornebex.smartman.data.bo.exception.WipeException;
import com.tornebex.smartman.data.bo.wrapper.ComplianceViolationBO;
import com.tornebex.smartman.data.bo.wrapper.DeviceBO;
import com.tornebex.smartman.data.bo.wrapper.TransitionBO;
import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.scheduler.Scheduler;
import com.tornebex.smartman.selfprovisioning.BeanGetter;
import com.tornebex.smartman.selfprovisioning.extendedcontainer.SelfProvisioningDevice;
import com.tornebex.smartman.selfprovisioning.util.Utilities;
import com.tornebex.smartman.tools.DeviceLocationTools;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.event.ActionEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.myfaces.component.html.ext.HtmlDataTable;

/**
 * Holds view state across requests: the device list, the device the pending action targets, and
 * the lock dialog inputs. tmpdevice is written by one request and read by a later one, so an on*
 * handler only works after an action* method or setTmpdevice has set it.
 */
public class DeviceBean {
	private transient Log logger = LogFactory.getLog(this.getClass());
	private HtmlDataTable tableDevices = null;
	/**
	 * Rebuilt by refreshItemLists and searched by device id in onActionClicked; stays null until a
	 * refresh gets past the device query.
	 */
	private List<SelfProvisioningDevice> devices = null;
	/**
	 * Computed by refreshItemLists; isRegisterNewDeviceAvailable reads this stored value and does
	 * not reload the list.
	 */
	private boolean maxAllowedDevicesReached=false;
	/**
	 * True when any listed device reports failed self-provisioning; reset to false at the start of
	 * each refresh.
	 */
	private boolean failedDeviceExists=false;
	/**
	 * Device the current action targets; action* methods set it from the clicked row, and on*
	 * handlers replace it with a freshly read detailed copy before acting.
	 */
	private Device tmpdevice=null;
	/**
	 * Phone number of the picked row; onActionClicked clears it, and actionActivateWinphoneApp
	 * does not set it again, so it stays null for that action.
	 */
	private String tmpPhoneNumber;
	/**
	 * Kept as text: starts as "false" and becomes "0" when exactly one device is listed; no
	 * refresh sets it back.
	 */
	private String selectedAccordionIndex="false";
	
	// device lock params
	private String lockCode;
	/**
	 * Must equal lockCode, and both must be non-empty, for onLockDeviceWithCode to proceed.
	 */
	private String confirmLockCode;
	/**
	 * Escaped in place by onLockDevice, so after a lock the getter returns the escaped text, not
	 * what the user typed.
	 */
	private String lockMessage;
	/**
	 * Escaped in place by onLockDevice like lockMessage, but newlines are kept.
	 */
	private String lockPhonenumber;
	
	// device violations
	private ComplianceViolation[] deviceViolations;
	
	
	/**
	 * Loads the device list during construction, so a new bean already has devices and the derived
	 * flags filled in.
	 */
	public DeviceBean() {
		logger.trace("DeviceBean()");
		
		this.init();
	}
	
	private void init() {
		logger.trace("init()");
		this.refreshItemLists();
	}
	
	/**
	 * Rebuilds the list in three steps: query the BO for the user's self-provisioning devices,
	 * keep only those from the user's LDAP server and on a supported platform, then derive
	 * failedDeviceExists, selectedAccordionIndex and maxAllowedDevicesReached from the kept rows.
	 */
	public void refreshItemLists() {
		logger.debug("refreshDeviceList()");
		try {
			failedDeviceExists=false;
			DeviceBO deviceBo = BeanGetter.getDeviceBO();
			
			DeviceSortFilter deviceFilter = new DeviceSortFilter();
			deviceFilter.setSortOrder(Filter.ASCENDING);
			
			// The BO filter matches the Selfprovisioning Device property against the user's id,
			// sorted ascending, and is scoped to the user's customer id.
			String[] propsKeys = {"Selfprovisioning Device"};
			String[] propsValues = {BeanGetter.getUser().getUserId()};
			
			deviceFilter.setPropertyKeys(propsKeys);
			deviceFilter.setPropertyValues(propsValues);
			Device[] tmpDevices = deviceBo.getList(BeanGetter.getUser().getCustomerId(), deviceFilter);
			
			// The old list is replaced only once the query has returned; an exception before this
			// point leaves the previous list, or null on the first call.
			devices = new ArrayList<SelfProvisioningDevice>();
			
			
			for(int i=0;i < tmpDevices.length;i++) {
				String propValue = tmpDevices[i].getPropertyValue("LDAP Server ID");
			
				// Compares as text: a server id of 2 matches only the property value "2"; a device
				// without the property is dropped.
				if(propValue!=null && propValue.equals(String.valueOf(BeanGetter.getUser().getLdapServerConfig().getServerId()))) {
					// Only Android, iOS, Windows Mobile and Windows Phone devices are listed; a
					// device from the right server on another platform is skipped.
					if(tmpDevices[i].isAndroidDevice() || tmpDevices[i].isIosDevice() || tmpDevices[i].isWinmobileDevice() || tmpDevices[i].isWinPhoneDevice()) {
						SelfProvisioningDevice tmp = new SelfProvisioningDevice(tmpDevices[i]);
						// OR-accumulates, so a single failed device among several makes the flag
						// true.
						failedDeviceExists |= tmp.isSelfProvisioningFailed();
						devices.add(tmp);
					}
				}
			}
			
			// With one device the accordion opens its first entry; with zero or several the
			// previous index is kept.
			if(devices.size()==1) {
				selectedAccordionIndex="0";
			}
			
			// Example: with a configured maximum of 3, three listed devices give true and two give
			// false; a maximum of 0 is already reached with an empty list.
			maxAllowedDevicesReached = devices.size() >= BeanGetter.getSSPConfiguration().getMaxAllowedDevices();
			
		} catch(Exception e) {
			logger.error("could not get list of ssp devices", e);
		}
	}
	
	/**
	 * Needs tmpdevice set beforehand; follows the common handler flow and records the transition
	 * as "Reset app protection password" before showing the device's tasks.
	 */
	public void onResetAppProtectionPwd(ActionEvent event) {
		logger.info("onResetAppProtectionPwd()");
		
		try {
			DeviceBO deviceBo = BeanGetter.getDeviceBO();
			// Re-reads the device by id so the operation works on current server data rather than
			// the copy taken from the list row.
			tmpdevice = deviceBo.getDetailed(BeanGetter.getUser().getCustomerId(), tmpdevice.getId());
			
			// Refuses when the device already has a pending transition, so two operations never
			// queue on one device from this page.
			if(this.checkForActiveTransitions(tmpdevice)) {
				logger.info("found active transition for device \""+tmpdevice+"\", do not create wipe device transition");
				Utilities.addGlobalMessageToContext("found_active_transition", "found_active_transition_detail", FacesMessage.SEVERITY_ERROR);
				BeanGetter.getNavigationHelper().resetNavigationHelper();
				return;
			}

			
			// The returned id is the created transition; saveCreatedTransitionDetails needs it
			// non-null.
			Integer createdId = deviceBo.resetAppProtectionPassword(BeanGetter.getUser().getCustomerId(), tmpdevice, 
					"(SSP) "+BeanGetter.getUser().getUsername());
			
			this.saveCreatedTransitionDetails(tmpdevice, deviceBo, createdId, "Reset app protection password");
			BeanGetter.getTaskViewBean().onShowTaskForDevice(tmpdevice);
			
		} catch(UnlockException e) {
			String msg =  "onResetAppProtectionPwd() - could not reset app protection pwd for device \""+this.tmpdevice+"\"";
			logger.error(msg, e);
			Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
			
			BeanGetter.getNavigationHelper().resetNavigationHelper();
			return;
		}  catch (Exception e) {
			String msg =  "onResetAppProtectionPwd() - could not reset app protection pwd for device \""+this.tmpdevice+"\"";
			logger.error(msg, e);
			Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
			
			BeanGetter.getNavigationHelper().resetNavigationHelper();
			return;
		}
		
		// Reached only on success; every failure path returns early after resetting the navigation
		// helper.
		Utilities.doNavigation(event);
	}
	
	/**
	 * Unlike the other handlers it neither checks for active transitions nor records a created
	 * transition; success shows an info message and then navigates.
	 */
	public void onResetSMEPwd(ActionEvent event) {
		logger.info("onResetSMEPwd()");
		
		try {
			DeviceBO deviceBo = BeanGetter.getDeviceBO();
			tmpdevice = deviceBo.getDetailed(BeanGetter.getUser().getCustomerId(), tmpdevice.getId());
			
			deviceBo.resetSMEPassword(BeanGetter.getUser().getCustomerId(), tmpdevice, 
					"(SSP) "+BeanGetter.getUser().getUsername());
		} catch (Exception e) {
			String msg =  "onResetSMEPwd() - could not reset SME pwd for device \""+this.tmpdevice+"\"";
			logger.error(msg, e);
			Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
			
			BeanGetter.getNavigationHelper().resetNavigationHelper();
			return;
		}
		
		Utilities.addGlobalMessageToContext("reset_sme_password_info", "reset_sme_password_info_detail", FacesMessage.SEVERITY_INFO);
		
		Utilities.doNavigation(event);
	}
	
	/**
	 * On success it only closes the modal dialog: it does not navigate, record a transition id, or
	 * open the task view.
	 */
	public void onWipeDevice(ActionEvent event) {
		logger.info("onWipeDevice()");
		
		try {
			DeviceBO deviceBo = BeanGetter.getDeviceBO();
			tmpdevice = deviceBo.getDetailed(BeanGetter.getUser().getCustomerId(), tmpdevice.getId());
			
			if(this.checkForActiveTransitions(tmpdevice)) {
				logger.info("found active transition for device \""+tmpdevice+"\", do not create wipe device transition");
				Utilities.addGlobalMessageToContext("found_active_transition", "found_active_transition_detail", FacesMessage.SEVERITY_ERROR);
				BeanGetter.getNavigationHelper().resetNavigationHelper();
				return;
			}
			
			deviceBo.wipeDevice(BeanGetter.getUser().getCustomerId(), tmpdevice, 
					"(SSP) "+BeanGetter.getUser().getUsername());
		} catch(WipeException e) {
			String msg =  "onWipeDevice() - could not wipe device \""+this.tmpdevice+"\"";
			logger.error(msg, e);
			Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
			
			BeanGetter.getNavigationHelper().resetNavigationHelper();
			return;
		}  catch (Exception e) {
			String msg =  "onWipeDevice() - could not wipe device \""+this.tmpdevice+"\"";
			logger.error(msg, e);
			Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
			
			BeanGetter.getNavigationHelper().resetNavigationHelper();
			return;
		}
		
		BeanGetter.getNavigationHelper().setShowModalDialogOnNextRender(false, null);
	}
	
	/**
	 * Needs tmpdevice set beforehand; lockMessage and lockPhonenumber come from the confirmation
	 * dialog, or are null when actionLockDevice locks directly.
	 */
	public void onLockDevice(ActionEvent event) {
		logger.info("onLockDevice()");
		
		// Closes the dialog first, so it is also closed on the early-return and error paths.
		BeanGetter.getNavigationHelper().setShowModalDialogOnNextRender(false, null);
		
		try {
			DeviceBO deviceBo = BeanGetter.getDeviceBO();
			tmpdevice = deviceBo.getDetailed(BeanGetter.getUser().getCustomerId(), tmpdevice.getId());
			
			if(this.checkForActiveTransitions(tmpdevice)) {
				logger.info("found active transition for device \""+tmpdevice+"\", do not create lock device transition");
				Utilities.addGlobalMessageToContext("found_active_transition", "found_active_transition_detail", FacesMessage.SEVERITY_ERROR);
				BeanGetter.getNavigationHelper().resetNavigationHelper();
				return;
			}
			
			// Newlines become spaces, then the text is HTML-escaped; "&" must go first, or the "&"
			// inside a produced "&lt;" would be escaped again to "&amp;lt;". Example: "a<b & c"
			// becomes "a&lt;b &amp; c".
			if(lockMessage!=null) {
				lockMessage = lockMessage.replaceAll("\n", " ");
				lockMessage = lockMessage.replaceAll("&", "&amp;");
				lockMessage = lockMessage.replaceAll("<", "&lt;");
				lockMessage = lockMessage.replaceAll(">", "&gt;");
			}				
			
			// Same escape order as the message, for the same reason; newlines are not replaced
			// here.
			if(lockPhonenumber!=null) {
				lockPhonenumber = lockPhonenumber.replaceAll("&", "&amp;");
				lockPhonenumber = lockPhonenumber.replaceAll("<", "&lt;");
				lockPhonenumber = lockPhonenumber.replaceAll(">", "&gt;");
			}
			
			// Passes an empty lock code, so this path locks without setting a password;
			// onLockDeviceWithCode handles the password case.
			Integer createdId = deviceBo.lockDevice(BeanGetter.getUser().getCustomerId(), tmpdevice, "", 
					"(SSP) "+BeanGetter.getUser().getUsername(), lockMessage, lockPhonenumber);
			
			this.saveCreatedTransitionDetails(tmpdevice, deviceBo, createdId, "Lock");
			BeanGetter.getTaskViewBean().onShowTaskForDevice(tmpdevice);
		} catch(LockException e) {
			String msg =  "onLockDevice() - could not lock device \""+this.tmpdevice+"\"";
			logger.error(msg, e);
			Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
			
			BeanGetter.getNavigationHelper().resetNavigationHelper();
			return;
		} catch (Exception e) {
			String msg =  "onLockDevice() - could not lock device \""+this.tmpdevice+"\"";
			logger.error(msg, e);
			Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
			
			BeanGetter.getNavigationHelper().resetNavigationHelper();
			return;
		}
		
		Utilities.doNavigation(event);
	}
	
	/**
	 * Needs tmpdevice set beforehand; same flow as locking, recording the transition as "Unlock".
	 */
	public void onUnLockDevice(ActionEvent event) {
		logger.info("onUnLockDevice()");
		
		BeanGetter.getNavigationHelper().setShowModalDialogOnNextRender(false, null);
		
		try {
			DeviceBO deviceBo = BeanGetter.getDeviceBO();
			tmpdevice = deviceBo.getDetailed(BeanGetter.getUser().getCustomerId(), tmpdevice.getId());
			
			if(this.checkForActiveTransitions(tmpdevice)) {
				logger.info("found active transition for device \""+tmpdevice+"\", do not create unlock device transition");
				Utilities.addGlobalMessageToContext("found_active_transition", "found_active_transition_detail", FacesMessage.SEVERITY_ERROR);
				BeanGetter.getNavigationHelper().resetNavigationHelper();
				return;
			}
			
			
			Integer createdId = deviceBo.unlockDevice(BeanGetter.getUser().getCustomerId(), tmpdevice, 
					"(SSP) "+BeanGetter.getUser().getUsername());
			
			this.saveCreatedTransitionDetails(tmpdevice, deviceBo, createdId, "Unlock");
			BeanGetter.getTaskViewBean().onShowTaskForDevice(tmpdevice);
		} catch(UnlockException e) {
			String msg =  "onUnLockDevice() - could not unlock device \""+this.tmpdevice+"\"";
			logger.error(msg, e);
			Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
			
			BeanGetter.getNavigationHelper().resetNavigationHelper();
			return;
		} catch (Exception e) {
			String msg =  "onUnLockDevice() - could not unlock device \""+this.tmpdevice+"\"";
			logger.error(msg, e);
			Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
			
			BeanGetter.getNavigationHelper().resetNavigationHelper();
			return;
		}
		
		Utilities.doNavigation(event);
	}
	
	/**
	 * Needs tmpdevice set beforehand; records a "Locate" transition and shows the device's tasks,
	 * but does not call doNavigation on success.
	 */
	public void onLocateDevice(ActionEvent event) {
		logger.info("onLocateDevice()");
		
		BeanGetter.getNavigationHelper().setShowModalDialogOnNextRender(false, null);
		
		try {
			DeviceBO deviceBo = BeanGetter.getDeviceBO();
			tmpdevice = deviceBo.getDetailed(BeanGetter.getUser().getCustomerId(), tmpdevice.getId());
			
			
			if(this.checkForActiveTransitions(tmpdevice)) {
				logger.info("found active transition for device \""+tmpdevice+"\", do not create locate device transition");
				Utilities.addGlobalMessageToContext("found_active_transition", "found_active_transition_detail", FacesMessage.SEVERITY_ERROR);
				BeanGetter.getNavigationHelper().resetNavigationHelper();
				return;
			}
			
			
			Integer createdId = deviceBo.locateDevice(BeanGetter.getUser().getCustomerId(), tmpdevice, 
					"(SSP) "+BeanGetter.getUser().getUsername());
			
			this.saveCreatedTransitionDetails(tmpdevice, deviceBo, createdId, "Locate");
			BeanGetter.getTaskViewBean().onShowTaskForDevice(tmpdevice);
			
		} catch (Exception e) {
			String msg =  "onLocateDevice() - could not locate device \""+this.tmpdevice+"\"";
			logger.error(msg, e);
			Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
			
			BeanGetter.getNavigationHelper().resetNavigationHelper();
			return;
		}
	}
	
	
	/**
	 * Validates the dialog input before touching the BO, so a mismatch costs no server round trip.
	 */
	public void onLockDeviceWithCode(ActionEvent event) {
		logger.info("onLockDeviceWithCode()");
		
		BeanGetter.getNavigationHelper().setShowModalDialogOnNextRender(false, null);
		
		// Both codes must be non-empty and equal: "1234"/"1234" passes, "1234"/"" and
		// "1234"/"1243" fail with passwords_dont_match.
		if(lockCode==null || lockCode.isEmpty() || confirmLockCode==null || confirmLockCode.isEmpty() || !lockCode.equals(confirmLockCode)) {
			Utilities.addGlobalMessageToContext("passwords_dont_match", "passwords_dont_match_detail", FacesMessage.SEVERITY_ERROR);
			BeanGetter.getNavigationHelper().resetNavigationHelper();
			return;
		}
		
		
		
		try {
			DeviceBO deviceBo = BeanGetter.getDeviceBO();
			tmpdevice = deviceBo.getDetailed(BeanGetter.getUser().getCustomerId(), tmpdevice.getId());
			
			
			if(this.checkForActiveTransitions(tmpdevice)) {
				logger.info("found active transition for device \""+tmpdevice+"\", do not create lock device with code transition");
				Utilities.addGlobalMessageToContext("found_active_transition", "found_active_transition_detail", FacesMessage.SEVERITY_ERROR);
				BeanGetter.getNavigationHelper().resetNavigationHelper();
				return;
			}
			
			Integer createdId = null;
			
			if(lockCode!=null && lockCode.length() > 0) {
				// Sets the device lock password through the BO; the created transition is recorded
				// as "Lock", the same type as a plain lock.
				createdId = deviceBo.setLockPassword(BeanGetter.getUser().getCustomerId(), tmpdevice, lockCode, 
						"(SSP) "+BeanGetter.getUser().getUsername());
			} else {
				createdId = deviceBo.lockDevice(BeanGetter.getUser().getCustomerId(), tmpdevice, lockCode, 
					"(SSP) "+BeanGetter.getUser().getUsername(), null, null);
			}
			
			this.saveCreatedTransitionDetails(tmpdevice, deviceBo, createdId, "Lock");
			BeanGetter.getTaskViewBean().onShowTaskForDevice(tmpdevice);
		} catch(PasswordTooWeakException e) {
			String msg =  "onLockDeviceWithCode() - could not lock device \""+this.tmpdevice+"\"";
			logger.error(msg, e);
			Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
			
			BeanGetter.getNavigationHelper().resetNavigationHelper();
			return;
		} catch(SetDevicePasswordException e) {
			String msg =  "onLockDeviceWithCode() - could not lock device \""+this.tmpdevice+"\"";
			logger.error(msg, e);
			Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
			
			BeanGetter.getNavigationHelper().resetNavigationHelper();
			return;
		} catch (Exception e) {
			String msg =  "onLockDeviceWithCode() - could not lock device \""+this.tmpdevice+"\"";
			logger.error(msg, e);
			Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
			
			BeanGetter.getNavigationHelper().resetNavigationHelper();
			return;
		}
		
		Utilities.doNavigation(event);
	}
	
	/**
	 * Called directly by actionSyncDevice with a null event; records a "Sync" transition and shows
	 * the device's tasks without calling doNavigation.
	 */
	public void onSyncDevice(ActionEvent event) {
		logger.info("onSyncDevice()");
		
		BeanGetter.getNavigationHelper().setShowModalDialogOnNextRender(false, null);
		
		try {
			DeviceBO deviceBo = BeanGetter.getDeviceBO();
			tmpdevice = deviceBo.getDetailed(BeanGetter.getUser().getCustomerId(), tmpdevice.getId());
			
			if(this.checkForActiveTransitions(tmpdevice)) {
				logger.info("found active transition for device \""+tmpdevice+"\", do not create sync device transition");
				Utilities.addGlobalMessageToContext("found_active_transition", "found_active_transition_detail", FacesMessage.SEVERITY_ERROR);
				BeanGetter.getNavigationHelper().resetNavigationHelper();
				return;
			}
			
			Integer createdId = deviceBo.syncDevice(BeanGetter.getUser().getCustomerId(), tmpdevice, 
					"(SSP) "+BeanGetter.getUser().getUsername());
			
			this.saveCreatedTransitionDetails(tmpdevice, deviceBo, createdId, "Sync");
			BeanGetter.getTaskViewBean().onShowTaskForDevice(tmpdevice);
		} catch (Exception e) {
			String msg =  "onSyncDevice() - could not sync device \""+this.tmpdevice+"\"";
			logger.error(msg, e);
			Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
			
			BeanGetter.getNavigationHelper().resetNavigationHelper();
			return;
		}
	}
	
	/**
	 * Dispatches a row action by reflection: the row's selected action text must be the exact name
	 * of a method declared in this class that takes one SelfProvisioningDevice.
	 */
	public void onActionClicked(ActionEvent event) {
		logger.debug("onActionClicked()");
		
		BeanGetter.getNavigationHelper().setShowModalDialogOnNextRender(false, null);
		
		// Clears the previous selection first, so a request without a matching row leaves no stale
		// target behind.
		tmpdevice = null;
		tmpPhoneNumber=null;
		// No item_id in the request means there is nothing to act on; the handler returns without
		// a message.
		Integer id = Utilities.getIntegerParamFromRequestMap(event, "item_id");
		if(id==null)
			return;
		
		
		
		for(SelfProvisioningDevice device:devices) {
			if(id.equals(device.getId())) {
				logger.debug("selected action is \""+device.getSelectedAction()+"\"");
				// "actionNotSelected" is the placeholder choice; picking it does nothing.
				if("actionNotSelected".equals(device.getSelectedAction()))
					return;
				
				
				// the selected action names one of the private action* methods below
				Method actionMethod = null;
				
				try {
					// Looks only at methods declared on the runtime class, with exactly one
					// SelfProvisioningDevice parameter; an unknown name throws
					// NoSuchMethodException and is reported as an error.
					actionMethod = this.getClass().getDeclaredMethod(device.getSelectedAction(), SelfProvisioningDevice.class);
				} catch(Exception e) {
					logger.error("could not find action method \""+device.getSelectedAction()+"\"", e);
					Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
					
					BeanGetter.getNavigationHelper().resetNavigationHelper();
					return;
				}
				
				if(actionMethod!=null) {
					try {
						// The call comes from inside this class, so Java's access check lets it
						// run the private action* methods; exceptions they throw arrive wrapped
						// and are reported here.
						actionMethod.invoke(this, device);
					} catch(Exception e) {
						logger.error("could not invoke method \""+actionMethod.getName()+"\" with device "+device, e);
						Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
						
						BeanGetter.getNavigationHelper().resetNavigationHelper();
						return;
					}
					
				}
				
				// Stops after the first row with the matching id; ids later in the list are never
				// checked.
				break;
			}
		}
	
	}
	
	
	/**
	 * Acts on the stored tmpdevice without re-reading it and without the active-transition check;
	 * a non-Windows Phone device returns silently.
	 */
	public void onActivateWinPhoneApp(ActionEvent event) {
		logger.info("onActivateIosApp");
		
		BeanGetter.getNavigationHelper().setShowModalDialogOnNextRender(false, null);
		
		if(!tmpdevice.isWinPhoneDevice()) {
			return;
		}
		
		DeviceBO deviceBo = BeanGetter.getDeviceBO();
		
		try {
			// Only OperationFailedException is caught; any unchecked exception from this call
			// leaves the method.
			deviceBo.sendWpMDMAppActivation(BeanGetter.getUser().getCustomerId(), this.tmpdevice);
		} catch (OperationFailedException e) {
			logger.error("onActivateWinPhoneApp() -> could not activate winphone mdm app on device \""+this.tmpdevice+"\"", e);
			Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
		}
	}
	
	/**
	 * Same pattern as the Windows Phone variant: no re-read, no transition check, and a non-iOS
	 * device returns silently.
	 */
	public void onActivateIosApp(ActionEvent event) {
		logger.info("onActivateIosApp");
		
		BeanGetter.getNavigationHelper().setShowModalDialogOnNextRender(false, null);
		
		if(!tmpdevice.isIosDevice()) {
			return;
		}
		
		DeviceBO deviceBo = BeanGetter.getDeviceBO();
		
		try {
			// Only ApplePushNotificationServiceException is caught; other unchecked exceptions
			// leave the method.
			deviceBo.sendIOSMDMAppActivation(BeanGetter.getUser().getCustomerId(), this.tmpdevice);
		} catch (ApplePushNotificationServiceException e) {
			logger.error("onActivateIosApp() -> could not activate iOS mdm agent app on device \""+this.tmpdevice+"\"", e);
			Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
		}
	}
	
	
	/**
	 * Unlike most handlers, it checks the cached tmpdevice's platform before re-reading it, and
	 * navigates from inside the try block.
	 */
	public void onDecommissionDevice(ActionEvent event) {
		logger.info("onDecommissionDevice");
		
		BeanGetter.getNavigationHelper().setShowModalDialogOnNextRender(false, null);
		
		// Returns without a message when the cached device is managed and is none of iOS, Android
		// or Windows Phone.
		if(tmpdevice.getManaged() && !tmpdevice.isIosDevice() && !tmpdevice.isAndroidDevice() && !tmpdevice.isWinPhoneDevice()) {
			return;
		}
		
		DeviceBO deviceBo = BeanGetter.getDeviceBO();
		
		try {
			tmpdevice = deviceBo.getDetailed(BeanGetter.getUser().getCustomerId(), tmpdevice.getId());
			
			if(this.checkForActiveTransitions(tmpdevice)) {
				logger.info("found active transition for device \""+tmpdevice+"\", do not create lock device transition");
				Utilities.addGlobalMessageToContext("found_active_transition", "found_active_transition_detail", FacesMessage.SEVERITY_ERROR);
				BeanGetter.getNavigationHelper().resetNavigationHelper();
				return;
			}
			
			Integer createdId = deviceBo.decommissionDevice(BeanGetter.getUser().getCustomerId(), 
					this.tmpdevice, 
					"(SSP) "+BeanGetter.getUser().getUsername());
			
			// re-read the device, the decommission call may have changed it

			tmpdevice = deviceBo.getDetailed(BeanGetter.getUser().getCustomerId(), tmpdevice.getId());
			
			this.saveCreatedTransitionDetails(tmpdevice, deviceBo, createdId, "Decommission");
			
			// re-read the stored device before showing its tasks
			tmpdevice = deviceBo.getDetailed(BeanGetter.getUser().getCustomerId(), tmpdevice.getId());
			BeanGetter.getTaskViewBean().onShowTaskForDevice(tmpdevice);
			
			// Runs only after the transition details are saved and the task view is opened; an
			// exception before this point skips navigation.
			Utilities.doNavigation(event);
		} catch(DecommissionException e) {
			String msg =  "onDecommissionDevice() -  could not decommission device \""+this.tmpdevice+"\"";
			logger.error(msg, e);
			Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
			
			BeanGetter.getNavigationHelper().resetNavigationHelper();
			return;

		} catch (Exception e) {
			String msg =  "onDecommissionDevice() - could not decommission device \""+this.tmpdevice+"\"";
			logger.error(msg, e);
			Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
			
			BeanGetter.getNavigationHelper().resetNavigationHelper();
			return;
		}
	}

	/**
	 * Removes tmpdevice by id with no active-transition check and no navigation; on success the
	 * list is reloaded.
	 */
	public void onDeleteDevice(ActionEvent event) {
		logger.info("onDeleteDevice");
		
		BeanGetter.getNavigationHelper().setShowModalDialogOnNextRender(false, null);
	
		DeviceBO deviceBo = BeanGetter.getDeviceBO();
		
		try {
			deviceBo.remove(BeanGetter.getUser().getCustomerId(), 
					this.tmpdevice.getId(), 
					"(SSP) "+BeanGetter.getUser().getUsername());
		
		
			// Reloading drops the removed device from the list and recomputes
			// maxAllowedDevicesReached, which can re-enable registering a new device.
			refreshItemLists();
		
		} catch (Exception e) {
			logger.error("onDeleteDevice() -> could not delete device \""+this.tmpdevice+"\"", e);
			Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
		}	
	}
	
	
	/**
	 * iOS 7 devices get a confirmation dialog with empty lock inputs; every other device is locked
	 * at once with null message and phone number.
	 */
	private void actionLockDevice(SelfProvisioningDevice sspDevice) {
		logger.debug("actionLockDevice()");
		tmpdevice = sspDevice.getDevice();
		tmpPhoneNumber=sspDevice.getPhonenumber();
		
		if(sspDevice.isIos7Device()) {
			lockCode="";
			lockMessage="";
			BeanGetter.getNavigationHelper().setShowModalDialogOnNextRender(true, "/content/inv_management/confirmDeviceLock.jsp");
		} else {
			lockCode=null;
			lockMessage=null;
			// Called with a null event, so its closing doNavigation gets null.
			this.onLockDevice(null);
		}
	}
	
	/**
	 * Empties both code fields so the dialog never shows codes from an earlier attempt.
	 */
	private void actionLockDeviceWithCode(SelfProvisioningDevice sspDevice) {
		logger.debug("actionLockDeviceWithCode()");
		tmpdevice = sspDevice.getDevice();
		tmpPhoneNumber=sspDevice.getPhonenumber();
		
		lockCode = "";
		confirmLockCode = "";
			
		BeanGetter.getNavigationHelper().setShowModalDialogOnNextRender(true, "/content/inv_management/confirmDeviceLockWithCode.jsp");
	}
	
	/**
	 * Syncs at once without a confirmation dialog.
	 */
	private void actionSyncDevice(SelfProvisioningDevice sspDevice) {
		logger.debug("actionSyncDevice()");
		tmpdevice = sspDevice.getDevice();
		tmpPhoneNumber=sspDevice.getPhonenumber();
		
		this.onSyncDevice(null);
	}
	
	/**
	 * Only stores the target and opens the unlock confirmation; onUnLockDevice performs the
	 * unlock.
	 */
	private void actionUnlockDevice(SelfProvisioningDevice sspDevice) {
		logger.debug("actionUnlockDevice()");
		tmpdevice = sspDevice.getDevice();
		tmpPhoneNumber=sspDevice.getPhonenumber();
		BeanGetter.getNavigationHelper().setShowModalDialogOnNextRender(true, "/content/inv_management/confirmDeviceUnLock.jsp");
	}
	
	/**
	 * Only stores the target and opens the wipe confirmation; onWipeDevice performs the wipe.
	 */
	private void actionWipeDevice(SelfProvisioningDevice sspDevice) {
		logger.debug("actionWipeDevice()");
		tmpdevice = sspDevice.getDevice();
		tmpPhoneNumber=sspDevice.getPhonenumber();
		BeanGetter.getNavigationHelper().setShowModalDialogOnNextRender(true, "/content/inv_management/confirmDeviceWipe.jsp");
	}
	
	/**
	 * Only stores the target and opens the confirmation page; onResetAppProtectionPwd does the
	 * work.
	 */
	private void actionResetAppProtectionPwd(SelfProvisioningDevice sspDevice) {
		logger.debug("actionResetAppProtectionPwd()");
		tmpdevice = sspDevice.getDevice();
		tmpPhoneNumber=sspDevice.getPhonenumber();
		BeanGetter.getNavigationHelper().setShowModalDialogOnNextRender(true, "/content/inv_management/confirmResetAppProtectionPwd.jsp");
	}
	
	/**
	 * Only stores the target and opens the confirmation page; onResetSMEPwd does the work.
	 */
	private void actionResetSMEPwd(SelfProvisioningDevice sspDevice) {
		logger.debug("actionResetSMEPwd()");
		tmpdevice = sspDevice.getDevice();
		tmpPhoneNumber=sspDevice.getPhonenumber();
		BeanGetter.getNavigationHelper().setShowModalDialogOnNextRender(true, "/content/inv_management/confirmResetSMEPwd.jsp");
	} 
	
	/**
	 * Opens the confirmResetDevice page for the stored target; no on* handler in this class is
	 * named for this action.
	 */
	private void actionReconfigureDevice(SelfProvisioningDevice sspDevice) {
		logger.debug("actionReconfigureDevice()");
		tmpdevice = sspDevice.getDevice();
		tmpPhoneNumber=sspDevice.getPhonenumber();
		BeanGetter.getNavigationHelper().setShowModalDialogOnNextRender(true, "/content/inv_management/confirmResetDevice.jsp");
	} 
	
	/**
	 * Only stores the target and opens the locate confirmation; onLocateDevice creates the
	 * transition.
	 */
	private void actionLocateDevice(SelfProvisioningDevice sspDevice) {
		logger.debug("actionLocateDevice()");
		tmpdevice = sspDevice.getDevice();
		tmpPhoneNumber=sspDevice.getPhonenumber();
		
		BeanGetter.getNavigationHelper().setShowModalDialogOnNextRender(true, "/content/inv_management/confirmLocateDevice.jsp");
	}
	
	/**
	 * Leaves tmpdevice null, as cleared by onActionClicked, and hands the whole row to the
	 * provisioning wizard.
	 */
	private void actionShowProvisioningTasks(SelfProvisioningDevice sspDevice) {
		logger.debug("actionShowProvisioningTasks()");
		BeanGetter.getProvisioningWizard().onShowProvisioningState(sspDevice);
	}	
	
	/**
	 * Passes the row's device straight to the task view; tmpdevice stays null.
	 */
	private void actionShowTransitionTasks(SelfProvisioningDevice sspDevice) {
		logger.debug("actionShowProvisioningTasks()");
		BeanGetter.getTaskViewBean().onShowTaskForDevice(sspDevice.getDevice());
	}
	
	/**
	 * Loads the device's compliance violations into deviceViolations, then forwards to the
	 * violations page; on failure it stays on the current page.
	 */
	private void actionShowViolations(SelfProvisioningDevice sspDevice) {
		logger.info("actionShowViolations()");
		
		ComplianceViolationBO violationBo = BeanGetter.getComplianceViolationBO();
		
		ComplianceViolationSortFilter violationFilter = new ComplianceViolationSortFilter();
		violationFilter.setDeviceId(sspDevice.getId());
		// Sorted descending on sort field 1.
		violationFilter.setSortField(1);
		violationFilter.setSortOrder(Filter.DESCENDING);
		
		try {
			this.deviceViolations = violationBo.getList(BeanGetter.getUser().getCustomerId(), violationFilter);
		} catch (Exception e) {
			String msg =  "onShowDeviceComplianceViolations() - could not get compliance violations for device id \""+sspDevice.getId()+"\"";
			logger.error(msg, e);
			Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
			
			BeanGetter.getNavigationHelper().resetNavigationHelper();
			return;
		}
		
		
		// Reached only when the query succeeded, so the page never shows violations from an
		// earlier device after a failed load.
		BeanGetter.getNavigationHelper().forward("/content/inv_management/showComplianceViolations.jsp");
		
	}
	
	/**
	 * Non-iOS rows return silently with tmpdevice still null.
	 */
	private void actionActivateIosApp(SelfProvisioningDevice sspDevice) {
		logger.debug("actionActivateIosApp()");
		
		if(!sspDevice.isIosDevice()) {
			return;
		}
		
		tmpdevice = sspDevice.getDevice();
		tmpPhoneNumber=sspDevice.getPhonenumber();
		BeanGetter.getNavigationHelper().setShowModalDialogOnNextRender(true, "/content/inv_management/confirmActivateIosApp.jsp");
	}
	
	/**
	 * Non-Windows Phone rows return silently; the phone number is not set for this action.
	 */
	private void actionActivateWinphoneApp(SelfProvisioningDevice sspDevice) {
		logger.debug("actionActivateIosApp()");
		
		if(!sspDevice.isWinPhoneDevice()) {
			return;
		}
		
		tmpdevice = sspDevice.getDevice();
		
		BeanGetter.getNavigationHelper().setShowModalDialogOnNextRender(true, "/content/inv_management/confirmActivateWinphoneApp.jsp");
	}
	
	
	/**
	 * Rows for which deletion is unavailable return silently without opening the dialog.
	 */
	private void actionDeleteDevice(SelfProvisioningDevice sspDevice) {
		logger.debug("actionDeleteDevice()");
		
		if(!sspDevice.isDeleteDeviceAvailable()) {
			return;
		}
		
		tmpdevice = sspDevice.getDevice();
		tmpPhoneNumber=sspDevice.getPhonenumber();
		BeanGetter.getNavigationHelper().setShowModalDialogOnNextRender(true, "/content/inv_management/confirmDeleteDevice.jsp");
	}
	
	/**
	 * Returns silently only when the device is unmanaged and neither Android nor iOS; otherwise
	 * opens the decommission confirmation.
	 */
	private void actionDecommissionDevice(SelfProvisioningDevice sspDevice) {
		logger.debug("actionDecommissionDevice()");
		
		if(!sspDevice.getDevice().getManaged() && !sspDevice.isAndroidDevice() && !sspDevice.isIosDevice()) {
			return;
		}
		
		tmpdevice = sspDevice.getDevice();
		tmpPhoneNumber=sspDevice.getPhonenumber();
		BeanGetter.getNavigationHelper().setShowModalDialogOnNextRender(true, "/content/inv_management/confirmDecommissionDevice.jsp");
	}
	
	
	/**
	 * Queries the device's transitions in any active state and reports whether at least one
	 * exists; BO errors propagate to the calling handler's catch block.
	 */
	private boolean checkForActiveTransitions(Device device) throws Exception {
		logger.debug("checkForExisitingTransitions()");

		TransitionBO transitionBo = BeanGetter.getTransitionBO();

		TransitionSortFilter filter = new TransitionSortFilter();
		filter.setCustomer(BeanGetter.getUser().getCustomerId());
		filter.setDeviceId(device.getId());
		
		// the scheduler's active states plus state 10
		Integer[] activeStates = Scheduler.getActiveTransitionStates();
		// One extra slot for state 10; example: three scheduler states give a four-slot array with
		// 10 at index 3.
		Integer[] allActiveStates = new Integer[activeStates.length+1];
		
		// Copies rather than appending to the scheduler's array, so the scheduler's array is left
		// unchanged.
		System.arraycopy(activeStates, 0, allActiveStates, 0, activeStates.length);
		allActiveStates[allActiveStates.length-1] = 10;
		
		filter.setStatus(allActiveStates);
		
		Transition[] transitions=transitionBo.getList(BeanGetter.getUser().getCustomerId(), filter);
		
		// A null result and an empty array both count as no active transition.
		if(transitions!=null && transitions.length > 0)
			return true;
		
		return false;
	}
	
	/**
	 * Writes the transition id and type as two server-scoped device properties, then stores the
	 * device through setDetailed. transitionId must be non-null: toString on null throws
	 * NullPointerException, which each caller's catch-all reports as error_occurred.
	 */
	private void saveCreatedTransitionDetails(Device device, DeviceBO deviceBo, Integer transitionId, String transitionType) throws Exception {
		device.setProperty("SSP created transition id", transitionId.toString(), "server");
		device.setProperty("SSP created transition type", transitionType, "server");
		deviceBo.setDetailed(BeanGetter.getUser().getCustomerId(), device, "(SSP) "+BeanGetter.getUser().getUsername());
	}
	

	/**
	 * Reading this property reloads the device list as a side effect; the value itself is always
	 * false.
	 */
	public boolean getRefreshDeviceList() {
		this.refreshItemLists();
		return false;
	}
	
	public HtmlDataTable getTableDevices() {
		return tableDevices;
	}

	public void setTableDevices(HtmlDataTable tableDevices) {
		this.tableDevices = tableDevices;
	}

	public List<SelfProvisioningDevice> getDevices() {
		return devices;
	}

	public void setDevices(List<SelfProvisioningDevice> devices) {
		this.devices = devices;
	}

	public Device getTmpdevice() {
		return tmpdevice;
	}

	public String getTmpPhoneNumber() {
		return tmpPhoneNumber;
	}

	public void setTmpPhoneNumber(String tmpPhoneNumber) {
		
	}

	public void setTmpdevice(Device tmpdevice) {
		this.tmpdevice = tmpdevice;
	}

	public boolean getFailedDeviceExists() {
		return failedDeviceExists;
	}

	public String getSelectedAccordionIndex() {
		return selectedAccordionIndex;
	}

	public void setSelectedAccordionIndex(String selectedAccordionIndex) {
		this.selectedAccordionIndex = selectedAccordionIndex;
	}
	
	/**
	 * The location getters read tmpdevice, so they describe the device picked by the last action,
	 * or the one returned by the last handler's re-read.
	 */
	public Date getLocationDate() {
		return DeviceLocationTools.getLocationDate(tmpdevice);
	}
	
	public String getLocationAccuracy() {
		return DeviceLocationTools.getLocationAccuracy(tmpdevice);
	}
	
	public String getGoogleMapsLocationUrl() {
		return DeviceLocationTools.getUrlForLoaction(tmpdevice);
	}
	
	/**
	 * Asks whether the device's client supports the locate feature, wrapping tmpdevice in
	 * DeviceInfo2 on each call.
	 */
	public boolean isRequestDeviceLocationAvailable() {
		DeviceInfo2 info = new DeviceInfo2(tmpdevice);		
		return info.isClientFeatureSupportedLocate();			
	}
	
	/**
	 * A location counts as available when a location date exists for tmpdevice.
	 */
	public boolean isDeviceLocationAvailable() {
		if(DeviceLocationTools.getLocationDate(tmpdevice)!=null)
			return true;
		
		return false;
	}

	public String getLockCode() {
		return lockCode;
	}

	public void setLockCode(String lockCode) {
		this.lockCode = lockCode;
	}

	public String getConfirmLockCode() {
		return confirmLockCode;
	}

	public void setConfirmLockCode(String confirmLockCode) {
		this.confirmLockCode = confirmLockCode;
	}

	public ComplianceViolation[] getDeviceViolations() {
		return deviceViolations;
	}

	public void setDeviceViolations(ComplianceViolation[] deviceViolations) {
		this.deviceViolations = deviceViolations;
	}

	public boolean isMaxAllowedDevicesReached() {
		return maxAllowedDevicesReached;
	}

	public String getLockMessage() {
		return lockMessage;
	}

	public void setLockMessage(String lockMessage) {
		this.lockMessage = lockMessage;
	}

	public String getLockPhonenumber() {
		return lockPhonenumber;
	}

	public void setLockPhonenumber(String lockPhonenumber) {
		this.lockPhonenumber = lockPhonenumber;
	}

	/**
	 * True only when the stored device limit is not reached and at least one of the four platforms
	 * is enabled in the SSP configuration; the limit flag comes from the last refresh.
	 */
	public boolean isRegisterNewDeviceAvailable() {
		
		if(!this.isMaxAllowedDevicesReached()) {
			if(BeanGetter.getSSPConfiguration().isAndroidPlatformEnabled() || BeanGetter.getSSPConfiguration().isIosPlatformEnabled() || 
					BeanGetter.getSSPConfiguration().isWmPlatformEnabled() || BeanGetter.getSSPConfiguration().isWinPhonePlatformEnabled()) {
				return true;
			}
		}
		
		return false;
		
	}

	
}
