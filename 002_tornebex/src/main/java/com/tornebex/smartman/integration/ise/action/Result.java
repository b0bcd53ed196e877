/*
 * Holds the outcome of one device action, written as action_status with an optional
 * failure_reason.
 */
package com.tornebex.smartman.integration.ise.action;

import org.simpleframework.xml.Element;

public class Result {
  /**
   * Success is built with a null reason, failure with a short text such as "device not
   * registered".
   */
  public Result(boolean actionStatus, String failureReason) {
    super();
    this.actionStatus = actionStatus;
    this.failureReason = failureReason;
  }

  @Element(name = "action_status", required = false)
  private boolean actionStatus;

  @Element(name = "failure_reason", required = false)
  private String failureReason = null;

  public String getFailureReason() {
    return failureReason;
  }

  public void setFailureReason(String failureReason) {
    this.failureReason = failureReason;
  }

  public boolean isActionStatus() {
    return actionStatus;
  }

  public void setActionStatus(boolean actionStatus) {
    this.actionStatus = actionStatus;
  }
}
