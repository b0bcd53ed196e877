/*
 * Holds shared string constants for the self-provisioning GUI: the message bundle base name,
 * message keys, a prefix for transitions, action identifiers, and paths of confirmation dialogs
 * and destination pages. Every value is a plain string, so it is compared by content and a change
 * breaks whatever looks it up.
 */
package com.tornebex.smartman.selfprovisioning;

/**
 * Here we will store some constants.
 */
public class Constants {

  // bundles
  public static final String MESSAGE_BUNDLE = "com.tornebex.smartman.selfprovisioning.messages.messages";
  
  // message keys
  public static final String MESSAGE_SMSFORMAT = "newDevice_confirmPhonenumber_smsFormat";
  /**
   * Message keys must match their entries in the bundle named above character for character, or
   * the lookup finds no text.
   */
  public static final String MESSAGE_ERROR_DEVICE_ALREADY_EXISIT = "newDevice_error_deviceAlreadyExisits";
  public static final String MESSAGE_ERROR_GENERAL = "newDevice_error_generalError";
  
  // transitions
  public static final String TRANSITION_CREATED_BY_SSP_PREFIX = "(SSP) ";

  // actions
  public static final String ACTION_NOT_SELECTED = "actionNotSelected";
  /**
   * Each action identifier must stay distinct from the others; two equal values would make those
   * actions indistinguishable wherever they are compared.
   */
  public static final String ACTION_LOCK_DEVICE = "actionLockDevice";
  public static final String ACTION_LOCK_DEVICE_WITH_CODE = "actionLockDeviceWithCode";
  public static final String ACTION_UNLOCK_DEVICE = "actionUnlockDevice";
  public static final String ACTION_WIPE_DEVICE = "actionWipeDevice";
  public static final String ACTION_RECONFIGURE_DEVICE = "actionReconfigureDevice";
  public static final String ACTION_SYNC_DEVICE = "actionSyncDevice";
  public static final String ACTION_LOCATE_DEVICE = "actionLocateDevice";
  public static final String ACTION_SHOW_PROVISIONING_TASKS = "actionShowProvisioningTasks";
  public static final String ACTION_SHOW_TRANSITION_TASKS = "actionShowTransitionTasks";
  public static final String ACTION_SHOW_VIOLATIONS = "actionShowViolations";
  public static final String ACTION_ACTIVATE_IOSAPP = "actionActivateIosApp";
  public static final String ACTION_ACTIVATE_WINPHONEAPP = "actionActivateWinphoneApp";
  public static final String ACTION_DELETE_DEVICE = "actionDeleteDevice";
  /**
   * Decommissioning has its own identifier, separate from deleting a device.
   */
  public static final String ACTION_DECOMMISSION_DEVICE = "actionDecommissionDevice";
  public static final String ACTION_RESET_APP_PROTECTION_PWD = "actionResetAppProtectionPwd";
  public static final String ACTION_RESET_SME_PWD = "actionResetSMEPwd";

  // modal confirmation dialogs
  public static final String MODAL_DIALOG_LOCK_DEVICE = "/content/inv_management/confirmDeviceLock.jsp";
  /**
   * Dialog paths begin with "/", so they resolve from the web application's root, not from the
   * page that uses them.
   */
  public static final String MODAL_DIALOG_LOCK_DEVICE_WITH_CODE = "/content/inv_management/confirmDeviceLockWithCode.jsp";
  public static final String MODAL_DIALOG_SYNC_DEVICE = "/content/inv_management/confirmSyncDevice.jsp";
  public static final String MODAL_DIALOG_UNLOCK_DEVICE = "/content/inv_management/confirmDeviceUnLock.jsp";
  public static final String MODAL_DIALOG_WIPE_DEVICE = "/content/inv_management/confirmDeviceWipe.jsp";
  public static final String MODAL_DIALOG_RESET_DEVICE = "/content/inv_management/confirmResetDevice.jsp";
  public static final String MODAL_DIALOG_LOCATE_DEVICE = "/content/inv_management/confirmLocateDevice.jsp";
  public static final String MODAL_DIALOG_ACTIVATE_IOSAPP = "/content/inv_management/confirmActivateIosApp.jsp";
  /**
   * Each path names a JSP that must exist under content/inv_management, or showing that dialog
   * fails.
   */
  public static final String MODAL_DIALOG_ACTIVATE_WINPHONEAPP = "/content/inv_management/confirmActivateWinphoneApp.jsp";
  public static final String MODAL_DIALOG_DELETE_DEVICE = "/content/inv_management/confirmDeleteDevice.jsp";
  public static final String MODAL_DIALOG_DECOMMISSION_DEVICE = "/content/inv_management/confirmDecommissionDevice.jsp";
  public static final String MODAL_DIALOG_RESET_APP_PROTECTION_PWD = "/content/inv_management/confirmResetAppProtectionPwd.jsp";
  public static final String MODAL_DIALOG_RESET_SME_PWD = "/content/inv_management/confirmResetSMEPwd.jsp";

  // destination pages
  public static final String JSP_SHOW_TRANSITION_TASKS = "/content/taskview/taskInProgress.jsp";
  /**
   * These destination paths are full page locations rather than modal dialogs and follow the same
   * root-relative form.
   */
  public static final String JSP_SHOW_DEVICE_VIOLATIONS = "/content/inv_management/showComplianceViolations.jsp";

}
