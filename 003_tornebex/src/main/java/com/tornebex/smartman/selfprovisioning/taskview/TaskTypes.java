/*
 * Holds the transition type names a device property may carry, each matched by exact string
 * comparison when TaskViewBean picks a task description.
 */
package com.tornebex.smartman.selfprovisioning.taskview;

public class TaskTypes {

  public static final String TASK_TYPE_LOCK = "Lock";

  public static final String TASK_TYPE_UNLOCK = "Unlock";

  public static final String TASK_TYPE_SYNC = "Sync";

  public static final String TASK_TYPE_LOCATE = "Locate";

  public static final String TASK_TYPE_DECOMMISSION = "Decommission";

  public static final String TASK_TYPE_RESET_APP_PROTECTION_PWD = "Reset app protection password";

}
