/*
 * Defines the integer codes of provisioning process states and turns a code back into a readable
 * label by reflection. getProvisioningStateName scans the class's own declared fields, keeps those
 * of primitive int type and returns the name of one whose value equals the code. The instance
 * getters return the same constants through bean-style property names and hold no state.
 */
package com.tornebex.smartman.selfprovisioning.provisioning;

import java.lang.reflect.Field;

public class ProvisioningProcessStates {

  /**
   * Compared with Class.getName() of each field's type, which is "int" for primitive int fields,
   * so only the state constants are candidates and this String field is skipped.
   */
  private static final String TYPE_NAME_INT = "int";

  public static final int STATE_PREPARE_TASKBUNDLE = 1;
  public static final int STATE_SMSHREF_IOSBOOTSTRAP = 2;
  public static final int STATE_SMSHREF_MDMAGENT = 3;
  public static final int STATE_MANUALHREF_IOSBOOTSTRAP = 4;
  public static final int STATE_MANUALHREF_MDMAGENT = 5;
  public static final int STATE_EMAILHREF_IOSBOOTSTRAP = 6;
  public static final int STATE_EMAILHREF_MDMAGENT = 7;
  public static final int STATE_TASKS_INPROGRESS = 8;
  public static final int STATE_PROVISIONING_FINISHED = 9;
  public static final int STATE_PROVISIONING_FAILED = 10;
  public static final int STATE_WAITING_FOR_OBSERVER = 11;
  public static final int STATE_MANAGED_APP_INSTALLATION = 12;

  public static String getProvisioningStateName(int value) {
    // Label returned when no field matches; for example 42 yields "STATE_UNKOWN (42)".
    String name = "STATE_UNKOWN (" + value + ")";
    try {
      Field[] fields = ProvisioningProcessStates.class.getDeclaredFields();
      for (int i = 0; i < fields.length; i++) {
        // check if right type ...
        if (fields[i].getType().getName().equals(TYPE_NAME_INT)) {
          // check if value is equal to required value
          if (fields[i].getInt(ProvisioningProcessStates.class) == value) {
            // Example: value 9 yields "STATE_PROVISIONING_FINISHED (9)"; the loop stops at the
            // first match, which is unique while every constant has its own value.
            name = fields[i].getName() + " (" + value + ")";
            break;
          }
        }
      }
    } catch (Exception e) {
      // Any reflection failure falls back to the same unknown label rather than propagating.
      name = "STATE_UNKOWN (" + value + ")";
    }
    return name;
  }

  public int getStatePrepareTaskBundle() {
    return ProvisioningProcessStates.STATE_PREPARE_TASKBUNDLE;
  }

  public int getStateSmsHrefIosBootstrap() {
    return ProvisioningProcessStates.STATE_SMSHREF_IOSBOOTSTRAP;
  }

  public int getStateSmsHrefMdmAgent() {
    return ProvisioningProcessStates.STATE_SMSHREF_MDMAGENT;
  }
  
  public int getStateManualHrefIosBootstrap() {
    return ProvisioningProcessStates.STATE_MANUALHREF_IOSBOOTSTRAP;
  }

  public int getStateManualHrefMdmAgent() {
    return ProvisioningProcessStates.STATE_MANUALHREF_MDMAGENT;
  }

  public int getStateEmailHrefIosBootstrap() {
    return ProvisioningProcessStates.STATE_EMAILHREF_IOSBOOTSTRAP;
  }

  public int getStateEmailHrefMdmAgent() {
    return ProvisioningProcessStates.STATE_EMAILHREF_MDMAGENT;
  }

  public int getStateTasksInProgress() {
    return ProvisioningProcessStates.STATE_TASKS_INPROGRESS;
  }

  public int getStateProvisioningFinished() {
    return ProvisioningProcessStates.STATE_PROVISIONING_FINISHED;
  }

  public int getStateProvisioningFailed() {
    return ProvisioningProcessStates.STATE_PROVISIONING_FAILED;
  }

  public int getStateWaitingForObserver() {
    return ProvisioningProcessStates.STATE_WAITING_FOR_OBSERVER;
  }

  public int getStateManagedAppInstallation() {
    return ProvisioningProcessStates.STATE_MANAGED_APP_INSTALLATION;
  }

}
