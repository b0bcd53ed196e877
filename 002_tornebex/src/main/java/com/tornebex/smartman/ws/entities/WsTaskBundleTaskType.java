/*
 * Task kinds whose constant names must match the stored wizard type strings exactly, since
 * conversion uses valueOf and toString.
 */
package com.tornebex.smartman.ws.entities;

public enum WsTaskBundleTaskType {
	MDMAgentInstall,
	SoftwareInstall,
	CommandBundleTransfer,
	WinMobileProfileTransfer,
	TextSms,
	Wipe,
	ResolveActiveSyncId,
	TriggerSmsecScan,
	AndroidProfileTransfer,
	IOSMDMBootstrap,
	IOSMDMProfileTransfer,
	IOSMDMProfileRemoval,
	IOSMDMProvisioningProfileTransfer,
	IOSMDMProvisioningProfileRemoval
}
