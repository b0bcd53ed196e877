/*
 * Command names of Apple MDM command requests, compared with a command DTO's name in
 * IOSMDMAbstractCommandResultHandler.getResultHandler to pick a result handler. Each constant here
 * has its own handler there. Matching uses case-sensitive equals, so a value changed in spelling
 * or case makes that lookup throw ResultHandlerNotFoundException. Nine of them also have handlers
 * reachable by fixed command UUID: DeviceInformation, InstalledApplicationList, SecurityInfo,
 * Restrictions, ProfileList, ProvisioningProfileList, CertificateList, ManagedApplicationList and
 * ManagedApplicationConfiguration.
 */
package com.tornebex.smartman.iosmdm.protocol;

/**
 * IOSMDMCommandTypes.<br />
 * Command types for apple mdm command requests.
 */
public class IOSMDMCommandTypes {

    /* < Profile Commands > */
    public final static String COMMAND_PROFILELIST = "ProfileList";
    public final static String COMMAND_INSTALLPROFILE = "InstallProfile";
    public final static String COMMAND_REMOVEPROFILE = "RemoveProfile";
    /* < /Profile Commands > */

    public final static String COMMAND_PROVISIONINGPROFILELIST =
            "ProvisioningProfileList";
    public final static String COMMAND_INSTALLPROVISIONINGPROFILE =
            "InstallProvisioningProfile";
    public final static String COMMAND_REMOVEPROVISIONINGPROFILE =
            "RemoveProvisioningProfile";

    public final static String COMMAND_CERTIFICATELIST = "CertificateList";

    /* < Infos > */
    public final static String COMMAND_INSTALLEDAPPLICATIONLIST =
            "InstalledApplicationList";
    public final static String COMMAND_DEVICEINFORMATION = "DeviceInformation";
    public final static String COMMAND_SECURITYINFO = "SecurityInfo";
    /* < /Infos > */

    /* < Command support for security info > */
    public final static String COMMAND_DEVICELOCK = "DeviceLock";
    public final static String COMMAND_CLEARPASSCODE = "ClearPasscode";
    public final static String COMMAND_ERASEDEVICE = "EraseDevice";
    /* < /Command support for security info > */

    public final static String COMMAND_RESTRICTIONS = "Restrictions";
    public final static String COMMAND_MANAGEDAPPLICATIONLIST =
            "ManagedApplicationList";

    /* < Application Commands > */
    public final static String COMMAND_INSTALLAPPLICATION =
            "InstallApplication";
    public final static String COMMAND_REMOVEAPPLICATION = "RemoveApplication";
    /* < /Application Commands > */

    public final static String COMMAND_APPLYREDEMPTIONCODE =
            "ApplyRedemptionCode";
    public final static String COMMAND_RESOLVEACTIVESYNCID =
            "ResolveActiveSyncId";
    public final static String COMMAND_MANAGEDAPPLICATIONCONFIGURATION =
            "ManagedApplicationConfiguration";
    public final static String COMMAND_SETTINGS = "Settings";
    public final static String COMMAND_REQUESTMIRRORING = "RequestMirroring";
}
