/*
 * The serializable base for all transition creation messages. It holds the fields that every kind
 * shares: customer id, package name, target devices and groups, schedule, enforce flag and
 * creator. A fixed int type code tells the kinds apart, and each subclass in this package passes
 * one code to the package-private constructor. getRcsMo returns null here, and the subclasses that
 * carry an RcsMo override it, so callers can read the RcsMo through the base type without checking
 * the type first.
 */
package com.tornebex.smartman.data.bo.ejb.helper;

import com.tornebex.smartman.data.bo.Device;
import com.tornebex.smartman.data.bo.DeviceGroup;
import com.tornebex.smartman.data.bo.RcsMo;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

public class TransitionCreationMessage implements Serializable  {

  private static final long serialVersionUID = -3140356034887961962L;

  /**
   * Codes 1 to 20 each match exactly one subclass constructor in this package; no shown class
   * passes TYPE_UNKNOWN.
   */
  public static final transient int TYPE_UNKNOWN = 0;
  public static final transient int TYPE_INSTALLATION = 1;
  public static final transient int TYPE_DEINSTALLATION = 2;
  public static final transient int TYPE_UPDATEDEVICEDATA = 3;
  public static final transient int TYPE_PROCESS = 4;
  public static final transient int TYPE_TEXTSMS = 5;
  public static final transient int TYPE_WM_SECURITY = 6;
  public static final transient int TYPE_COMMANDBUNDLE_TRANSFER = 7;
  public static final transient int TYPE_OMADMPROFILE_TRANSFER = 8;
  public static final transient int TYPE_OMADMBOOTSTRAP = 9;
  public static final transient int TYPE_OMADMCOMMANDS = 10;
  public static final transient int TYPE_IPHONEPROFILE_TRANSFER = 11;
  public static final transient int TYPE_WINMOBILEPROFILE_TRANSFER = 12;
  public static final transient int TYPE_SMARTCONTROL = 13;
  public static final transient int TYPE_BACKUPCONFIG_TRANSFER = 14;
  public static final transient int TYPE_BACKUP_RESTORATION = 15;
  public static final transient int TYPE_IOSMDMCOMMAND_TRANSFER = 16;
  public static final transient int TYPE_IOSMDMBOOTSTRAP = 17;
  public static final transient int TYPE_TASKBUNDLE_TRANSFER = 18;
  public static final transient int TYPE_ANDROIDPROFILE_TRANSFER = 19;
  public static final transient int TYPE_WINPHONE_ENROLLMENT = 20;
  
  /**
   * Set only by the constructor and has no setter, so a message cannot change its kind after it is
   * created.
   */
  private int type;
  private Integer customerId;
  private String packageName;
  /**
   * Maps each target Device to a DeviceGroup. It is kept separately from the deviceGroups array,
   * and both are stored by reference as given.
   */
  private Map<Device, DeviceGroup> deviceMap;
  private DeviceGroup[] deviceGroups;
  private Date scheduledDate;
  private boolean enforce;
  private String createdBy;
  
  /**
   * Package-private, so only classes in this package can create messages; a subclass in another
   * package could not call it.
   */
  TransitionCreationMessage(int type) {
      this.type = type;
  }

  public int getType() {
      return type;
  }
  
  public Integer getCustomerId() {
		return customerId;
	}
  
  public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}
  
  public DeviceGroup[] getDeviceGroups() {
		return deviceGroups;
	}
  
  public void setDeviceGroups(DeviceGroup[] deviceGroups) {
		this.deviceGroups = deviceGroups;
	}
  
  public Map<Device, DeviceGroup> getDeviceMap() {
		return deviceMap;
	}
  
  public void setDeviceMap(Map<Device, DeviceGroup> deviceMap) {
	this.deviceMap = deviceMap;
	}
  
  public boolean isEnforce() {
	return enforce;
	}
  
  public void setEnforce(boolean enforce) {
	this.enforce = enforce;
	}
  
  public String getPackageName() {
	return packageName;
	}
  
  public void setPackageName(String packageName) {
	this.packageName = packageName;
	}
  
  public String getCreatedBy() {
	return createdBy;
	}
  
  public void setCreatedBy(String createdBy) {
	this.createdBy = createdBy;
	}
  
  public Date getScheduledDate() {
		return this.scheduledDate;
	}
  
  public void setScheduledDate(Date scheduledDate) {
	this.scheduledDate = scheduledDate;
	} 

  /**
   * The default for kinds with no RcsMo, which is every subclass here that does not override this
   * method.
   */
  public RcsMo getRcsMo() {
		return null;
	}
  
  @Override
  public String toString() {
		// Prints only the type code; for example, an InstallationCreationMessage gives "Type: 1".
		StringBuffer buff = new StringBuffer();
		buff.append("Type: ");
		buff.append(this.getType());
		return buff.toString();
	}
}
