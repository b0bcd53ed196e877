package com.tornebex.smartman.selfprovisioning.taskview;

import com.tornebex.smartman.data.bo.Device;
import com.tornebex.smartman.data.bo.Transition;
import com.tornebex.smartman.data.bo.TransitionSortFilter;
import com.tornebex.smartman.data.bo.wrapper.DeviceBO;
import com.tornebex.smartman.data.bo.wrapper.TransitionBO;
import com.tornebex.smartman.scheduler.Scheduler;
import com.tornebex.smartman.selfprovisioning.BeanGetter;
import com.tornebex.smartman.selfprovisioning.util.Utilities;

import javax.faces.application.FacesMessage;
import javax.faces.event.ActionEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Shows the progress or the outcome of the task that self-service created for one device, read
 * from that device's SSP transition properties.
 */
public class TaskViewBean {

	private transient Log logger = LogFactory.getLog(getClass());

	private static final String TASK_IN_FINAL_STATE_PAGE = "/content/taskview/taskInFinalState.jsp";
	private static final String TASK_IN_PROGRESS_PAGE = "/content/taskview/taskInProgress.jsp";

	private static final String MESSAGE_KEY_TASK_LOCK = "showDevices_button_lock";
	private static final String MESSAGE_KEY_TASK_UNLOCK = "showDevices_button_unlock";
	private static final String MESSAGE_KEY_TASK_LOCATE = "inv_devices_location_requestLocation";
	private static final String MESSAGE_KEY_TASK_SYNC = "showDevices_button_sync";
	private static final String MESSAGE_KEY_TASK_DECOMISSION = "showDevices_button_decommissionDevice";
	private static final String MESSAGE_KEY_TASK_RESET_APP_PROTECTION_PWD = "showDevices_button_resetAppProtectionPwd";

	/*
	 * ============================== bean specific properties
	 * ==============================
	 */
	private Integer monitoredTransitionId;
	private boolean transitionFailed;
	private TransitionSortFilter filter;

	/*
	 * ============================== properties specific for the different tasks
	 * ==============================
	 */

	// the affected device
	private Device device = null;
	// description of the task (can be localized by a messagebundle)
	private String taskDescr;

	private String failedReason;

	private int winphoneSyncInterval;
	/*
	 * ============================== implemented methods
	 * ==============================
	 */

	/**
	 * Sets the parameters needed to show the task of the given device.
	 * 
	 * @param sspDevice
	 */
	public void onShowTaskForDevice(Device sspDevice) {
		logger.info("onShowTaskForDevice()");
		device = sspDevice;
		String type = device.getPropertyValue("SSP created transition type");
		if (TaskTypes.TASK_TYPE_SYNC.equals(type)) {
			taskDescr = MESSAGE_KEY_TASK_SYNC;
		} else if (TaskTypes.TASK_TYPE_LOCATE.equals(type)) {
			taskDescr = MESSAGE_KEY_TASK_LOCATE;
		} else if (TaskTypes.TASK_TYPE_LOCK.equals(type)) {
			taskDescr = MESSAGE_KEY_TASK_LOCK;
		} else if (TaskTypes.TASK_TYPE_UNLOCK.equals(type)) {
			taskDescr = MESSAGE_KEY_TASK_UNLOCK;
		} else if (TaskTypes.TASK_TYPE_DECOMMISSION.equals(type)) {
			taskDescr = MESSAGE_KEY_TASK_DECOMISSION;
		} else if (TaskTypes.TASK_TYPE_RESET_APP_PROTECTION_PWD.equals(type)) {
			taskDescr = MESSAGE_KEY_TASK_RESET_APP_PROTECTION_PWD;
		}

		if (device.isWinPhoneDevice()) {
			// 24 is the default when the device has no OmaDmRetryInterval property. The stored
			// value is divided by 60 with integer division, e.g. 1440 gives 24 and 90 gives 1.
			winphoneSyncInterval = 24;
			String tmp = device.getPropertyValue("OmaDmRetryInterval");
			if (tmp != null && !tmp.isEmpty()) {
				// A property value that is not a number throws NumberFormatException here; this
				// call sits outside the try block below, so the exception is not caught.
				winphoneSyncInterval = Integer.parseInt(tmp) / 60;
			}
		}

		transitionFailed = false;
		String idAsString = device.getPropertyValue("SSP created transition id");
		try {
			// A missing id property also lands in the catch, because Integer.parseInt(null) throws
			// NumberFormatException.
			monitoredTransitionId = Integer.parseInt(idAsString);
		} catch (NumberFormatException e) {
			String msg = "onShowTaskForDevice() - could not get convert transition id " + idAsString + " to int";
			logger.error(msg, e);
			Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
			BeanGetter.getNavigationHelper().resetNavigationHelper();
			return;
		}
		// create transition filter
		filter = new TransitionSortFilter();
		filter.setCustomer(device.getCustomerId());
		filter.setDeviceId(device.getId());
		// The filter is restricted to customer, device and the single monitored id, so more than
		// one result is treated as a data error.
		filter.setIds(new Integer[] { monitoredTransitionId });

		// set default task view. is using a call-back from the view to the
		// bean, to determine if the page should be the "in-progress" page or
		// the "final state" page
		BeanGetter.getNavigationHelper().forward(TASK_IN_PROGRESS_PAGE);

		calculateTransitionState();
	}

	private void calculateTransitionState() {
		logger.info("calculateTransitionState()");
		TransitionBO transitionBo = BeanGetter.getTransitionBO();
		Transition[] transitions;
		try {
			// The query is scoped by the logged-in user's customer id, and also by the device's
			// customer id through the filter.
			transitions = transitionBo.getList(BeanGetter.getUser()
					.getCustomerId(), filter);
			if (transitions == null || transitions.length == 0) {
				Utilities.addGlobalMessageToContext("transtion_not_found",
						"transtion_not_found_detail",
						FacesMessage.SEVERITY_ERROR);
				// A transition that no longer exists clears the device properties, so the device
				// stops pointing at it.
				resetSspTransitionDeviceProperties();
				BeanGetter.getNavigationHelper().resetNavigationHelper();
				return;
			}
			if (transitions.length > 1) {
				logger.fatal("found more than one transition with transitionid = "
						+ monitoredTransitionId);
				Utilities.addGlobalMessageToContext("error_occurred",
						"error_occurred_detail", FacesMessage.SEVERITY_ERROR);
				BeanGetter.getNavigationHelper().resetNavigationHelper();
				return;
			}
			Integer state = transitions[0].getStatus();
			if (checkActiveTransitionState(state)) {
				// state is "active" state => show page for "task is executing"
				BeanGetter.getNavigationHelper().forward(
						TASK_IN_PROGRESS_PAGE);
				return;
			}
			// state is a final state; 100 and 200 count as success
			if (state.shortValue() == 100
					|| state.shortValue() == 200) {
				transitionFailed = false;
			} else {
				transitionFailed = true;
			}
			BeanGetter.getNavigationHelper().forward(TASK_IN_FINAL_STATE_PAGE);
		} catch (Exception e) {
			String msg = "calculateTransitionState() - could calculate transition state for transition id "
					+ monitoredTransitionId;
			logger.error(msg, e);
			Utilities.addGlobalMessageToContext("error_occurred",
					"error_occurred_detail", FacesMessage.SEVERITY_ERROR);
			BeanGetter.getNavigationHelper().resetNavigationHelper();
			return;
		}
	}

	/**
	 * returns true if transition state is "active" (=in progress)
	 * 
	 * @param state
	 * @return
	 */
	private boolean checkActiveTransitionState(Integer state) {
		// A state counts as active when it appears in the scheduler's active list, its ready list,
		// or is 8 or 102; a null state throws at the final check.
		boolean active = false;
		Integer[] activeStates = Scheduler.getActiveTransitionStates();
		for (int i = 0; i < activeStates.length; i++) {
			if (activeStates[i].equals(state)) {
				active = true;
				break;
			}
		}
		if (!active) {
			Integer[] readyStates = Scheduler.getReadyTransitionStates();
			for (int i = 0; i < readyStates.length; i++) {
				if (readyStates[i].equals(state)) {
					active = true;
					break;
				}
			}
		}
		if (!active) {
			// states 8 and 102 are also treated as in progress
			active = (8 == state.intValue() || 102 == state.intValue());
		}
		return active;
	}

	/**
	 * called when the user confirms the task view
	 * 
	 * @param ae
	 */
	public void onOkClicked(ActionEvent ae) {
		logger.debug("onOkClicked()");
		// The SSP properties are cleared before navigating away, so the same task view is not
		// shown again for this device.
		resetSspTransitionDeviceProperties();
		Utilities.doNavigation(ae);
	}

	/**
	 * removes the device properties holding the SSP created transition id
	 * and transition type
	 */
	private void resetSspTransitionDeviceProperties() {
		logger.debug("resetSspTransitionDeviceProperties()");
		DeviceBO deviceBo = BeanGetter.getDeviceBO();
		Device tmpdevice = null;
		try {
			// The device is reloaded in detail before the properties are removed, so setDetailed
			// writes the current stored state and not the bean's copy.
			tmpdevice = deviceBo.getDetailed(BeanGetter.getUser()
					.getCustomerId(), device.getId());
			tmpdevice.removePropertyByName("SSP created transition id");
			tmpdevice.removePropertyByName("SSP created transition type");
			// The change is recorded under the current user's username with the "(SSP) " prefix.
			deviceBo.setDetailed(BeanGetter.getUser().getCustomerId(),
					tmpdevice, "(SSP) " + BeanGetter.getUser().getUsername());
		} catch (Exception e) {
			Utilities.addGlobalMessageToContext("error_occurred",
					"error_occurred_detail", FacesMessage.SEVERITY_ERROR);
			BeanGetter.getNavigationHelper().resetNavigationHelper();
		}
	}

	/*
	 * ============================== getter / setter
	 * ==============================
	 */
	/**
	 * this is a call back from jsp-page. Calculates the actual state of the
	 * transition and navigates to the matching view.
	 * 
	 * @return
	 */
	public boolean getCalculateTransitionState() {
		// do transition calculation: method will decide, which "next" view must
		// be navigated to
		calculateTransitionState();
		// the returned value is not used
		return false;
	}

	public boolean isTransitionFailed() {
		return transitionFailed;
	}

	public void setTransitionFailed(boolean transitionFailed) {
		this.transitionFailed = transitionFailed;
	}

	public Device getDevice() {
		return device;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	public String getFailedReason() {
		return failedReason;
	}

	public void setFailedReason(String failedReason) {
		this.failedReason = failedReason;
	}

	public String getTaskDescr() {
		return taskDescr;
	}

	public void setTaskDescr(String taskDescr) {
		this.taskDescr = taskDescr;
	}

	public int getWinphoneSyncInterval() {
		return winphoneSyncInterval;
	}

	/**
	 * The value passed in is ignored, so winphoneSyncInterval is set only by onShowTaskForDevice.
	 */
	public void setWinphoneSyncInterval(int winphoneSyncInterval) {

	}
}
