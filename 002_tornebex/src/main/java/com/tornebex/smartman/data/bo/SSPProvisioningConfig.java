/*
 * Holds provisioning settings for a named group: a display name, a priority, and for each of four
 * mobile platforms an enabled flag and a device group id. Three platforms also carry a task bundle
 * id, and Windows Phone carries a profile id instead. It is a plain mutable bean whose setters
 * perform no checks. Instances sort by priority through compareTo.
 */
package com.tornebex.smartman.data.bo;

public class SSPProvisioningConfig implements Comparable<SSPProvisioningConfig> {

	// those fields are used to store config information
	private String groupName;
	private String displayName;
	/**
	 * This is the only key compareTo uses. It must be non-null on both objects, otherwise the
	 * comparison throws NullPointerException.
	 */
	private Integer priority;
	private Integer androidDeviceGroupId;
	private Integer androidTaskBundleId;
	/**
	 * The enabled flags are primitives that start as false, while the Integer ids start as null
	 * until set.
	 */
	private boolean androidEnabled;
	private Integer iosDeviceGroupId;
	private Integer iosTaskBundleId;
	private boolean iosEnabled;
	private Integer winMobileDeviceGroupId;
	private Integer winMobileTaskBundleId;
	private boolean winMobileEnabled;
	private Integer winPhoneDeviceGroupId;
	/**
	 * Windows Phone stores a profile id where the other three platforms store a task bundle id.
	 */
	private Integer winPhoneProfileId;
	private boolean winPhoneEnabled;


	public String getGroupName() {
		return groupName;
	}
	
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public Integer getAndroidDeviceGroupId() {
		return androidDeviceGroupId;
	}


	public void setAndroidDeviceGroupId(Integer androidDeviceGroupId) {
		this.androidDeviceGroupId = androidDeviceGroupId;
	}


	public boolean isAndroidEnabled() {
		return androidEnabled;
	}


	public void setAndroidEnabled(boolean androidEnabled) {
		this.androidEnabled = androidEnabled;
	}


	public Integer getIosDeviceGroupId() {
		return iosDeviceGroupId;
	}


	public void setIosDeviceGroupId(Integer iosDeviceGroupId) {
		this.iosDeviceGroupId = iosDeviceGroupId;
	}


	public boolean isIosEnabled() {
		return iosEnabled;
	}


	public void setIosEnabled(boolean iosEnabled) {
		this.iosEnabled = iosEnabled;
	}


	public Integer getWinMobileDeviceGroupId() {
		return winMobileDeviceGroupId;
	}


	public void setWinMobileDeviceGroupId(Integer winMobileDeviceGroupId) {
		this.winMobileDeviceGroupId = winMobileDeviceGroupId;
	}


	public boolean isWinMobileEnabled() {
		return winMobileEnabled;
	}


	public void setWinMobileEnabled(boolean winMobileEnabled) {
		this.winMobileEnabled = winMobileEnabled;
	}

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public Integer getAndroidTaskBundleId() {
		return androidTaskBundleId;
	}

	public void setAndroidTaskBundleId(Integer androidTaskBundleId) {
		this.androidTaskBundleId = androidTaskBundleId;
	}

	public Integer getIosTaskBundleId() {
		return iosTaskBundleId;
	}

	public void setIosTaskBundleId(Integer iosTaskBundleId) {
		this.iosTaskBundleId = iosTaskBundleId;
	}

	public Integer getWinMobileTaskBundleId() {
		return winMobileTaskBundleId;
	}

	public void setWinMobileTaskBundleId(Integer winMobileTaskBundleId) {
		this.winMobileTaskBundleId = winMobileTaskBundleId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public Integer getWinPhoneDeviceGroupId() {
		return winPhoneDeviceGroupId;
	}

	public void setWinPhoneDeviceGroupId(Integer winPhoneDeviceGroupId) {
		this.winPhoneDeviceGroupId = winPhoneDeviceGroupId;
	}

	public boolean isWinPhoneEnabled() {
		return winPhoneEnabled;
	}

	public void setWinPhoneEnabled(boolean winwinPhoneEnabled) {
		this.winPhoneEnabled = winwinPhoneEnabled;
	}

	public Integer getWinPhoneProfileId() {
		return winPhoneProfileId;
	}

	public void setWinPhoneProfileId(Integer winPhoneProfileId) {
		this.winPhoneProfileId = winPhoneProfileId;
	}

	/**
	 * Lists every field in declaration order; ids that were never set print as null and flags
	 * print as false. The Windows Phone flag follows the label winwinPhoneEnabled with no equals
	 * sign, e.g. "winPhoneProfileId=null, winwinPhoneEnabledfalse]".
	 */
	@Override
	public String toString() {
		return 
						new StringBuilder("SSPProvisioningConfig [groupName=").append(groupName)
						.append(", displayName=").append(displayName)
						.append(", priority=").append(priority)
						.append(", androidDeviceGroupId=").append(androidDeviceGroupId)
						.append(", androidTaskBundleId=").append(androidTaskBundleId)
						.append(", androidEnabled=").append(androidEnabled)
						.append(", iosDeviceGroupId=").append(iosDeviceGroupId)
						.append(", iosTaskBundleId=").append(iosTaskBundleId)
						.append(", iosEnabled=").append(iosEnabled)
						.append(", winMobileDeviceGroupId=").append(winMobileDeviceGroupId)
						.append(", winMobileTaskBundleId=").append(winMobileTaskBundleId)
				 		.append(", winMobileEnabled=").append(winMobileEnabled)
						.append(", winPhoneDeviceGroupId=").append(winPhoneDeviceGroupId)
						.append(", winPhoneProfileId=").append(winPhoneProfileId)
						.append(", winwinPhoneEnabled").append(winPhoneEnabled)
						.append("]").toString();
	}


	/**
	 * Orders by ascending priority, so priority 1 sorts before 5. Equal priorities return 0, and a
	 * stable sort such as Collections.sort then keeps those configs in their original order.
	 */
	@Override
	public int compareTo(SSPProvisioningConfig o) {
		return getPriority().compareTo(o.getPriority());
	}


	
}
