/*
 * Drives a JSF wizard that lets a logged-in user enrol a phone or tablet for self-provisioning.
 * The action listeners create a Device from a configured template, or reset an existing one, and
 * write the "RCS_MCC" export method onto it. They then start either a task bundle transition or a
 * Windows Phone enrollment transition, and record its id and an "In Progress" state as device
 * properties. The pages then poll getCalculateCurrentProvisioningProcessState or
 * getcalculateCurrentEnrollmentProcessState. These reread the device and the transition's tasks,
 * choose a numeric state and forward to the matching page. All steps share the instance fields,
 * chiefly tmpdevice and tmpDeviceId, so the listeners must run in wizard order.
 */
package com.tornebex.smartman.selfprovisioning.provisioning;

import com.tornebex.smartman.communication.applepns.APNSConnectionManager;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.Customer;
import com.tornebex.smartman.data.bo.Device;
import com.tornebex.smartman.data.bo.DeviceGroup;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.DeviceProperty;
import com.tornebex.smartman.data.bo.DeviceSortFilter;
import com.tornebex.smartman.data.bo.DeviceTemplate;
import com.tornebex.smartman.data.bo.DownloadCode;
import com.tornebex.smartman.data.bo.DownloadCodeSortFilter;
import com.tornebex.smartman.data.bo.LdapLookupResult;
import com.tornebex.smartman.data.bo.LdapServerConfig;
import com.tornebex.smartman.data.bo.Os;
import com.tornebex.smartman.data.bo.RcsMo;
import com.tornebex.smartman.data.bo.RcsMoProperty;
import com.tornebex.smartman.data.bo.RcsMoTaskBundle;
import com.tornebex.smartman.data.bo.RcsMoWinPhoneEnrollment;
import com.tornebex.smartman.data.bo.TaskBundleTask;
import com.tornebex.smartman.data.bo.Transition;
import com.tornebex.smartman.data.bo.TransitionHistory;
import com.tornebex.smartman.data.bo.TransitionSortFilter;
import com.tornebex.smartman.data.bo.WinPhoneEnrollment;
import com.tornebex.smartman.data.bo.exception.ApplePushNotificationServiceException;
import com.tornebex.smartman.data.bo.exception.NoMoreDevicesAllowedException;
import com.tornebex.smartman.data.bo.exception.OperationFailedException;
import com.tornebex.smartman.data.bo.exception.SSPMisconfiguredException;
import com.tornebex.smartman.data.bo.exception.TransitionNotFoundException;
import com.tornebex.smartman.data.bo.exception.WrongRcsMoTypeException;
import com.tornebex.smartman.data.bo.wrapper.DeviceBO;
import com.tornebex.smartman.data.bo.wrapper.DeviceTemplateBO;
import com.tornebex.smartman.data.bo.wrapper.DownloadCodeBO;
import com.tornebex.smartman.data.bo.wrapper.RcsMoBO;
import com.tornebex.smartman.data.bo.wrapper.TaskBundleTransferWizard;
import com.tornebex.smartman.data.bo.wrapper.TransitionBO;
import com.tornebex.smartman.data.bo.wrapper.WinPhoneEnrollmentWizard;
import com.tornebex.smartman.data.dao.AssignedRcsMoDTO;
import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.exception.SmException;
import com.tornebex.smartman.scheduler.Scheduler;
import com.tornebex.smartman.scheduler.file.ConfigSmsCreator;
import com.tornebex.smartman.selfprovisioning.BeanGetter;
import com.tornebex.smartman.selfprovisioning.extendedcontainer.SelfProvisioningDevice;
import com.tornebex.smartman.selfprovisioning.extendedcontainer.TaskBundleTaskWithStatus;
import com.tornebex.smartman.selfprovisioning.util.Utilities;
import com.tornebex.smartman.tools.CustomerUtils;
import com.tornebex.smartman.tools.SmsTools;
import com.tornebex.smartman.winphone.mdm.WinPhoneMDMManager;
import com.tornebex.sms.SMSSenderException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.faces.application.FacesMessage;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps one wizard run's state in mutable instance fields that action listeners write and page
 * getters read; apart from wpAppActivationAlreadySent, nothing here coordinates concurrent access.
 */
public class ProvisioningWizard {

	/**
	 * Marked transient, so the logger is left out of any serialized form of the bean.
	 */
	private transient Log logger = LogFactory.getLog(getClass());

	/**
	 * Page paths handed to the navigation helper's forward(); the data-entry and
	 * provisioning-state methods choose among them.
	 */
	public static final String SELECT_INSTALL_MODE_PAGE = "/content/provisioning/selectInstallMode.jsp";
	public static final String ENTER_DEVICE_DATA_MANUAL_HREF = "/content/provisioning/enterManualHrefData.jsp";
	public static final String ENTER_DEVICE_DATA_SMS_HREF = "/content/provisioning/enterPhoneData.jsp";
	public static final String PROVISIONING_ERROR_PAGE = "/content/provisioning/provisioningFailed.jsp";
	public static final String PROVISIONING_FINISHED_PAGE = "/content/provisioning/provisioningFinished.jsp";
	public static final String PROVISIONING_INPROGRESS_PAGE = "/content/provisioning/provisioningProcess.jsp";
	/**
	 * Windows Phone enrollment pages, used by onManualHrefDataEntered, onShowProvisioningState and
	 * calculateCurrentEnrollmentProcessState.
	 */
	public static final String WP_ENROLLMENT_INPROGRESS = "/content/provisioning/winPhoneEnrollment/enrollmentInProgress.jsp";
	public static final String WP_ENROLLMENT_ACTIVATE_APP = "/content/provisioning/winPhoneEnrollment/enrollmentActivateApp.jsp";
	public static final String WP_ENROLLMENT_FINISHED = "/content/provisioning/winPhoneEnrollment/enrollmentFinished.jsp";
	public static final String WP_ENROLLMENT_FAILED = "/content/provisioning/winPhoneEnrollment/enrollmentFailed.jsp";

	/**
	 * Also matches the empty string, so createDeviceName checks the length separately before
	 * parsing a suffix.
	 */
	private static final String NUMBER_REGEX = "\\d*";

	/**
	 * Compared against selectedInstallMode; only the value "1" routes onInstallModeSelected to the
	 * manual download page.
	 */
	private static final String VALUE_TRUE = "1";

	/**
	 * used to wait some time for checking for installed ios managed apps
	 */
	private static final long IOS_SYNC_LATENCY_TIME = 30000;

	/**
	 * Bound to the phone data page; it is the SMS target in onDeviceDataEntered and becomes the
	 * device's "Phonenumber" property.
	 */
	private String tmpPhoneNumber;

	private String tmpPhoneName;

	/**
	 * Working copy of the device being provisioned. Most steps reload it with getDetailed before
	 * editing and again after setDetailed, so it reflects what was last persisted.
	 */
	private Device tmpdevice = null;

	/**
	 * Id used for reloading and for the state calculations; createDevice, resetDevice,
	 * createTaskBundleTransition and onShowProvisioningState set it.
	 */
	private Integer tmpDeviceId;

	/**
	 * Code typed by the user; onConfirmationCodeEntered compares it exactly against
	 * expectedConfirmationCode.
	 */
	private String enteredConfirmationCode;

	/**
	 * Filled lazily from the device's "Activation token" property and kept for later visits, so a
	 * repeated SMS step reuses the same code.
	 */
	private String expectedConfirmationCode;

	/**
	 * Numbers an SMS has already been sent to in this run. A number in this list is not texted
	 * again.
	 */
	private List<String> enteredPhonenummbers;

	/**
	 * Transition whose task bundle defines provisioning progress; while it is null, no tasks are
	 * loaded and an "In Progress" device is treated as failed.
	 */
	private Integer monitoredTaskBundleTransistionId;

	/**
	 * Cached download link, computed once per monitoring session by getDownloadUrlForTransition
	 * and cleared when a new session or reset begins.
	 */
	private String downloadLink;

	/**
	 * Cached Android configuration link, computed once per monitoring session alongside
	 * downloadLink.
	 */
	private String configurationLink;

	/**
	 * 1=new provisioning
	 * 2=iOSMDM bootstrap-sms
	 * 3=androidMDM bootstrap-sms
	 * 4=manual mode download
	 * 5=android configuration
	 * 6=iOSMDM bootstrap mail
	 * 7=android MDM mail
	 * 8=other sspTask
	 * 9=finished
	 * 10=error
	 * 11=wait for ssp observer to complete device
	 * 12=check for installed ios managed apps
	 */
	private Integer currentProvisioningProcessState;

	/**
	 * True after onResetDevice, making the data-entry handlers reset the existing device instead
	 * of creating a new one.
	 */
	private boolean resetDevice;

	/**
	 * Set only by onDeviceDataEntered, so returning to the SMS data page and submitting again does
	 * not create a second device; onManualHrefDataEntered does not consult it.
	 */
	private boolean deviceAlreadyCreated;

	/**
	 * Raw template id from the platform page; its setter ignores blank input, so a blank submit
	 * leaves the earlier value or the null set by onNewDevice.
	 */
	private String selectedTemplateIdAsString;

	/**
	 * Parsed template id, consumed by createDevice to load the template.
	 */
	private Integer selectedTemplateId;

	/**
	 * Status-wrapped tasks of the monitored task bundle, rebuilt on each state calculation and
	 * scanned by handleFailedProvisioning.
	 */
	private TaskBundleTaskWithStatus[] tasks;

	/**
	 * Text shown on the failure pages; the failure handlers set it from message bundle keys.
	 */
	private String errorMessage = "";

	private boolean acceptAgreement;

	/**
	 * Install mode picked on the select page; the platform handlers preset it to "0" before
	 * forwarding there.
	 */
	private String selectedInstallMode;

	private String deviceOwner;

	/**
	 * Two owner choices; their values are what end up in the "Device owner" property.
	 */
	private SelectItem[] selectableDeviceOwner;

	/**
	 * the last timestamp when ios managed app installation was checked
	 */
	private long lastIosSyncTimestamp;

	/**
	 * Transition id of the iOS managed-app task last seen; a different id resets
	 * lastIosSyncTimestamp so a push is allowed at once.
	 */
	private int lastIosManagedAppTransitionId;

	/**
	 * Set only for the Windows Phone template so the data page asks for an email address.
	 */
	private boolean enterEmailRequired;

	/**
	 * Stored on the device as "Email address" by appendSSPDeviceProperties when non-empty.
	 */
	private String emailAddress;

	/**
	 * Enrollment values shown on the Windows Phone pages; only
	 * calculateCurrentEnrollmentProcessState fills them, and their setters ignore input.
	 */
	private String wpEnrollmentEMail;

	private String wpEnrollmentDomain;

	private String wpEnrollmentUser;

	private String wpEnrollmentUrl;

	private String wpEnrollmentPwd;

	/**
	 * Guards the Windows Phone app activation so the repeated polling sends it at most once; only
	 * init creates it.
	 */
	private AtomicBoolean wpAppActivationAlreadySent;

	/**
	 * Builds the owner choices at construction, which requires a current FacesContext to read the
	 * message bundle.
	 */
	public ProvisioningWizard() {
		init();
	}

	/**
	 * Creates the activation flag and the two owner select items. The item values are fixed
	 * English strings and only the labels come from the bundle.
	 */
	private void init() {
		logger.debug("init()");

		wpAppActivationAlreadySent = new AtomicBoolean(false);

		selectableDeviceOwner = new SelectItem[2];
		selectableDeviceOwner[0] = new SelectItem("Employee device",
				Utilities.getMessageFromMessageBundle("inv_devices_deviceOwner_employee", FacesContext.getCurrentInstance()));
		selectableDeviceOwner[1] = new SelectItem("Corporate device",
				Utilities.getMessageFromMessageBundle("inv_devices_deviceOwner_corporate", FacesContext.getCurrentInstance()));
	}

	/**
	 * reset old data
	 * navigate to the next page
	 */
	public void onNewDevice(ActionEvent event) {
		// Clears codes, template choice, sent numbers, reset and created flags, agreement and
		// cached links so a new run starts clean. The owner defaults to the first select item's
		// value.
		logger.info("onNewDevice()");

		enteredConfirmationCode = "";
		expectedConfirmationCode = "";
		selectedTemplateIdAsString = null;
		selectedTemplateId = null;
		enteredPhonenummbers = new ArrayList<String>();
		tmpPhoneNumber = null;
		tmpPhoneName = null;
		resetDevice = false;
		deviceAlreadyCreated = false;
		acceptAgreement = false;
		downloadLink = null;
		configurationLink = null;
		deviceOwner = "Employee device";

		Utilities.doNavigation(event);
	}

	/**
	 * validate accept agreement
	 * navigate to the next page
	 */
	public void onAcceptAgreement(ActionEvent event) {
		logger.debug("onAcceptAgreement()");

		// Moves on only when the checkbox is set; otherwise it adds an error message and the page
		// stays.
		if (acceptAgreement) {
			logger.info("User \"" + BeanGetter.getUser().getUsername() + "\" has accepted the ssp agreement");
			Utilities.doNavigation(event);
		} else {
			Utilities.addGlobalMessageToContext("newDevice_acceptAgreementRequiered", "newDevice_acceptAgreementRequiered_detail",
					FacesMessage.SEVERITY_ERROR);
		}
	}

	/**
	 * forward to page
	 * /content/provisioning/enterManualHrefData.jsp if iPad with iOS template, Android device with Android template or Windows Phone template
	 * /content/provisioning/selectInstallMode.jsp if other Android device
	 * navigate to the next page in other case
	 */
	public void onPlatformSelected(ActionEvent event) {
		logger.debug("onPlatformSelected()");

		// A blank or missing selection adds an error message and stops without navigating.
		if (selectedTemplateIdAsString == null || selectedTemplateIdAsString.trim().length() < 1) {
			Utilities.addGlobalMessageToContext("newDevice_selectPlatform_noPlatformSelected",
					"newDevice_selectPlatform_noPlatformSelected_detail", FacesMessage.SEVERITY_ERROR);
			return;
		}
		try {
			// A non-numeric id is reported the same way as no selection.
			selectedTemplateId = Integer.parseInt(selectedTemplateIdAsString);
		} catch (NumberFormatException e) {
			Utilities.addGlobalMessageToContext("newDevice_selectPlatform_noPlatformSelected",
					"newDevice_selectPlatform_noPlatformSelected_detail", FacesMessage.SEVERITY_ERROR);
			return;
		}

		// Detects the browser from the current request; without an external context both flags
		// stay false and only the template-based branches can apply.
		boolean iosDevice = false;
		boolean androidDevice = false;
		ExternalContext extContext = FacesContext.getCurrentInstance().getExternalContext();
		if (extContext != null) {
			HttpServletRequest httpServletRequest = (HttpServletRequest) extContext.getRequest();
			iosDevice = Utilities.isHttpRequestFromIPad(httpServletRequest);
			androidDevice = Utilities.isHttpRequestFromAndroid(httpServletRequest);
		}

		// Cleared on every platform choice so only the Windows Phone branch below asks for an
		// email.
		enterEmailRequired = false;
		emailAddress = "";
		// Branches are tried in order. iPad plus iOS template, Android browser plus Android
		// template, and any Windows Phone template go to manual data entry. The Android template
		// from another browser goes to the install mode page with mode "0". Everything else uses
		// the default navigation outcome. Example: the Android template chosen in a desktop
		// browser reaches the third branch.
		if (iosDevice && selectedTemplateId.equals(BeanGetter.getSSPConfiguration().getIosTemplateId())) {
			BeanGetter.getNavigationHelper().forward(ENTER_DEVICE_DATA_MANUAL_HREF);
		} else if (androidDevice && selectedTemplateId.equals(BeanGetter.getSSPConfiguration().getAndroidTemplateId())) {
			BeanGetter.getNavigationHelper().forward(ENTER_DEVICE_DATA_MANUAL_HREF);
		} else if (selectedTemplateId.equals(BeanGetter.getSSPConfiguration().getAndroidTemplateId())) {
			selectedInstallMode = "0";
			BeanGetter.getNavigationHelper().forward(SELECT_INSTALL_MODE_PAGE);
		} else if (selectedTemplateId.equals(BeanGetter.getSSPConfiguration().getWinPhoneTemplateId())) {
			enterEmailRequired = true;
			BeanGetter.getNavigationHelper().forward(ENTER_DEVICE_DATA_MANUAL_HREF);
		} else {
			Utilities.doNavigation(event);
		}
	}

	/**
	 * reset old data
	 * forward to page
	 * /content/provisioning/enterManualHrefData.jsp if iPad with iOS device, Android client with Android device or Windows Phone device
	 * /content/provisioning/selectInstallMode.jsp if other Android device
	 * /content/provisioning/enterPhoneData.jsp if other case
	 */
	public void onResetDevice(ActionEvent event) {
		logger.info("onResetDevice()");

		// The device id comes from the "item_id" request parameter; without it the method returns
		// and no navigation happens.
		Integer id = Utilities.getIntegerParamFromRequestMap(event, "item_id");
		if (id == null) {
			return;
		}
		try {
			DeviceBO deviceBo = BeanGetter.getDeviceBO();
			// A load failure shows a generic error and resets the navigation helper instead of
			// continuing with a stale device.
			tmpdevice = deviceBo.getDetailed(BeanGetter.getUser().getCustomerId(), id);
		} catch (Exception e) {
			String msg = "onResetDevice() - could not get DetailedDevice with id " + id;
			logger.error(msg, e);
			Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
			BeanGetter.getNavigationHelper().resetNavigationHelper();
			return;
		}
		// Prefills the wizard from the stored device so the data pages show its current name,
		// email, phone number and owner.
		tmpPhoneName = tmpdevice.getDescription();
		emailAddress = tmpdevice.getPropertyValue("Email address");
		tmpPhoneNumber = tmpdevice.getPropertyByName("Phonenumber").getValue();
		deviceOwner = tmpdevice.getPropertyValue("Device owner");
		// Devices without an owner property fall back to the employee choice.
		if (deviceOwner == null || deviceOwner.length() == 0) {
			deviceOwner = "Employee device";
		}
		// New codes and an empty sent list force a fresh confirmation SMS; resetDevice=true makes
		// the next data-entry handler reset this device instead of creating one.
		enteredPhonenummbers = new ArrayList<String>();
		enteredConfirmationCode = "";
		expectedConfirmationCode = "";
		resetDevice = true;

		boolean iosDevice = false;
		boolean androidDevice = false;
		ExternalContext extContext = FacesContext.getCurrentInstance().getExternalContext();
		if (extContext != null) {
			HttpServletRequest httpServletRequest = (HttpServletRequest) extContext.getRequest();
			iosDevice = Utilities.isHttpRequestFromIPad(httpServletRequest);
			androidDevice = Utilities.isHttpRequestFromAndroid(httpServletRequest);
		}
		// Uses the same branch order as onPlatformSelected, keyed on the device's platform instead
		// of the selected template. The final fallback is the SMS phone data page.
		if (iosDevice && tmpdevice.getOsPlatform().equals("iphone")) {
			BeanGetter.getNavigationHelper().forward(ENTER_DEVICE_DATA_MANUAL_HREF);
		} else if (androidDevice && tmpdevice.getOsPlatform().equals("android")) {
			BeanGetter.getNavigationHelper().forward(ENTER_DEVICE_DATA_MANUAL_HREF);
		} else if ("android".equals(tmpdevice.getOsPlatform())) {
			selectedInstallMode = "0";
			BeanGetter.getNavigationHelper().forward(SELECT_INSTALL_MODE_PAGE);
		} else if (tmpdevice.isWinPhoneDevice()) {
			BeanGetter.getNavigationHelper().forward(ENTER_DEVICE_DATA_MANUAL_HREF);
		} else {
			BeanGetter.getNavigationHelper().forward(ENTER_DEVICE_DATA_SMS_HREF);
		}
	}

	/**
	 * if reset: reset the device
	 * else: create device from selected template
	 * set exportmethod to MANUAL_HREF
	 * windows phone: create enrollment transition and forward to the enrollment page
	 * other: create taskbundle transition and navigate to the next page
	 */
	public void onManualHrefDataEntered(ActionEvent event) {
		// Runs on the manual download path. Each step that fails logs the error, shows a generic
		// or device-limit message, resets the navigation helper and stops, so later steps never
		// run on a half-prepared device.
		logger.debug("onManualHrefDataEntered()");

		// Either reset the existing device or create a new one from the template; both leave
		// tmpdevice holding the saved device.
		if (resetDevice) {
			try {
				resetDevice();
			} catch (Exception e) {
				logger.error("could not reset ssp device", e);
				Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
				BeanGetter.getNavigationHelper().resetNavigationHelper();
				return;
			}
		} else {
			try {
				createDevice();
			} catch (NoMoreDevicesAllowedException e) {
				logger.error("could not create ssp device, no more devices allowed", e);
				Utilities.addGlobalMessageToContext("noMore_devices_allowed", "noMore_devices_allowed_detail",
						FacesMessage.SEVERITY_ERROR);
				BeanGetter.getNavigationHelper().resetNavigationHelper();
				return;
			} catch (Exception e) {
				logger.error("could not create ssp device from template", e);
				Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
				BeanGetter.getNavigationHelper().resetNavigationHelper();
				return;
			}
		}

		try {
			// RCS_MCC must be stored before monitoring starts, because
			// calculateCurrentProvisioningProcessState reads it to choose the manual-download
			// states.
			setExportMethodForDevice("MANUAL_HREF");
		} catch (Exception e) {
			logger.error("could not change exportmethod for ssp device", e);
			Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
			BeanGetter.getNavigationHelper().resetNavigationHelper();
			return;
		}

		// Windows Phone devices go through an enrollment transition and its own progress page;
		// other platforms get a task bundle transition.
		if ("windowsphone".equals(tmpdevice.getOsPlatform())) {
			try {
				createWinPhoneEnrollmentTransition();
				BeanGetter.getNavigationHelper().forward(WP_ENROLLMENT_INPROGRESS);
			} catch (Exception e) {
				logger.error("could not create wp enrollment transtion", e);
				Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
				BeanGetter.getNavigationHelper().resetNavigationHelper();
				return;
			}
		} else {
//			other platforms are handled with a task bundle transfer wizard
			try {
				// Navigation happens only after the transition exists and its id is stored on the
				// device.
				createTaskBundleTransition();
				Utilities.doNavigation(event);
			} catch (TransitionNotFoundException e) {
				logger.error("could not find created taskbundle transition", e);
				Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
				BeanGetter.getNavigationHelper().resetNavigationHelper();
				return;
			} catch (Exception e) {
				logger.error("could not create taskbundle transition", e);
				Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
				BeanGetter.getNavigationHelper().resetNavigationHelper();
				return;
			}
		}

	}

	/**
	 * if reset: reset the device
	 * else if not yet created: create device from selected template
	 * get confirmation code from device property and send sms to target phonenumber
	 * navigate to the next page
	 */
	public void onDeviceDataEntered(ActionEvent event) {
		// SMS confirmation path: make sure the device exists, then text the activation token to
		// the entered number. Any failure shows an error and resets navigation.
		logger.debug("onDeviceDataEntered()");

		if (resetDevice) {
			try {
				resetDevice();
			} catch (Exception e) {
				logger.error("could not reset ssp device", e);
				Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
				BeanGetter.getNavigationHelper().resetNavigationHelper();
				return;
			}
		} else if (!deviceAlreadyCreated) {
			try {
				createDevice();
				deviceAlreadyCreated = true;
			} catch (NoMoreDevicesAllowedException e) {
				logger.error("could not create ssp device, no more devices allowed", e);
				Utilities.addGlobalMessageToContext("noMore_devices_allowed", "noMore_devices_allowed_detail",
						FacesMessage.SEVERITY_ERROR);
				BeanGetter.getNavigationHelper().resetNavigationHelper();
				return;
			} catch (Exception e) {
				logger.error("could not create ssp device", e);
				Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
				BeanGetter.getNavigationHelper().resetNavigationHelper();
				return;
			}
		}

		// Read only while empty, so resending to a corrected number delivers the same code.
		if (expectedConfirmationCode == null || expectedConfirmationCode.length() < 1) {
			expectedConfirmationCode = tmpdevice.getPropertyValue("Activation token");
		}
		// A number that already got the SMS is not texted again; the method just navigates on.
		if (!enteredPhonenummbers.contains(tmpPhoneNumber)) {
			try {
				String message = Utilities.getMessageFromMessageBundle("newDevice_confirmPhonenumber_smsFormat",
						FacesContext.getCurrentInstance());
				// Inserts the code at every "{0}" placeholder of the localized SMS text.
				message = message.replaceAll("\\{0\\}", expectedConfirmationCode);
				// A false result is handled like a sender exception: error message, navigation
				// reset, no navigation.
				if (!SmsTools.sendTextSms(tmpPhoneNumber, message, BeanGetter.getUser().getCustomer())) {
					logger.error("could not send confirmation code to phonenumber " + tmpPhoneNumber);
					Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
					BeanGetter.getNavigationHelper().resetNavigationHelper();
					return;
				}
				// Recorded only after a successful send, so a failed number is tried again on the
				// next submit.
				enteredPhonenummbers.add(tmpPhoneNumber);
			} catch (SMSSenderException e) {
				logger.error("could not send confirmation code to phonenumber " + tmpPhoneNumber, e);
				Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
				BeanGetter.getNavigationHelper().resetNavigationHelper();
				return;
			}
		}
		Utilities.doNavigation(event);
	}

	/**
	 * set enteredPhonenumber as "Phonenumber" and description as phonename to device
	 * set enteredDeviceOwner to device
	 * set exportmethod to SMS_HREF
	 * create taskbundle transition
	 * navigate to the next page
	 */
	public void onConfirmationCodeEntered(ActionEvent event) {
		// Finishes the SMS path once the code matches: store number, name and owner, switch the
		// export method, then start the task bundle transition.
		logger.debug("onConfirmationCodeEntered()");

		// Exact, case-sensitive comparison; a mismatch keeps the user on the page with an error.
		if (!enteredConfirmationCode.equals(expectedConfirmationCode)) {
			logger.warn("invalid code entered");
			Utilities.addGlobalMessageToContext("newDevice_confirmPhonenumber_invalidCode",
					"newDevice_confirmPhonenumber_invalidCode_detail", FacesMessage.SEVERITY_ERROR);
			return;
		}

//		change phonenumber for device
		try {
			DeviceBO deviceBo = BeanGetter.getDeviceBO();
			// Reloads before editing so the changes apply to the stored version, and reloads after
			// saving so later steps see persisted values.
			tmpdevice = deviceBo.getDetailed(BeanGetter.getUser().getCustomerId(), tmpdevice.getId());
			tmpdevice.setProperty("Phonenumber", tmpPhoneNumber, "server");
			tmpdevice.setDescription(tmpPhoneName);
			tmpdevice.setProperty("Device owner", deviceOwner, "server");

			deviceBo.setDetailed(BeanGetter.getUser().getCustomerId(), tmpdevice, "(SSP) " + BeanGetter.getUser().getUsername());
			tmpdevice = deviceBo.getDetailed(BeanGetter.getUser().getCustomerId(), tmpdevice.getId());
		} catch (Exception e) {
			logger.error("could not change phonenumber for device \"" + tmpdevice + "\"", e);
			Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
			BeanGetter.getNavigationHelper().resetNavigationHelper();
			return;
		}

		try {
			// SMS_HREF marks this device for the SMS-based states (2 and 3) in the progress
			// calculation.
			setExportMethodForDevice("SMS_HREF");
		} catch (Exception e) {
			logger.error("could not change exportmethod for ssp device", e);
			Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
			BeanGetter.getNavigationHelper().resetNavigationHelper();
			return;
		}

		try {
			// The TransitionNotFoundException branch covers a wizard that returned no transition
			// or more than one.
			createTaskBundleTransition();
			Utilities.doNavigation(event);
		} catch (TransitionNotFoundException e) {
			logger.error("could not find created taskbundle transition", e);
			Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
			BeanGetter.getNavigationHelper().resetNavigationHelper();
			return;
		} catch (Exception e) {
			logger.error("could not create taskbundle transition", e);
			Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
			BeanGetter.getNavigationHelper().resetNavigationHelper();
			return;
		}
	}

	/**
	 * get id from device bean
	 * get detailed device
	 * forward to the enrollment page (windows phone) or to page /content/provisioning/provisioningProcess.jsp
	 * and calculate the current state
	 *
	 * @param device selected device
	 */
	public void onShowProvisioningState(SelfProvisioningDevice device) {
		// Opens the progress view for a device from the list. It loads the device, sets
		// tmpDeviceId for the pollers and runs one state calculation right away.
		logger.debug("onShowStatus()");

		Integer id = device.getId();
		if (id == null) {
			return;
		}
		try {
			DeviceBO deviceBo = BeanGetter.getDeviceBO();
			tmpdevice = deviceBo.getDetailed(BeanGetter.getUser().getCustomerId(), id);
			tmpDeviceId = id;
		} catch (Exception e) {
			Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
			logger.error("onShowStatus() -> could not get device", e);
			return;
		}

//		get processing state
		if (tmpdevice.isWinPhoneDevice()) {
			BeanGetter.getNavigationHelper().forward(WP_ENROLLMENT_INPROGRESS);
			calculateCurrentEnrollmentProcessState();
		} else {
			// Restores the monitored transition id from the device property. An unparsable value
			// is only logged and leaves the previous id in place.
			DeviceProperty transitionIdDeviceProperty = tmpdevice.getPropertyByName("Selfprovisioning Transition Id");
			if (transitionIdDeviceProperty != null && transitionIdDeviceProperty.getValue() != null
					&& transitionIdDeviceProperty.getValue().trim().length() > 0) {
				try {
					monitoredTaskBundleTransistionId = Integer.parseInt(transitionIdDeviceProperty.getValue());
				} catch (NumberFormatException e) {
					logger.error("could not parse monitored transition id", e);
				}
			}

			// Clears cached links so they are rebuilt for this device. The -1 makes the first
			// managed-app task seen reset the sync timestamp.
			downloadLink = null;
			configurationLink = null;
			lastIosManagedAppTransitionId = -1;

			BeanGetter.getNavigationHelper().forward(PROVISIONING_INPROGRESS_PAGE);
			calculateCurrentProvisioningProcessState();
		}
	}

	public void onInstallModeSelected(ActionEvent event) {
		logger.debug("onInstallModeSelected()");

		// Mode "1" switches to manual download data entry; any other mode follows the default
		// navigation outcome.
		if (VALUE_TRUE.equals(selectedInstallMode)) {
			BeanGetter.getNavigationHelper().forward(ENTER_DEVICE_DATA_MANUAL_HREF);
		} else {
			Utilities.doNavigation(event);
		}
	}

	/**
	 * if latency time is over, send mdm zero push
	 */
	public void onCheckManagedAppInstallation(ActionEvent event) {
		// Lets the user trigger an MDM push, throttled by IOS_SYNC_LATENCY_TIME so polling the
		// check cannot send pushes back to back.
		logger.info("onCheckManagedAppInstallation");

		// Example: after a push at 100000 ms the next one is allowed from 130000 ms; before that,
		// the call does nothing.
		if (isSyncLatencyTimeOver()) {
			DeviceBO deviceBo = BeanGetter.getDeviceBO();
			APNSConnectionManager connManager = APNSConnectionManager.getInstance();
			try {
				tmpdevice = deviceBo.getDetailed(BeanGetter.getUser().getCustomerId(), tmpDeviceId);
				DeviceInfo2 info = new DeviceInfo2(tmpdevice);
				// The timestamp is updated only after a successful send, so a failed push can be
				// retried at once.
				connManager.sendMDMPushNotification(tmpdevice.getDeviceDTO(), info.getApplePushServerToken(),
						info.getIOSMDMMagicValue(), true);
				lastIosSyncTimestamp = System.currentTimeMillis();
			} catch (ApplePushNotificationServiceException e) {
				logger.error("onCheckManagedAppInstallation() -> could not send mdm push notification for device \"" + tmpdevice + "\"",
						e);
				Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
			} catch (Exception e) {
				logger.error("onCheckManagedAppInstallation() -> could not get device with id " + tmpDeviceId, e);
				Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
			}
		}
	}

	/**
	 * terminate transitions, reset login data, reset properties
	 *
	 * @throws Exception exception
	 */
	private void resetDevice() throws Exception {
		// Prepares an existing device for provisioning again. It removes its pending transitions,
		// resets its login data, then rewrites phone, self-provisioning, LDAP, name and owner
		// properties. Each stage is saved and reloaded before the next.
		logger.info("resetDevice()");

//		delete all active transitions of this device
		TransitionBO tbo = BeanGetter.getTransitionBO();
		TransitionSortFilter transitionFilter = new TransitionSortFilter();
		transitionFilter.setCustomer(tmpdevice.getCustomerId());
		transitionFilter.setDeviceId(tmpdevice.getId());
		// Copies the scheduler's active states into an array one longer and puts 10 in the last
		// slot. With three active states the filter gets four values, 10 last.
		Integer[] activeStates = Scheduler.getActiveTransitionStates();
		Integer[] tmpActiveStates = new Integer[activeStates.length + 1];
		System.arraycopy(activeStates, 0, tmpActiveStates, 0, activeStates.length);
		tmpActiveStates[tmpActiveStates.length - 1] = 10;
		activeStates = tmpActiveStates;
		transitionFilter.setStatus(activeStates);
		Transition[] transitions = tbo.getList(BeanGetter.getUser().getCustomerId(), transitionFilter);
		// Each matching transition is removed and attributed to the self-provisioning user.
		for (int i = 0; i < transitions.length; i++) {
			logger.debug("delete transition " + transitions[i].getId());
			tbo.remove(BeanGetter.getUser().getCustomerId(), transitions[i].getId(), "(SSP) " + BeanGetter.getUser().getUsername());
		}
		logger.info(transitions.length + " active transitions for device " + tmpdevice.getId() + " deleted");

		logger.info("reset login data");
		DeviceBO deviceBo = BeanGetter.getDeviceBO();
		// Reloads after the transition removals so resetLoginData works on current data; the
		// result is then saved and reloaded again.
		tmpdevice = deviceBo.getDetailed(BeanGetter.getUser().getCustomerId(), tmpdevice.getId());

		deviceBo.resetLoginData(BeanGetter.getUser().getCustomerId(), tmpdevice, true, true, true);

		deviceBo.setDetailed(BeanGetter.getUser().getCustomerId(), tmpdevice, "(SSP) " + BeanGetter.getUser().getUsername());
		tmpdevice = deviceBo.getDetailed(BeanGetter.getUser().getCustomerId(), tmpdevice.getId());

		// Only updates an existing "Phonenumber" property; the property is not added here.
		DeviceProperty property = tmpdevice.getPropertyByName("Phonenumber");
		if (property != null) {
			property.setValue(tmpPhoneNumber);
		}

		// Rewrites the ownership and LDAP properties for the current user, since the user
		// resetting may differ from the one who first provisioned.
		appendSSPDeviceProperties(tmpdevice);
		tmpdevice.setDescription(tmpPhoneName);
		tmpdevice.setProperty("Device owner", deviceOwner, "server");
		// Cached links belonged to the old transitions, so they are dropped.
		downloadLink = null;
		configurationLink = null;

		deviceBo.setDetailed(BeanGetter.getUser().getCustomerId(), tmpdevice, "(SSP) " + BeanGetter.getUser().getUsername());
		tmpdevice = deviceBo.getDetailed(BeanGetter.getUser().getCustomerId(), tmpdevice.getId());

		// Keeps tmpDeviceId in step with the reloaded device for the state pollers.
		tmpDeviceId = tmpdevice.getId();
	}

	/**
	 * create device from selected template
	 * add properties and generate device name
	 * add groups
	 * saves device
	 *
	 * @throws Exception exception
	 */
	private void createDevice() throws Exception {
		// Builds and saves a new device from the selected template. It needs selectedTemplateId
		// from onPlatformSelected and the current user's LDAP data. It fails with whatever the BOs
		// throw, for example when the device count is exhausted.
		logger.info("createDevice()");

		DeviceTemplateBO dtbo = BeanGetter.getDeviceTemplateBO();
		DeviceTemplate deviceTemplate = dtbo.getDetailed(BeanGetter.getUser().getCustomerId(), selectedTemplateId);
		logger.info("create device from template " + deviceTemplate.getName());

		DeviceBO deviceBo = BeanGetter.getDeviceBO();

		tmpdevice = deviceBo.createDetailedFromTemplate(BeanGetter.getUser().getCustomerId(), deviceTemplate);
		// "Phonenumber" starts as "0"; the SMS path overwrites it in onConfirmationCodeEntered.
		tmpdevice.setProperty("Phonenumber", "0", "server");
		appendSSPDeviceProperties(tmpdevice);
		tmpdevice.setDescription(tmpPhoneName);
		tmpdevice.setProperty("Device owner", deviceOwner, "server");

		// Name is derived from the user's self-provisioning name with a numeric suffix when
		// needed.
		String deviceName = createDeviceName();
		tmpdevice.setName(deviceName);

		// The group comes from the configuration per template platform. The platform strings are
		// matched case-sensitively here, unlike createTaskBundleTransition.
		DeviceGroup dg = null;
		if (deviceTemplate.getOsPlatform().equals("android")) {
			dg = BeanGetter.getDeviceGroupBO().getDetailed(BeanGetter.getUser().getCustomerId(),
					BeanGetter.getSSPConfiguration().getAndroidDeviceGroupId());
		} else if (deviceTemplate.getOsPlatform().equals("iphone")) {
			dg = BeanGetter.getDeviceGroupBO().getDetailed(BeanGetter.getUser().getCustomerId(),
					BeanGetter.getSSPConfiguration().getIosDeviceGroupId());
		} else if (deviceTemplate.getOsPlatform().equals("windowsmobile")) {
			dg = BeanGetter.getDeviceGroupBO().getDetailed(BeanGetter.getUser().getCustomerId(),
					BeanGetter.getSSPConfiguration().getWinMobileDeviceGroupId());
		} else if (deviceTemplate.getOsPlatform().equals("windowsphone")) {
			dg = BeanGetter.getDeviceGroupBO().getDetailed(BeanGetter.getUser().getCustomerId(),
					BeanGetter.getSSPConfiguration().getWinPhoneDeviceGroupId());
		}

		logger.info("append device to device group with id " + dg.getId());
		// The device gets exactly one group; both transition creators take getGroups()[0] as the
		// target group.
		tmpdevice.setGroups(new DeviceGroup[] { dg });

		logger.info("save created device");
		// setDetailed returns the saved id, which becomes tmpDeviceId.
		tmpDeviceId = deviceBo.setDetailed(BeanGetter.getUser().getCustomerId(), tmpdevice, "(SSP) "
				+ BeanGetter.getUser().getUsername());
	}

	/**
	 * generate name of device: username+_+number
	 *
	 * @return name of device
	 * @throws Exception exception
	 */
	private String createDeviceName() throws Exception {
		// Builds a unique name from the self-provisioning username. Without earlier devices of
		// this user on the same LDAP server, it returns the bare name. Otherwise the suffix is one
		// above the highest numeric suffix found, or 2 when the bare name exists. Example:
		// existing "sspuser" and "sspuser_2" yield 2, then 3, so the result is "sspuser_3".
		logger.debug("createDeviceName()");

		String deviceName = BeanGetter.getUser().getSspUsername();
		DeviceSortFilter deviceFilter = new DeviceSortFilter();
		deviceFilter.setSortOrder(Filter.ASCENDING);
		String[] propsKeys = new String[] { "Selfprovisioning Device" };
		String[] propsValues = new String[] { BeanGetter.getUser().getUserId() };
		deviceFilter.setPropertyKeys(propsKeys);
		// Earlier devices are found by the "Selfprovisioning Device" property holding the user id,
		// which appendSSPDeviceProperties writes.
		deviceFilter.setPropertyValues(propsValues);

		DeviceBO deviceBo = BeanGetter.getDeviceBO();
		Device[] tmpDevices = deviceBo.getList(BeanGetter.getUser().getCustomerId(), deviceFilter);
		List<Device> tmpDevicesList = new ArrayList<Device>();
		for (int i = 0; i < tmpDevices.length; i++) {
			String propValue = tmpDevices[i].getPropertyValue("LDAP Server ID");
			// Only devices tied to the current user's LDAP server count, so the same user id on
			// another server does not affect numbering.
			if (propValue != null && propValue.equals(String.valueOf(BeanGetter.getUser().getLdapServerConfig().getServerId()))) {
				tmpDevicesList.add(tmpDevices[i]);
			}
		}

		if (tmpDevicesList == null || tmpDevicesList.size() == 0) {
			return deviceName;
		}

		int nextNumber = -1;
		for (Device device : tmpDevicesList) {
			if (device.getName().startsWith(deviceName)) {
				String tmp = device.getName().replaceFirst(Matcher.quoteReplacement(deviceName), "");
				if (tmp.indexOf("_") != -1) {
					tmp = tmp.replaceFirst("_", "");
					// A remainder such as "2" parses; "abc" or an empty remainder is skipped.
					if (Pattern.matches(NUMBER_REGEX, tmp) && tmp.length() > 0) {
						int number = Integer.parseInt(tmp);
						// Using >= keeps the highest suffix seen plus one, whatever order the
						// devices come in.
						if (number >= nextNumber) {
							nextNumber = number + 1;
						}
					}
				} else {
					nextNumber = 2;
				}
			}
		}
		// -1 means no device name starts with the base name, so the bare name is kept.
		if (nextNumber != -1) {
			deviceName = deviceName + "_" + nextNumber;
		}
		return deviceName;
	}

	/**
	 * set or add exportmethod property to device
	 * save device on value changes
	 *
	 * @param exportMethod exportMethod type
	 * @throws Exception exception
	 */
	private void setExportMethodForDevice(String exportMethod) throws Exception {
		// Writes the export method into the "RCS_MCC" property of a freshly loaded device. It
		// updates the first matching property or appends a new one, and saves only on a real
		// change. Example: a device already at "SMS_HREF" asked for "SMS_HREF" is not saved.
		logger.debug("setExportMethodForDevice()");

		boolean foundExportMethod = false;
		boolean exportMethodChanged = false;

		DeviceBO deviceBo = BeanGetter.getDeviceBO();
		tmpdevice = deviceBo.getDetailed(BeanGetter.getUser().getCustomerId(), tmpdevice.getId());

		DeviceProperty[] devprops = tmpdevice.getProperties();
		for (int i = 0; i < devprops.length; i++) {
			if (devprops[i].getPropertyKey().equals("RCS_MCC")) {
				if (!devprops[i].getValue().equals(exportMethod)) {
					devprops[i].setValue(exportMethod);
					exportMethodChanged = true;
				}
				foundExportMethod = true;
				break;
			}
		}

		if (!foundExportMethod) {
			DeviceProperty exportMethodProperty = new DeviceProperty();
			exportMethodProperty.setPropertyKey("RCS_MCC");
			exportMethodProperty.setValue(exportMethod);
			// The properties array is copied into one slot longer with the new property last, then
			// set back on the device below.
			DeviceProperty[] tmpProps = new DeviceProperty[devprops.length + 1];
			System.arraycopy(devprops, 0, tmpProps, 0, devprops.length);
			tmpProps[tmpProps.length - 1] = exportMethodProperty;
			devprops = tmpProps;
			exportMethodChanged = true;
		}

		if (exportMethodChanged) {
			logger.info("change export method to \"" + exportMethod + "\"");
			tmpdevice.setProperties(devprops);

			// Reload after saving keeps tmpdevice equal to the persisted state.
			deviceBo.setDetailed(BeanGetter.getUser().getCustomerId(), tmpdevice, "(SSP) " + BeanGetter.getUser().getUsername());
			tmpdevice = deviceBo.getDetailed(BeanGetter.getUser().getCustomerId(), tmpdevice.getId());
		}
	}

	/**
	 * set or add property selfprovisioningDevice with user's id to device
	 * add email address and ldap properties
	 *
	 * @param tmpdevice device
	 */
	private void appendSSPDeviceProperties(Device tmpdevice) {
		// Adds or updates properties on the given device only; callers persist it with
		// setDetailed. The parameter shadows the tmpdevice field.
		logger.debug("appendSSPDeviceProperties()");

		// Store User ID
		DeviceProperty userIdProp = tmpdevice.getPropertyByName("Selfprovisioning Device");
		if (userIdProp == null) {
			tmpdevice.setProperty("Selfprovisioning Device", BeanGetter.getUser().getUserId(), "server");
			logger.debug("add property Selfprovisioning Device");
		} else {
			tmpdevice.updatePropertyValue("Selfprovisioning Device", BeanGetter.getUser().getUserId());
			logger.debug("update property Selfprovisioning Device");
		}

		// An empty entry leaves any stored "Email address" unchanged.
		if (emailAddress != null && !emailAddress.isEmpty()) {
			//Store email address
			tmpdevice.setProperty("Email address", emailAddress, "server");
		}

//		append ldap properties
		Map<String, String> serverProps = new HashMap<String, String>();
		LdapServerConfig ldapConfig = BeanGetter.getUser().getLdapServerConfig();
		LdapLookupResult lookupresult = BeanGetter.getUser().getLookupResult();

		// LDAP values are collected first and then written in one add-or-update pass below.
		serverProps.put("LDAP Server ID", String.valueOf(ldapConfig.getServerId()));

		serverProps.put("LDAP GUID", lookupresult.getGuid());
		// Only the first configured username and email field names are stored.
		if (ldapConfig.getFieldsUsernames() != null && ldapConfig.getFieldsUsernames().size() > 0)
			serverProps.put("LDAP Field Username", ldapConfig.getFieldsUsernames().get(0));
		if (ldapConfig.getFieldsEmailAdresses() != null && ldapConfig.getFieldsEmailAdresses().size() > 0)
			serverProps.put("LDAP Field Email Address", ldapConfig.getFieldsEmailAdresses().get(0));

		if (ldapConfig.getAlternativeGUID() != null && ldapConfig.getAlternativeGUID().length() > 0)
			serverProps.put("LDAP Field GUID", ldapConfig.getAlternativeGUID());
		// Prefers sAMAccountName; otherwise it takes the first value the usernames map yields in
		// its own iteration order.
		if (lookupresult.getSAMAccountName() != null && lookupresult.getSAMAccountName().length() > 0)
			serverProps.put("sAMAccountName", lookupresult.getSAMAccountName());
		// fallback to the first known username
		else if (lookupresult.getUsernames() != null && lookupresult.getUsernames().size() > 0) {
			Iterator<String> iterator = lookupresult.getUsernames().values().iterator();
			if (iterator.hasNext()) {
				String username = iterator.next();
				serverProps.put("sAMAccountName", username);
			}
		}

		if (serverProps != null) {
			// Properties that exist are updated in place; missing ones are added with the "server"
			// source.
			for (String key : serverProps.keySet()) {
				DeviceProperty tmpDevProp = tmpdevice.getPropertyByName(key);
				if (tmpDevProp == null) {
					tmpdevice.setProperty(key, serverProps.get(key), "server");
					logger.debug("add internal property " + key);
				} else {
					tmpdevice.updatePropertyValue(key, serverProps.get(key));
					logger.debug("update internal property " + key);
				}
			}
		}
	}

	/**
	 * creates a wp enrollment transition
	 *
	 * @throws Exception exception
	 */
	private void createWinPhoneEnrollmentTransition() throws Exception {
		// Runs in three stages: save a hidden enrollment workflow object, create exactly one
		// transition for it, then register the device and assign the configured profile in one DAO
		// transaction. Finally the transition id and "In Progress" are stored on the device for
		// calculateCurrentEnrollmentProcessState.
		logger.debug("createWinPhoneEnrollmentTransition()");

//		get workflow object winphone enrollment
		RcsMoBO rcsmobo = BeanGetter.getRcsMoBO();
		WinPhoneEnrollment enrollmentOptions = new WinPhoneEnrollment();
		RcsMoWinPhoneEnrollment bootstrap = new RcsMoWinPhoneEnrollment();
		bootstrap.setName("wizard_AutoGenerated");
		bootstrap.setInternalName("wizard_AutoGenerated");
		bootstrap.setVersion("1.0.0");
		bootstrap.setInvisible(true);
		bootstrap.setWinPhoneEnrollment(enrollmentOptions);
		RcsMoProperty prop = new RcsMoProperty();
		prop.setPropertyKey("DeleteAfterTransition");
		prop.setValue("1");
		bootstrap.setProperties(new RcsMoProperty[] { prop });
		bootstrap.setOs(new Os[] { tmpdevice.getOs() });
		rcsmobo.setDetailed(BeanGetter.getUser().getCustomerId(), bootstrap, BeanGetter.getUser().getUsername());

//		create enrollment wizard
		WinPhoneEnrollmentWizard wizard = new WinPhoneEnrollmentWizard();
		wizard.setCustomerId(BeanGetter.getUser().getCustomerId());
		wizard.setEnforce(false);
		wizard.setScheduledDate(new Date());
		wizard.setPackageName(bootstrap.getName() + " " + bootstrap.getVersion());
		wizard.setRcsMo(bootstrap);
		wizard.setCreatedBy("(SSP) " + BeanGetter.getUser().getUsername());
		// The transition targets this single device in its first group.
		Map<Device, DeviceGroup> devMap = new HashMap<Device, DeviceGroup>();
		devMap.put(tmpdevice, tmpdevice.getGroups()[0]);
		wizard.setDeviceMap(devMap);

		Integer[] createdTransitions = null;
		createdTransitions = wizard.createTransitions();

		// Anything other than exactly one created transition aborts with an exception, before any
		// MDM data is written.
		if (createdTransitions == null || createdTransitions.length == 0) {
			throw new Exception("could not find created wp enrollment transition");
		} else if (createdTransitions.length > 1) {
			throw new Exception("could not find created wp enrollemnt transition, found " + createdTransitions.length
					+ ", but should be exactly one");
		}

//		register device at mdm
		WinPhoneMDMManager manager = new WinPhoneMDMManager();
		SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();
		DeviceBO deviceBo = BeanGetter.getDeviceBO();
		tmpdevice = deviceBo.getDetailed(BeanGetter.getUser().getCustomerId(), tmpdevice.getId());
		try {
			// Creating initial MDM data and the profile assignment commit together; any failure
			// rolls both back and rethrows to the caller.
			factory.beginTransaction();
			manager.createInitialDeviceData(tmpdevice.getDeviceDTO(), factory, null);

//			manual assign profile
			AssignedRcsMoDTO assignedRcsMoDTO = BoUtil.getInstance().getCoreDtoFactory().createAssignedRcsMoDTO();
			assignedRcsMoDTO.setDeviceId(tmpdevice.getId());
			assignedRcsMoDTO.setRcsObjectId(BeanGetter.getSSPConfiguration().getWinPhoneProfileId());
			// Action "install" with a null status queues the configured Windows Phone profile for
			// this device.
			assignedRcsMoDTO.setStatus(null);
			assignedRcsMoDTO.setAction("install");
			factory.getAssignedRcsMoDAO().insertAssignedRcsMo(assignedRcsMoDTO,
					"(SSP) " + BeanGetter.getUser().getUsername());

			factory.commitTransaction();
		} catch (Exception e) {
			factory.rollbackTransaction();
			throw e;
		}

//		save properties
		tmpdevice = deviceBo.getDetailed(BeanGetter.getUser().getCustomerId(), tmpdevice.getId());
		tmpdevice.setProperty(
				"Selfprovisioning Transition Id",
				String.valueOf(createdTransitions[0]),
				"server");
		tmpdevice.setProperty("Selfprovisioning State",
				"In Progress", "server");
		deviceBo.setDetailed(BeanGetter.getUser().getCustomerId(), tmpdevice, "(SSP) " + BeanGetter.getUser().getUsername());
	}

	/**
	 * create transitions for device and check for create success
	 *
	 * @throws Exception exception
	 */
	private void createTaskBundleTransition() throws Exception {
		// Starts the platform's configured task bundle on the device and stores the resulting
		// transition as the monitored one. It throws SSPMisconfiguredException when the bundle's
		// OS list does not fit the device, and TransitionNotFoundException unless exactly one
		// transition results.
		logger.debug("createTaskBundleTransition()");

		Integer taskBundleId = null;
		Customer customer = BeanGetter.getUser().getCustomer();

		// Platform names are matched case-insensitively; a platform outside these three leaves
		// taskBundleId null.
		if ("android".equalsIgnoreCase(tmpdevice.getOsPlatform())) {
			taskBundleId = BeanGetter.getSSPConfiguration().getAndroidTaskBundleId();
		} else if ("iphone".equalsIgnoreCase(tmpdevice.getOsPlatform())) {
			taskBundleId = BeanGetter.getSSPConfiguration().getIosTaskBundleId();
		} else if ("windowsmobile".equalsIgnoreCase(tmpdevice.getOsPlatform())) {
			taskBundleId = BeanGetter.getSSPConfiguration().getWinMobileTaskBundleId();
		}
		logger.info("use taskbundle with id " + taskBundleId);

		RcsMoBO rcsmobo = BeanGetter.getRcsMoBO();
		RcsMo taskBundleRcsMo = rcsmobo.getDetailed(BeanGetter.getUser().getCustomerId(), taskBundleId);
		// checkOs accepts an exact OS id or a same-platform entry with version "---".
		if (!checkOs(tmpdevice, taskBundleRcsMo)) {
			throw new SSPMisconfiguredException("the configured ssp task bundle \"" + taskBundleRcsMo.getName() + "\" for customer \""
					+ BeanGetter.getUser().getCustomer().getName() + "\" is not compatible with device \"" + tmpdevice.getName()
					+ "\" with os \"" + tmpdevice.getOsName() + "\"");
		}

		TaskBundleTransferWizard wizard = new TaskBundleTransferWizard();
		wizard.setCustomerId(customer.getId());
		wizard.setEnforce(false);
		wizard.setScheduledDate(new Date());
		wizard.setPackageName(taskBundleRcsMo.getName() + " " + taskBundleRcsMo.getVersion());
		wizard.setRcsMo(taskBundleRcsMo);
		wizard.setCreatedBy("(SSP) " + BeanGetter.getUser().getUsername());
		Map<Device, DeviceGroup> devMap = new HashMap<Device, DeviceGroup>();
		devMap.put(tmpdevice, tmpdevice.getGroups()[0]);
		wizard.setDeviceMap(devMap);
		Integer[] createdTransitions = null;

		logger.info("create transiton");
		try {
			createdTransitions = wizard.createTransitions();
		} catch (Exception e) {
			logger.error("could not create ssp task bundle transition", e);
			throw e;
		}

		// Exactly one transition is expected, since progress tracks a single transition id.
		if (createdTransitions == null) {
			throw new TransitionNotFoundException("could not find created ssp taskbundle transition, result is null");
		} else if (createdTransitions.length != 1) {
			throw new TransitionNotFoundException("could not find created ssp taskbundle transition, result should be exactly one but it is "
					+ createdTransitions.length);
		}

		// Kept in memory for the pollers and also stored as a device property so
		// onShowProvisioningState can recover it later.
		monitoredTaskBundleTransistionId = createdTransitions[0];

		logger.info("monitored transition id for device " + tmpdevice.getId() + " is " + monitoredTaskBundleTransistionId);

		DeviceBO deviceBo = BeanGetter.getDeviceBO();
		tmpdevice = deviceBo.getDetailed(BeanGetter.getUser().getCustomerId(), tmpdevice.getId());
		tmpdevice.setProperty("Selfprovisioning State",
				"In Progress", "server");
		tmpdevice.setProperty("Selfprovisioning Transition Id", monitoredTaskBundleTransistionId
				.toString(), "server");
		tmpDeviceId = deviceBo.setDetailed(BeanGetter.getUser().getCustomerId(), tmpdevice, "(SSP) "
				+ BeanGetter.getUser().getUsername());
	}

	/**
	 * calculates the state of the current progressing of the selected windowsphone managed device
	 */
	private void calculateCurrentEnrollmentProcessState() {
		// Computes Windows Phone enrollment progress. It reloads the device, fills the wp display
		// fields and reads "Selfprovisioning State". "Finished" sends the app activation once and
		// forwards to the activate page. Any other value than "In Progress" forwards to the failed
		// page with a message from the transition history. "In Progress" leaves the page as it is.
		// Exceptions also lead to the failed page.
		logger.debug("calculateCurrentEnrollmentProcessState()");

		try {
//			get current ssp state
			DeviceBO deviceBo = BeanGetter.getDeviceBO();
			tmpdevice = deviceBo.getDetailed(BeanGetter.getUser().getCustomerId(), tmpDeviceId);

//			properties are necessary for wp enrollemnt process page
			wpEnrollmentDomain = BeanGetter.getUser().getCustomer().getName();
			wpEnrollmentEMail = tmpdevice.getPropertyValue("Email address");
			wpEnrollmentUser = tmpdevice.getPropertyValue("Activation token");
			wpEnrollmentPwd = tmpdevice.getPropertyValue("OmaDmEnrollmentPassword");
			wpEnrollmentUrl = BoUtil.getInstance().getCoreServerFqdn(
					BeanGetter.getUser().getCustomer().getPropertyValue("core.ServerFqdn"));

			String sspState = tmpdevice.getPropertyValue("Selfprovisioning State");

			if ("Finished".equals(sspState)) {
				logger.debug("ssp winphone enrollment finished, sending app activation");

				try {
//					send app activation only once
					if (wpAppActivationAlreadySent.compareAndSet(false, true)) {
						deviceBo.sendWpMDMAppActivation(BeanGetter.getUser().getCustomerId(), tmpdevice);
					}
					BeanGetter.getNavigationHelper().forward(WP_ENROLLMENT_ACTIVATE_APP);
				} catch (OperationFailedException e) {
					logger.error("calculateCurrentEnrollmentProcessState() -> could not activate winphone mdm app on device \""
							+ tmpdevice + "\"", e);
					Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
					BeanGetter.getNavigationHelper().forward(WP_ENROLLMENT_FAILED);
				}

			} else if (!"In Progress".equals(sspState)) {
				logger.debug("ssp winphone enrollment failed");
				errorMessage = Utilities.getMessageFromMessageBundle("newDevice_error_generalError", FacesContext
						.getCurrentInstance());
				// Without a stored transition id the general error text stays in place.
				String transitionIdAsString = tmpdevice.getPropertyValue("Selfprovisioning Transition Id");
				if (transitionIdAsString != null && !transitionIdAsString.isEmpty()) {
					Integer transitionId = Integer.parseInt(transitionIdAsString);
					TransitionBO transitionBo = BeanGetter.getTransitionBO();
					TransitionHistory[] transitionHistory = transitionBo.getTransitionHistory(BeanGetter.getUser().getCustomerId(),
							transitionId);
					// Checks every history entry; only code -29 changes the text, and the loop
					// does not stop early.
					for (int i = 0; i < transitionHistory.length; i++) {
						if (transitionHistory[i].getErrorCode() != null && transitionHistory[i].getErrorCode() != 0) {
//							-29: device already exists
							if (-29 == transitionHistory[i].getErrorCode()) {
								logger.debug("device already exists error");
								errorMessage = Utilities.getMessageFromMessageBundle("newDevice_error_deviceAlreadyExisits", FacesContext
										.getCurrentInstance());
							}
						}
					}
				}
				BeanGetter.getNavigationHelper().forward(WP_ENROLLMENT_FAILED);
			}
		} catch (Exception e) {
			logger.error("could not calculate current winphone enrollment state", e);
			errorMessage = Utilities.getMessageFromMessageBundle("newDevice_error_generalError", FacesContext.getCurrentInstance());
			BeanGetter.getNavigationHelper().forward(WP_ENROLLMENT_FAILED);
		}
	}

	/**
	 * the ssp transition id property of the device points to the monitored taskbundle transition
	 * the tasks of this taskbundle are used to get the processing state of the current in creation task
	 * the processing state of the current task is the state of the ssp process
	 */
	private void calculateCurrentProvisioningProcessState() {
		// Computes the provisioning state (see the state list on currentProvisioningProcessState).
		// Device property checks come first: missing, "Failed", or an unknown value goes to the
		// error page, "Finished" to state 9. Then the tasks choose the state. The previous state
		// is kept so the finally block can log changes.
		logger.debug("calculateCurrentProvisioningProcessState()");

		int tmpCurrentProvisioningState = currentProvisioningProcessState != null ? currentProvisioningProcessState : 0;

		try {
//			get current ssp state
			DeviceBO deviceBo = BeanGetter.getDeviceBO();
			tmpdevice = deviceBo.getDetailed(BeanGetter.getUser().getCustomerId(), tmpDeviceId);

//			ignore deleted transitions
			if (monitoredTaskBundleTransistionId != null) {
				tasks = searchTasks();
			} else {
				tasks = null;
			}

//			validate ssp process state
			DeviceProperty sspStateProperty = tmpdevice.getPropertyByName("Selfprovisioning State");
			if (sspStateProperty == null) {
				logger.error("could not find Selfprovisioning State device property, cancel provisioning process");
				handleFailedProvisioning();
				return;
			} else if ("Failed".equals(sspStateProperty.getValue())) {
				logger.debug("ssp provisioning state is failed");
				handleFailedProvisioning();
				return;
			} else if ("Finished".equals(sspStateProperty.getValue())) {
				logger.debug("ssp provisioning state is finished");
				currentProvisioningProcessState = 9;
				BeanGetter.getNavigationHelper().forward(PROVISIONING_FINISHED_PAGE);
				return;
			} else if (!"In Progress".equals(sspStateProperty.getValue())) {
				logger.error("value \"" + sspStateProperty.getValue() + "\" for property \""
						+ "Selfprovisioning State" + "\" is invalid");
				handleFailedProvisioning();
				return;
			} else if (tasks == null && "In Progress".equals(sspStateProperty.getValue())) {
				logger.error("provisioning is in progress, but no tasks were found");
				handleFailedProvisioning();
				return;
			}

			TaskBundleTask currentTask = null;
			boolean allTaskFinished = true;
			// Walks tasks in order until the first in-progress one. allTaskFinished covers only
			// the visited tasks, including that one. Example: [finished, in progress, not started]
			// stops at the second with allTaskFinished false. [finished, finished] yields true and
			// state 11. A failed task reached before an in-progress one goes straight to the error
			// page.
			for (TaskBundleTaskWithStatus task : tasks) {
//				save this status to later check if each task is finished
				allTaskFinished &= task.isFinished();
				if (task.isInProgress()) {
					currentTask = task.getOriginal();
					break;
				} else if (task.isFailed()) {
					logger.info("found failed task, go to error page");
					handleFailedProvisioning();
					return;
				}
			}

			// With no in-progress task but not all finished, the next task may not exist yet,
			// which gives state 1.
			if (allTaskFinished) {
				logger.debug("all tasks are finished, but the observer did not complete the device yet");
				currentProvisioningProcessState = 11;
			} else if (currentTask == null) {
				logger.debug("could not find current ssp task, maybe not yet created");
				currentProvisioningProcessState = 1;
			} else if ("IOSMDMBootstrap".equals(currentTask.getWizardType())) {
				logger.debug("current task is an iosmdm bootstrap");
				String exportmethod = tmpdevice.getPropertyValue("RCS_MCC");
				// Manual-download iOS bootstrap: state 4 once a download link exists. A missing
				// download code keeps state 1 and returns early, and the next poll retries.
				if ("MANUAL_HREF".equals(exportmethod)) {
					logger.debug("iosmdm bootstrap via manual href");
					if (downloadLink == null) {
						downloadLink = getDownloadUrlForTransition(currentTask.getTransitionId());
						if (downloadLink == null) {
							currentProvisioningProcessState = 1;
							return;
						}
					}
					if (downloadLink == null || downloadLink.length() == 0) {
						currentProvisioningProcessState = 1;
					} else {
						currentProvisioningProcessState = 4;
					}
				} else if ("EMAIL_HREF".equals(exportmethod)) {
					logger.debug("iosmdm bootstrap via email");
					currentProvisioningProcessState = 6;
				} else if ("IOS_MDM".equals(exportmethod)) {
					currentProvisioningProcessState = 8;
				} else {
					logger.debug("iosmdm bootstrap via sms");
					currentProvisioningProcessState = 2;
				}
			} else if ("MDMAgentInstall".equals(currentTask.getWizardType())) {
				logger.debug("current task is a mdm agent installation");
				String exportmethod = tmpdevice.getPropertyValue("RCS_MCC");
				// Manual Android agent install needs both the download link and the configuration
				// link; state 5 shows them together.
				if ("MANUAL_HREF".equals(exportmethod)) {
					logger.debug("mdm agent installation via manual href");
					if (downloadLink == null) {
						downloadLink = getDownloadUrlForTransition(currentTask.getTransitionId());
						if (downloadLink == null) {
							currentProvisioningProcessState = 1;
							return;
						}
					}
					if (configurationLink == null) {
						configurationLink = getConfigurationUrl(tmpDeviceId, tmpdevice.getCustomerId());
					}
					currentProvisioningProcessState = 5;
				} else if ("EMAIL_HREF".equals(exportmethod)) {
					logger.debug("mdm agent installation via email");
					currentProvisioningProcessState = 7;
				} else if ("OMADS".equals(exportmethod)) {
					currentProvisioningProcessState = 8;
				} else {
					logger.debug("mdm agent installation via sms");
					currentProvisioningProcessState = 3;
				}
			} else if ("SoftwareInstall".equals(currentTask.getWizardType()) && tmpdevice.isIosDevice()) {
				logger.debug("current task is mdm managed app installation");
				// A new managed-app transition zeroes the sync timestamp so the next
				// onCheckManagedAppInstallation pushes immediately.
				if (currentTask.getTransitionId() != lastIosManagedAppTransitionId) {
					lastIosSyncTimestamp = 0;
					lastIosManagedAppTransitionId = currentTask.getTransitionId();
				}
				currentProvisioningProcessState = 12;
			} else {
				logger.debug("current task is any other task");
				currentProvisioningProcessState = 8;
			}
		} catch (Exception e) {
			logger.error("could not calculate current provisioning state", e);
			handleFailedProvisioning();
		} finally {
			// Null states are compared as 0, so the first transition from unset to a state is
			// logged too.
			if (tmpCurrentProvisioningState != (currentProvisioningProcessState != null ? currentProvisioningProcessState : 0)) {
				logger.info("provisoning state from \""
						+ ProvisioningProcessStates.getProvisioningStateName(tmpCurrentProvisioningState) + "\" to \""
						+ ProvisioningProcessStates.getProvisioningStateName(currentProvisioningProcessState) + "\" switched");
			}
		}
	}

	/**
	 * Chooses the error text and ends in state 10 on the error page. It takes the first failed
	 * task and reads its transition history; the first non-zero error code decides the text, -29
	 * giving the specific message. Without tasks, a failed task or a usable code, the general
	 * message is used.
	 */
	private void handleFailedProvisioning() {
		logger.debug("handleFailedProvisioning()");

		errorMessage = "";
		if (tasks != null) {
			TaskBundleTask failedTask = null;
			for (TaskBundleTaskWithStatus task : tasks) {
				if (task.isFailed()) {
					failedTask = task.getOriginal();
					break;
				}
			}

			if (failedTask == null) {
				logger.debug("could not found failed task");
				errorMessage = Utilities.getMessageFromMessageBundle("newDevice_error_generalError", FacesContext
						.getCurrentInstance());
			} else {
				try {
					TransitionBO transitionBo = BeanGetter.getTransitionBO();
					TransitionHistory[] transitionHistory = transitionBo.getTransitionHistory(BeanGetter.getUser().getCustomerId(),
							failedTask.getTransitionId());
					for (int i = 0; i < transitionHistory.length; i++) {
						if (transitionHistory[i].getErrorCode() != null && transitionHistory[i].getErrorCode() != 0) {
//							-29: device already exists
							if (-29 == transitionHistory[i].getErrorCode()) {
								logger.debug("device already exists error");
								errorMessage = Utilities.getMessageFromMessageBundle("newDevice_error_deviceAlreadyExisits", FacesContext
										.getCurrentInstance());
								break;
							} else {
								logger.debug("error code of failed transiton is " + transitionHistory[i].getErrorCode());
								errorMessage = Utilities.getMessageFromMessageBundle("newDevice_error_generalError",
										FacesContext.getCurrentInstance());
								break;
							}
						}
					}
				} catch (Exception e) {
					// A history lookup failure leaves errorMessage empty, and the fallback below
					// fills in the general text.
					logger.error("could not load failed transition", e);
				}
			}
		} else {
			errorMessage = Utilities.getMessageFromMessageBundle("newDevice_error_generalError", FacesContext.getCurrentInstance());
		}
		if (errorMessage.length() == 0) {
			logger.debug("could not create a error message");
			errorMessage = Utilities.getMessageFromMessageBundle("newDevice_error_generalError", FacesContext.getCurrentInstance());
		}
		currentProvisioningProcessState = 10;
		BeanGetter.getNavigationHelper().forward(PROVISIONING_ERROR_PAGE);
	}

	/**
	 * Loads the monitored transition for this device. It returns null unless exactly one match
	 * exists, and the transition's object must be a task bundle. Each task is wrapped with its
	 * status, and a not-started task directly after a finished one is marked in creation. Example:
	 * [finished, not started, not started] marks only the second. A not-started first task is
	 * marked too, since predecessorFinished starts true.
	 */
	private TaskBundleTaskWithStatus[] searchTasks() throws Exception {
		logger.debug("searchTasks()");

		TransitionSortFilter filter = new TransitionSortFilter();
		filter.setCustomer(BeanGetter.getUser().getCustomerId());
		filter.setDeviceId(tmpDeviceId);
		filter.setIds(new Integer[] { monitoredTaskBundleTransistionId });

		TransitionBO transitionBo = BeanGetter.getTransitionBO();
		Transition[] transitions = transitionBo.getList(BeanGetter.getUser().getCustomerId(), filter);
		if (transitions == null || transitions.length != 1) {
			logger.warn("could not find monitored ssp taskbundle transition, maybe deleted");
		} else {
			RcsMoBO rcsMoBo = BeanGetter.getRcsMoBO();
			RcsMo rcsMo = rcsMoBo.getDetailed(BeanGetter.getUser().getCustomerId(), transitions[0].getRcsObjectId());
			// Any other object type is reported as WrongRcsMoTypeException, which the caller turns
			// into a failed provisioning.
			if (!"TaskBundle".equals(rcsMo.getType())) {
				throw new WrongRcsMoTypeException("monitored ssp transition is not a taskbundle transition");
			}
			RcsMoTaskBundle taskBundle = (RcsMoTaskBundle) rcsMo;
			TaskBundleTask[] tasksOfTransition = taskBundle.getTasks();
			// Also writes the field directly; the caller assigns the return value to it again.
			tasks = new TaskBundleTaskWithStatus[tasksOfTransition.length];
			boolean predecessorFinished = true;
			for (int i = 0; i < tasksOfTransition.length; i++) {
				tasks[i] = new TaskBundleTaskWithStatus(tasksOfTransition[i]);
//				a not started task whose predecessor is finished is in creation
				if (tasks[i].isNotStarted() && predecessorFinished) {
					tasks[i].setInCreation(true);
					tasks[i].setNotStarted(false);
				}
				// Only a finished task lets its successor count as in creation, so at most the
				// task after the finished prefix is marked.
				predecessorFinished = tasks[i].isFinished();
			}
			return tasks;
		}
		return null;
	}

	/**
	 * Builds the download link from the customer's download servlet URL and the transition's
	 * single download code. No code or several codes return null, which callers treat as not
	 * ready. A missing servlet URL throws SmException. Example: base "X/dl" and code "c1" give
	 * "X/dl/c1".
	 */
	private String getDownloadUrlForTransition(Integer transitionId) throws Exception {
		logger.info("create download link for transition id " + transitionId);

		String downloadUrl = null;
		DownloadCodeBO bo = BeanGetter.getDownloadCodeBO();
		DownloadCodeSortFilter filter = new DownloadCodeSortFilter();
		filter.setTransitionId(transitionId);
		DownloadCode[] codes = bo.getList(filter);
		if (codes == null) {
			return null;
		} else if (codes.length != 1) {
			return null;
		} else {
			CustomerUtils custUtils = new CustomerUtils();
			downloadUrl = BoUtil.getInstance().getCoreDownloadServletUrl(
					custUtils.getCustomerServerFqdn(BeanGetter.getUser().getCustomerId()));
			if (downloadUrl == null || downloadUrl.length() == 0) {
				throw new SmException("download servlet url not configured, can not create link for transitionid =\"" + transitionId
						+ "\"");
			}
			// A missing trailing slash is added so the code becomes its own path segment.
			if (!downloadUrl.endsWith("/")) {
				downloadUrl += "/";
			}
			downloadUrl += codes[0].getCode();
			logger.info("download link for transition id " + transitionId + " created");
			return downloadUrl;
		}
	}

	/**
	 * Delegates to ConfigSmsCreator, which builds the Android configuration link for the device.
	 */
	private String getConfigurationUrl(Integer deviceId, Integer customerId) throws Exception {
		logger.info("create config link for device id " + deviceId);

		String configUrl = null;
		ConfigSmsCreator creator = new ConfigSmsCreator();
		configUrl = creator.createAndroidConfigLink(deviceId, customerId);
		return configUrl;
	}

	/**
	 * checks whether the rcs object is compatible with the os of the device
	 */
	private boolean checkOs(Device device, RcsMo rcsMo) {
		for (Os rcsOs : rcsMo.getOs()) {
			if (rcsOs.getId().equals(device.getOs().getId())) {
//				exact match of the os
				return true;
			} else if (rcsOs.getPlatform().equals(device.getOs().getPlatform()) && rcsOs.getVersion().equals("---")) {
//				match of os platform and version "all" of packet
				return true;
			}
		}
		return false;
	}

	/**
	 * calculates current state, used as property getter by the page
	 */
	public boolean getCalculateCurrentProvisioningProcessState() {
		calculateCurrentProvisioningProcessState();
		return false;
	}

	/**
	 * Page hook for Windows Phone progress, working like
	 * getCalculateCurrentProvisioningProcessState.
	 */
	public boolean getcalculateCurrentEnrollmentProcessState() {
		calculateCurrentEnrollmentProcessState();
		return false;
	}

	public String getSelectedTemplateIdAsString() {
		return selectedTemplateIdAsString;
	}

	/**
	 * Blank values are ignored, so the earlier selection or null survives and onPlatformSelected
	 * reports no platform selected.
	 */
	public void setSelectedTemplateIdAsString(String selectedTemplateIdAsString) {
		if (selectedTemplateIdAsString != null && selectedTemplateIdAsString.trim().length() > 0) {
			this.selectedTemplateIdAsString = selectedTemplateIdAsString;
		}
	}

	public Integer getCurrentProvisioningProcessState() {
		return currentProvisioningProcessState;
	}

	/**
	 * Setters that ignore their argument let pages bind these properties while the values come
	 * only from the wizard logic.
	 */
	public void setCurrentProvisioningProcessState(Integer currentProvisioningProcessState) {
//		doesn't do anything
	}

	public TaskBundleTaskWithStatus[] getTasks() {
		return tasks;
	}

	public void setTasks(TaskBundleTaskWithStatus[] tasks) {
//		doesn't do anything
	}

	public String getEnteredConfirmationCode() {
		return enteredConfirmationCode;
	}

	public void setEnteredConfirmationCode(String enteredConfirmationCode) {
		this.enteredConfirmationCode = enteredConfirmationCode;
	}

	public String getTmpPhoneNumber() {
		return tmpPhoneNumber;
	}

	public void setTmpPhoneNumber(String tmpPhoneNumber) {
		this.tmpPhoneNumber = tmpPhoneNumber;
	}

	public String getTmpPhoneName() {
		return tmpPhoneName;
	}

	public void setTmpPhoneName(String tmpPhoneName) {
		this.tmpPhoneName = tmpPhoneName;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
//		doesn't do anything
	}

	public boolean isResetDevice() {
		return resetDevice;
	}

	public String getDownloadLink() {
		return downloadLink;
	}

	public void setDownloadLink(String downloadLink) {
//		doesn't do anything
	}

	public String getConfigurationLink() {
		return configurationLink;
	}

	public void setConfigurationLink(String configurationLink) {
//		doesn't do anything
	}

	public boolean isAcceptAgreement() {
		return acceptAgreement;
	}

	public void setAcceptAgreement(boolean acceptAgreement) {
		this.acceptAgreement = acceptAgreement;
	}

	public String getSelectedInstallMode() {
		return selectedInstallMode;
	}

	/**
	 * Blank values are ignored, keeping the "0" preset by the platform handlers.
	 */
	public void setSelectedInstallMode(String selectedInstallMode) {
		if (selectedInstallMode != null && selectedInstallMode.trim().length() > 0) {
			this.selectedInstallMode = selectedInstallMode;
		}
	}

	public String getDeviceOwner() {
		return deviceOwner;
	}

	public void setDeviceOwner(String deviceOwner) {
		this.deviceOwner = deviceOwner;
	}

	public SelectItem[] getSelectableDeviceOwner() {
		return selectableDeviceOwner;
	}

	/**
	 * True once IOS_SYNC_LATENCY_TIME has passed since the last push. With the timestamp at 0 it
	 * is true at once; with 1000000 it becomes true from 1030000.
	 */
	public boolean isSyncLatencyTimeOver() {
		if (System.currentTimeMillis() >= lastIosSyncTimestamp + IOS_SYNC_LATENCY_TIME) {
			return true;
		}
		return false;
	}

	public boolean isEnterEmailRequired() {
		return enterEmailRequired;
	}

	public void setEnterEmailRequired(boolean enterEmailRequired) {
		this.enterEmailRequired = enterEmailRequired;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getWpEnrollmentEMail() {
		return wpEnrollmentEMail;
	}

	public void setWpEnrollmentEMail(String wpEnrollmentEMail) {
//		doesn't do anything
	}

	public String getWpEnrollmentDomain() {
		return wpEnrollmentDomain;
	}

	public void setWpEnrollmentDomain(String wpEnrollmentDomain) {
//		doesn't do anything
	}

	public String getWpEnrollmentUser() {
		return wpEnrollmentUser;
	}

	public void setWpEnrollmentUser(String wpEnrollmentUser) {
//		doesn't do anything
	}

	public String getWpEnrollmentUrl() {
		return wpEnrollmentUrl;
	}

	public void setWpEnrollmentUrl(String wpEnrollmentUrl) {
//		doesn't do anything
	}

	public String getWpEnrollmentPwd() {
		return wpEnrollmentPwd;
	}

	public void setWpEnrollmentPwd(String wpEnrollmentPwd) {
//		doesn't do anything
	}
}
