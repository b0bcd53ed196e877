/*
 * A transition creation message of type TYPE_PROCESS that carries four independent lists:
 * ProcessItem entries to activate and to deactivate, and system processes named as strings to
 * activate and to deactivate. Each array is stored by reference and is null until its setter is
 * called.
 */
package com.tornebex.smartman.data.bo.ejb.helper;

import com.tornebex.smartman.data.bo.ProcessItem;

public class ProcessCreationMessage extends TransitionCreationMessage {

  private static final long serialVersionUID = -6670051497855948783L;

  /**
   * Exposed as getActivateProcessItems and setActivateProcessItems, not under the field name; the
   * deactivate array below follows the same pattern.
   */
  private ProcessItem[] activateItems;
  private ProcessItem[] deactivateItems;
  /**
   * System processes are given only by name as strings, separate from the ProcessItem arrays, so a
   * sender may fill either kind, both or neither.
   */
  private String[] activateSystemProcesses;
  private String[] deactivateSystemProcesses;

  public ProcessCreationMessage() {
    super(TYPE_PROCESS);
  }

  public ProcessItem[] getActivateProcessItems() {
    return activateItems;
  }

  public void setActivateProcessItems(ProcessItem[] activateItems) {
    this.activateItems = activateItems;
  }

  public ProcessItem[] getDeactivateProcessItems() {
    return deactivateItems;
  }

  public void setDeactivateProcessItems(ProcessItem[] deactivateItems) {
    this.deactivateItems = deactivateItems;
  }

  public String[] getActivateSystemProcesses() {
    return activateSystemProcesses;
  }

  public void setActivateSystemProcesses(String[] activateSystemProcesses) {
    this.activateSystemProcesses = activateSystemProcesses;
  }

  public String[] getDeactivateSystemProcesses() {
    return deactivateSystemProcesses;
  }

  public void setDeactivateSystemProcesses(String[] deactivateSystemProcesses) {
    this.deactivateSystemProcesses = deactivateSystemProcesses;
  }

}
