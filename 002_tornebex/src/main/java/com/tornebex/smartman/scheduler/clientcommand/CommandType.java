/*
 * Defines the scheduler's client command names as string constants, each paired with a shorter
 * code, and a static table that maps each long name to its code. The static block fills the table
 * once, when the class is first initialised. After that, toShortName and isCommandType only read
 * it. Every CMD_ constant declared here has an entry; PREFIX_DELAYED_EXECUTION is the one public
 * constant that does not. Lookups match the exact string value of a constant, case included, so a
 * caller must pass "copyFile" rather than "CopyFile". The section headings only group the
 * declarations and have no effect on lookup.
 */
package com.tornebex.smartman.scheduler.clientcommand;

import java.util.HashMap;
import java.util.Map;

/**
 * All members are static and there is no instance state, so every use goes through the class
 * itself.
 */
public class CommandType {
	
	/**
	 * Keys are the long command strings and values are their short codes. This field must stay
	 * declared above the static block. Static initialisers run in source order, so if it were
	 * moved below, the block would find it null and class initialisation would fail with an error.
	 * The map is written only inside that block, which runs once before the class is usable, and
	 * is only read afterwards, so no locking is used around it.
	 */
	private static final Map<String, String> nameMap = new HashMap<String, String>();

	// ===================== Common Commands =====================
	/* Command: Checks if installation directory of application exists. */
	public final static String CMD_CHECKINSTALLATIONDIRECTORY = "CheckInstallationDirectory";
	/**
	 * Short codes declared private, like this one, can be reached only through toShortName. Adding
	 * a command therefore needs both a constant pair and a matching put in the static block.
	 * Without the put, toShortName returns null for the new name and isCommandType returns false.
	 */
	private final static String CMDSHT_CHECKINSTALLATIONDIRECTORY = "CID";

	/* Command: Copies a file from one location to another. */
	public final static String CMD_COPYFILE = "copyFile";
	private final static String CMDSHT_COPYFILE = "CF";

	/* Command: Creates an installation entry in the install database. */
	public final static String CMD_CREATEINSTALLATIONENTRY = "CreateInstallationEntry";
	private final static String CMDSHT_CREATEINSTALLATIONENTRY = "CIE";

	/* Command: Installs a package silently. */
	public final static String CMD_INSTALLPACKAGE = "installPackage";
	private final static String CMDSHT_INSTALLPACKAGE = "IP";

	/* Command: Removes an installation entry from the install database. */
	public final static String CMD_REMOVEINSTALLATIONENTRY = "RemoveInstallationEntry";
	private final static String CMDSHT_REMOVEINSTALLATIONENTRY = "RIE";

	/* Command: Updates the version info of a package silently. */
	public final static String CMD_SETVERSIONINFO = "setVersionInfo";
	private final static String CMDSHT_SETVERSIONINFO = "SVI";

	/* Command: Removes a package silently. */
	public final static String CMD_REMOVEPACKAGE = "removePackage";
	private final static String CMDSHT_REMOVEPACKAGE = "RP";

	/* Command: Updates a package silently. */
	public final static String CMD_UPDATEPACKAGE = "updatePackage";
	private final static String CMDSHT_UPDATEPACKAGE = "UP";
	
	/* Command: Updates the application files. */
	public final static String CMD_UPDATEAPPLICATIONFILES = "UpdateApplicationFiles";
	private final static String CMDSHT_UPDATEAPPLICATIONFILES = "UAF";

	/* Command: Starts an application. */
	public final static String CMD_ACTIVATEPROCESS = "activateProcess";
	/**
	 * Short codes are not all letters or digits: this one and the deactivate code below are "P+"
	 * and "P-".
	 */
	private final static String CMDSHT_ACTIVATEPROCESS = "P+";

	/* Command: Stops an application. */
	public final static String CMD_DEACTIVATEPROCESS = "deactivateProcess";
	private final static String CMDSHT_DEACTIVATEPROCESS = "P-";

	/* Command: Update files of devices and applications. */
	public final static String CMD_UPDATEDEVICEFILES = "UpdateDeviceFiles";
	private final static String CMDSHT_UPDATEDEVICEFILES = "UDF";

	/* Command: Gets the configuration of the SMARTMAN. */
	public final static String CMD_GETCONFIGURATION = "getConfiguration";
	private final static String CMDSHT_GETCONFIGURATION = "GC";

	/* Command: Triggers a reloading of the dlls in the scheduler. */
	public final static String CMD_RELOADDLLS = "ReloadDlls";
	private final static String CMDSHT_RELOADDLLS = "RD";

	/* Command: Triggers a reload of the configuration of the scheduler. */
	public final static String CMD_NEWCONFIGURATION = "newConfiguration";
	private final static String CMDSHT_NEWCONFIGURATION = "NC";

	/* Command: Sets the configuration of the SMARTMAN. */
	public final static String CMD_SETCONFIGURATION = "setConfiguration";
	private final static String CMDSHT_SETCONFIGURATION = "SC";

	/* Command: Looks for a command file. */
	public final static String CMD_CHECKFORCOMMANDFILE = "CheckForCommandFile";
	private final static String CMDSHT_CHECKFORCOMMANDFILE = "CFCF";

	/* Command: Parses the command file. */
	public final static String CMD_PARSECOMMANDFILE = "ParseCommandFile";
	private final static String CMDSHT_PARSECOMMANDFILE = "PCF";

	/* Command: Synchronization. */
	public final static String CMD_SYNCHRONIZE = "Synchronize";
	/**
	 * At one character, this is the shortest code in the table. Most codes run from two to six
	 * characters, and "SBTIRDAFT" reaches nine.
	 */
	private final static String CMDSHT_SYNCHRONIZE = "S";

	/* Command: Unzips the command file. */
	public final static String CMD_UNZIPCOMMANDFILE = "UnzipCommandFile";
	private final static String CMDSHT_UNZIPCOMMANDFILE = "UCF";

	/* Command: Updates the device data files. */
	public final static String CMD_UPDATEDEVICEDATAFILES = "UpdateDeviceDataFiles";
	private final static String CMDSHT_UPDATEDEVICEDATAFILES = "UDDF";

	/* Command: Update the security status files. */
	public final static String CMD_UPDATESECURITYSTATUSFILES = "UpdateStatusFiles";
	private final static String CMDSHT_UPDATESECURITYSTATUSFILES = "USF";

	/* Command: Locks the device. */
	public final static String CMD_LOCKDEVICE = "LockDevice";
	private final static String CMDSHT_LOCKDEVICE = "LD";

	/* Command: Locates the device. */
	public final static String CMD_LOCATE = "Locate";
	private final static String CMDSHT_LOCATE = "LOC";



	// ===================== WinMo Commands =====================

	/* Command: Sets the device password protection. */
	public final static String CMD_SETDEVICEPWDPROTECTION = "SetDevicePasswordProtection";
	private final static String CMDSHT_SETDEVICEPWDPROTECTION = "SDPP";

	/* Command: Sets the memory card access. */
	public final static String CMD_SETMEMORYCARDACCESS = "SetMemoryCardAccess";
	private final static String CMDSHT_SETMEMORYCARDACCESS = "SMCA";

	/* Command: Changes RAPI access. */
	public final static String CMD_SETRAPIACCESS = "SetRapiAccess";
	private final static String CMDSHT_SETRAPIACCESS = "SRAPI";

	/* Command: Sets the bluetooth and IrDA file transfer. */
	public final static String CMD_SETBTIRDAFILETRANSFER = "SetBtIrdaFileTransfer";
	private final static String CMDSHT_SETBTIRDAFILETRANSFER = "SBTIRDAFT";

	/* Command: Changes the status of Bluetooth. */
	public final static String CMD_SETBTSTATUS = "SetBtStatus";
	private final static String CMDSHT_SETBTSTATUS = "SBTS";

	/* Command: Changes the status of WLan. */
	public final static String CMD_SETWLANSTATUS = "SetWlanStatus";
	private final static String CMDSHT_SETWLANSTATUS = "SWLANS";

	/* Command: Changes the access to control panel items. */
	public final static String CMD_SETCPLITEMACCESS = "SetCplItemAccess";
	private final static String CMDSHT_SETCPLITEMACCESS = "SCPLIA";
	
	/* Command: Adds an item to autostart list. */
	public final static String CMD_AUTOSTARTADD = "AutostartAdd";
	private final static String CMDSHT_AUTOSTARTADD = "ASA";
	
	/* Command: Removes an item from autostart list. */
	public final static String CMD_AUTOSTARTREMOVE = "AutostartRemove";
	private final static String CMDSHT_AUTOSTARTREMOVE = "ASR";
	
	/* Command: Lists the autostart items. */
	public final static String CMD_AUTOSTARTLIST = "AutostartList";
	private final static String CMDSHT_AUTOSTARTLIST = "ASL";
	
	/* Command: Shows a message box on the device */
	public final static String CMD_SHOWMSGBOX = "ShowMsgBox";
	private final static String CMDSHT_SHOWMSGBOX = "SMB";
	
	/* Command: Configure backup. */
	public final static String CMD_CONFIGBACKUP = "ConfigureBackup";
	private final static String CMDSHT_CONFIGBACKUP = "CB";
	
	/* Command: Restore backup. */
	public final static String CMD_RESTOREBACKUP = "RestoreBackup";
	private final static String CMDSHT_RESTOREBACKUP = "RB";
	
	/**
	 * From here on most short codes are public, unlike the private ones above, so other classes
	 * can use them directly as well as through toShortName. CMDSHT_OPENURL is an exception and
	 * stays private.
	 */
	public final static String CMD_BACKUP = "Backup";
	public final static String CMDSHT_BACKUP = "BKP";

	public final static String CMD_HARDRESET = "HardReset";
	public final static String CMDSHT_HARDRESET = "HR";

	public final static String CMD_OPENURL = "OpenUrl";
	private final static String CMDSHT_OPENURL = "OURL";
	


	// ===================== Android Commands =====================
	public final static String CMD_ANDROID_DEVICE_ADMIN_ACTIVATE = "androidDeviceAdminActivate";
	public final static String CMDSHT_ANDROID_DEVICE_ADMIN_ACTIVATE = "ADAA";
	
	public final static String CMD_ANDROID_DEVICE_ADMIN_DEACTIVATE = "androidDeviceAdminDeactivate";
	public final static String CMDSHT_ANDROID_DEVICE_ADMIN_DEACTIVATE = "ADAD";
	
	public final static String CMD_ANDROID_SET_PASSWORD = "androidSetPassword";
	public final static String CMDSHT_ANDROID_SET_PASSWORD = "ASP";
	
	public final static String CMD_ANDROID_GCM_UNREGISTER = "gcmUnregister";
	public final static String CMDSHT_ANDROID_GCM_UNREGISTER = "GUR";
	
	/**
	 * Sits under the Android heading but is registered like every other command; where a constant
	 * is declared changes nothing about how it is looked up.
	 */
	public final static String CMD_DECOMMISSION = "Decommission";
	public final static String CMDSHT_DECOMMISSION = "CDE";

	public final static String CMD_ANDROID_APPLYCONFIGPROFILE = "applyConfigProfile";
	public final static String CMDSHT_ANDROID_APPLYCONFIGPROFILE = "ACP";
	
	public final static String CMD_ANDROID_REMOVECONFIGPROFILE = "removeConfigProfile";
	public final static String CMDSHT_ANDROID_REMOVECONFIGPROFILE = "RCP";
	
	/**
	 * Resets the app protection password.
	 */
	public final static String CMD_ANDROID_RESET_APP_PROTECTION_PASSWORD = "resetAppProtectionPassword";
	public final static String CMDSHT_ANDROID_RESET_APP_PROTECTION_PASSWORD = "RAPP";
	
	public final static String CMD_TRIGGER_SMSEC_SCAN = "triggerSmSecScan";
	public final static String CMDSHT_TRIGGER_SMSEC_SCAN = "TSSS";


	// ===================== Symbian Commands =====================
	public final static String CMD_SYMBIAN_CREATE_OMADM_PROFILE = "CreateDmProfile";
	public final static String CMDSHT_SYMBIAN_CREATE_OMADM_PROFILE = "CDMP";
	
	public final static String CMD_SYMBIAN_START_OMADM_JOB = "StartDmJob";
	public final static String CMDSHT_SYMBIAN_START_OMADM_JOB = "SDMJ";

	public final static String CMD_SYMBIAN_REMOVE_OMADM_PROFILE = "RemoveDmProfile";
	public final static String CMDSHT_SYMBIAN_REMOVE_OMADM_PROFILE = "RDMP";

	public final static String CMD_SYMBIAN_LIST_ACCESS_POINTS = "ListAccessPoints";
	public final static String CMDSHT_SYMBIAN_LIST_ACCESS_POINTS = "LAP";
	
	public final static String CMD_SYMBIAN_REMOVE_ACCESS_POINT = "RemoveAccessPoint";
	public final static String CMDSHT_SYMBIAN_REMOVE_ACCESS_POINT = "RAP";

	public final static String CMD_SYMBIAN_CREATE_ACCESS_POINT = "CreateAccessPoint";
	public final static String CMDSHT_SYMBIAN_CREATE_ACCESS_POINT = "CAP";
	
	public final static String CMD_SYMBIAN_SET_CONN_PERMISSIONS = "setConnPermissions";
	public final static String CMDSHT_SYMBIAN_SET_CONN_PERMISSIONS = "SCP";
	
	/**
	 * Not entered in nameMap. A name carrying this prefix, such as "Delayed_installPackage", makes
	 * isCommandType return false and toShortName return null unless the caller removes the prefix
	 * first. With the prefix removed, "installPackage" gives "IP".
	 */
	public final static String PREFIX_DELAYED_EXECUTION = "Delayed_";
	
	static {
		// Registration order here does not follow the declaration order, and it does not matter,
		// because a HashMap keeps no order. No two puts share a key, so none overwrites an earlier
		// entry, and no value is null.
		nameMap.put(CMD_CHECKINSTALLATIONDIRECTORY, CMDSHT_CHECKINSTALLATIONDIRECTORY);
		nameMap.put(CMD_COPYFILE, CMDSHT_COPYFILE);
		nameMap.put(CMD_CREATEINSTALLATIONENTRY, CMDSHT_CREATEINSTALLATIONENTRY);
		nameMap.put(CMD_INSTALLPACKAGE,	CMDSHT_INSTALLPACKAGE);
		nameMap.put(CMD_REMOVEINSTALLATIONENTRY, CMDSHT_REMOVEINSTALLATIONENTRY);
		nameMap.put(CMD_SETVERSIONINFO, CMDSHT_SETVERSIONINFO);
		nameMap.put(CMD_REMOVEPACKAGE, CMDSHT_REMOVEPACKAGE);
		nameMap.put(CMD_UPDATEPACKAGE, CMDSHT_UPDATEPACKAGE);
		nameMap.put(CMD_UPDATEAPPLICATIONFILES, CMDSHT_UPDATEAPPLICATIONFILES);
		nameMap.put(CMD_ACTIVATEPROCESS, CMDSHT_ACTIVATEPROCESS);
		nameMap.put(CMD_DEACTIVATEPROCESS, CMDSHT_DEACTIVATEPROCESS);
		nameMap.put(CMD_UPDATEDEVICEFILES, CMDSHT_UPDATEDEVICEFILES);
		nameMap.put(CMD_GETCONFIGURATION, CMDSHT_GETCONFIGURATION);
		nameMap.put(CMD_RELOADDLLS, CMDSHT_RELOADDLLS);
		nameMap.put(CMD_NEWCONFIGURATION, CMDSHT_NEWCONFIGURATION);
		nameMap.put(CMD_SETCONFIGURATION, CMDSHT_SETCONFIGURATION);
		nameMap.put(CMD_CHECKFORCOMMANDFILE, CMDSHT_CHECKFORCOMMANDFILE);
		nameMap.put(CMD_PARSECOMMANDFILE, CMDSHT_PARSECOMMANDFILE);
		nameMap.put(CMD_SYNCHRONIZE, CMDSHT_SYNCHRONIZE);
		nameMap.put(CMD_UNZIPCOMMANDFILE, CMDSHT_UNZIPCOMMANDFILE);
		nameMap.put(CMD_UPDATEDEVICEDATAFILES, CMDSHT_UPDATEDEVICEDATAFILES);
		nameMap.put(CMD_SETDEVICEPWDPROTECTION, CMDSHT_SETDEVICEPWDPROTECTION);
		nameMap.put(CMD_SETMEMORYCARDACCESS, CMDSHT_SETMEMORYCARDACCESS);
		nameMap.put(CMD_SETRAPIACCESS, CMDSHT_SETRAPIACCESS);
		nameMap.put(CMD_SETBTIRDAFILETRANSFER, CMDSHT_SETBTIRDAFILETRANSFER);
		nameMap.put(CMD_SETBTSTATUS, CMDSHT_SETBTSTATUS);
		nameMap.put(CMD_SETWLANSTATUS, CMDSHT_SETWLANSTATUS);
		nameMap.put(CMD_SETCPLITEMACCESS, CMDSHT_SETCPLITEMACCESS);
		nameMap.put(CMD_UPDATESECURITYSTATUSFILES, CMDSHT_UPDATESECURITYSTATUSFILES);
		nameMap.put(CMD_AUTOSTARTADD, CMDSHT_AUTOSTARTADD);
		nameMap.put(CMD_AUTOSTARTREMOVE, CMDSHT_AUTOSTARTREMOVE);
		nameMap.put(CMD_AUTOSTARTLIST, CMDSHT_AUTOSTARTLIST);
		nameMap.put(CMD_SHOWMSGBOX, CMDSHT_SHOWMSGBOX);
		nameMap.put(CMD_CONFIGBACKUP, CMDSHT_CONFIGBACKUP);
		nameMap.put(CMD_RESTOREBACKUP, CMDSHT_RESTOREBACKUP);
		nameMap.put(CMD_BACKUP, CMDSHT_BACKUP);
		nameMap.put(CMD_LOCKDEVICE, CMDSHT_LOCKDEVICE);
		nameMap.put(CMD_HARDRESET, CMDSHT_HARDRESET);
		nameMap.put(CMD_LOCATE, CMDSHT_LOCATE);
		nameMap.put(CMD_OPENURL, CMDSHT_OPENURL);
		// The Android and Symbian entries below use the public short codes. Their long names mix
		// casing styles, for example "gcmUnregister" beside "Decommission", so each must be
		// matched exactly as written.
		nameMap.put(CMD_ANDROID_DEVICE_ADMIN_ACTIVATE, CMDSHT_ANDROID_DEVICE_ADMIN_ACTIVATE);
		nameMap.put(CMD_ANDROID_DEVICE_ADMIN_DEACTIVATE, CMDSHT_ANDROID_DEVICE_ADMIN_DEACTIVATE);
		nameMap.put(CMD_ANDROID_SET_PASSWORD, CMDSHT_ANDROID_SET_PASSWORD);
		nameMap.put(CMD_DECOMMISSION, CMDSHT_DECOMMISSION);
		nameMap.put(CMD_ANDROID_GCM_UNREGISTER, CMDSHT_ANDROID_GCM_UNREGISTER);
		nameMap.put(CMD_TRIGGER_SMSEC_SCAN, CMDSHT_TRIGGER_SMSEC_SCAN);
		nameMap.put(CMD_ANDROID_RESET_APP_PROTECTION_PASSWORD, CMDSHT_ANDROID_RESET_APP_PROTECTION_PASSWORD);
		nameMap.put(CMD_ANDROID_APPLYCONFIGPROFILE, CMDSHT_ANDROID_APPLYCONFIGPROFILE);
		nameMap.put(CMD_ANDROID_REMOVECONFIGPROFILE, CMDSHT_ANDROID_REMOVECONFIGPROFILE);
		nameMap.put(CMD_SYMBIAN_CREATE_OMADM_PROFILE, CMDSHT_SYMBIAN_CREATE_OMADM_PROFILE);
		nameMap.put(CMD_SYMBIAN_START_OMADM_JOB, CMDSHT_SYMBIAN_START_OMADM_JOB);
		nameMap.put(CMD_SYMBIAN_REMOVE_OMADM_PROFILE, CMDSHT_SYMBIAN_REMOVE_OMADM_PROFILE);
		nameMap.put(CMD_SYMBIAN_LIST_ACCESS_POINTS, CMDSHT_SYMBIAN_LIST_ACCESS_POINTS);
		nameMap.put(CMD_SYMBIAN_REMOVE_ACCESS_POINT, CMDSHT_SYMBIAN_REMOVE_ACCESS_POINT);
		nameMap.put(CMD_SYMBIAN_CREATE_ACCESS_POINT, CMDSHT_SYMBIAN_CREATE_ACCESS_POINT);
		nameMap.put(CMD_SYMBIAN_SET_CONN_PERMISSIONS, CMDSHT_SYMBIAN_SET_CONN_PERMISSIONS);
	}
	
	/**
	 * Returns the code for an exact, case-sensitive long name: "installPackage" gives "IP".
	 * "InstallPackage", any unregistered string, or null gives null, since no null key is ever
	 * stored. Callers must be ready for that null.
	 */
	public static String toShortName(String commandType) {
		return nameMap.get(commandType);
	}
	
	public static boolean isCommandType(String commandType) {
		// Since no stored value is null, a null result from get means only that the name is
		// absent. So this returns true exactly when toShortName would return a code: "Locate"
		// gives true and "Delayed_Locate" gives false.
		if (nameMap.get(commandType) != null) { 
			return true;
		}
		return false;
	}
}
