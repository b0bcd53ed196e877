/*
 * A transition creation message of type TYPE_UPDATEDEVICEDATA that holds four flags. Each flag
 * selects one file to refresh: installed, process, device data and security status. All four start
 * as true, so a new message asks for every file, and a sender turns off the ones it does not want.
 */
package com.tornebex.smartman.data.bo.ejb.helper;

public class UpdateDeviceCreationMessage extends TransitionCreationMessage {

  private static final long serialVersionUID = 3187621486525658581L;

  /**
   * A default of true means an unset flag requests the update; a sender must call the setter with
   * false to skip that file.
   */
  private boolean updateInstalledFile = true;
  private boolean updateProcessFile = true;
  private boolean updateDeviceDataFile = true;
  private boolean updateSecurityStatusFile = true;

  public UpdateDeviceCreationMessage() {
    super(TYPE_UPDATEDEVICEDATA);
  }

  public boolean isUpdateInstalledFile() {
    return updateInstalledFile;
  }

  /**
   * The parameter is named updateFiles, but it sets only the installed-file flag and leaves the
   * other three unchanged.
   */
  public void setUpdateInstalledFile(boolean updateFiles) {
    this.updateInstalledFile = updateFiles;
  }

  public boolean isUpdateProcessFile() {
    return updateProcessFile;
  }

  public void setUpdateProcessFile(boolean updateProcessFile) {
    this.updateProcessFile = updateProcessFile;
  }

  public boolean isUpdateDeviceDataFile() {
    return updateDeviceDataFile;
  }

  public void setUpdateDeviceDataFile(boolean updateDeviceDataFile) {
    this.updateDeviceDataFile = updateDeviceDataFile;
  }

  public boolean isUpdateSecurityStatusFile() {
    return updateSecurityStatusFile;
  }

  public void setUpdateSecurityStatusFile(boolean updateSecurityStatusFile) {
    this.updateSecurityStatusFile = updateSecurityStatusFile;
  }

}
