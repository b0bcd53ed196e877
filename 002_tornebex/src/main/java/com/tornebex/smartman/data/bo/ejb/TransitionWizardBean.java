/*
 * Turns each request into a batch of transitions by building a fresh wizard object for the kind of
 * job asked for, copying the caller's arguments onto it, and returning whatever its
 * createTransitions call yields. Every create method follows the same steps: it makes a local
 * wizard, sets the customer, a package name prefixed with a fixed label, the device map, device
 * groups, schedule date and creator, then sets the job-specific inputs, and calls
 * createTransitions last. The bean holds no fields besides its serial ID, and its lifecycle
 * callbacks are empty, so calls share no state.
 */
package com.tornebex.smartman.data.bo.ejb;

import com.tornebex.smartman.data.bo.AndroidProfileTransferWizard;
import com.tornebex.smartman.data.bo.BackupConfigTransferWizard;
import com.tornebex.smartman.data.bo.BackupRestorationWizard;
import com.tornebex.smartman.data.bo.CommandBundleTransferWizard;
import com.tornebex.smartman.data.bo.DeinstallationProperty;
import com.tornebex.smartman.data.bo.DeinstallationWizard;
import com.tornebex.smartman.data.bo.Device;
import com.tornebex.smartman.data.bo.DeviceDataUpdateWizard;
import com.tornebex.smartman.data.bo.DeviceGroup;
import com.tornebex.smartman.data.bo.IOSMDMBootstrapWizard;
import com.tornebex.smartman.data.bo.IOSMDMCommandTransferWizard;
import com.tornebex.smartman.data.bo.InstallationWizard;
import com.tornebex.smartman.data.bo.IphoneProfileTransferWizard;
import com.tornebex.smartman.data.bo.OmaDmBootstrapWizard;
import com.tornebex.smartman.data.bo.OmaDmCommandWizard;
import com.tornebex.smartman.data.bo.OmaDmProfileTransferWizard;
import com.tornebex.smartman.data.bo.ProcessItem;
import com.tornebex.smartman.data.bo.ProcessWizard;
import com.tornebex.smartman.data.bo.RcsMo;
import com.tornebex.smartman.data.bo.SmartControlWizard;
import com.tornebex.smartman.data.bo.TaskBundleTransferWizard;
import com.tornebex.smartman.data.bo.TextSmsWizard;
import com.tornebex.smartman.data.bo.WinMobileProfileTransferWizard;
import com.tornebex.smartman.data.bo.WinMobileSecurityChangeProperty;
import com.tornebex.smartman.data.bo.WinMobileSecurityWizard;
import com.tornebex.smartman.data.bo.WinPhoneEnrollmentWizard;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Session bean whose only field is the serial ID, so no instance carries anything from one call to
 * the next.
 */
public class TransitionWizardBean implements SessionBean
{

	/**
	 * Fixed serialization ID; changing it makes instances serialized under the old ID unreadable.
	 */
	private static final long serialVersionUID = -3470236591198574156L;

	/**
	 * The context passed by the container is discarded, so no method here can look up the caller
	 * or the transaction through it.
	 */
	public void setSessionContext(final SessionContext ctx) throws EJBException, RemoteException{
	}

	public void ejbRemove() throws EJBException, RemoteException{
	}

	/**
	 * Activation and passivation have nothing to restore or save, because the bean keeps no state.
	 */
	public void ejbActivate() throws EJBException, RemoteException{
	}

	public void ejbPassivate() throws EJBException, RemoteException{
	}

	/**
	 * No setup happens at creation; each create method builds its own wizard when it is called.
	 */
	public void ejbCreate() throws CreateException{
	}

	/*****************************
	 * 
	 *  Installation Transitions
	 * 
	 *****************************/

	public Integer[] createInstallTransition(final Integer customerId, final String packageName, final Map<Device, DeviceGroup> deviceMap, final DeviceGroup[] groups, final Date scheduledDate, final boolean enforce
	, final boolean activateProcesses, final boolean silent, final RcsMo mo, final String createdBy, final boolean configureOnly)
	throws PersistenceException, UnknownException{
		// The wizard is local to this call, so concurrent calls never share one, and all of its
		// configuration is applied before createTransitions is invoked.
		final InstallationWizard wizard = new InstallationWizard();
		wizard.setCustomerId(customerId);
		// The label marks the job kind, for example packageName "Mail" becomes "install: Mail"; a
		// null name becomes "install: null" through string concatenation rather than failing.
		wizard.setPackageName("install: " + packageName);
		wizard.setDeviceMap(deviceMap);
		wizard.setDeviceGroups(groups);
		wizard.setScheduledDate(scheduledDate);
		// The enforce, activateProcesses, silent and configureOnly flags are forwarded unchanged;
		// this method does not check how they combine.
		wizard.setEnforce(enforce);
		wizard.setActivateProcesses(activateProcesses);
		wizard.setSilent(silent);
		// The RcsMo is forwarded as given; a null value is not checked here.
		wizard.setRcsMo(mo);
		wizard.setCreatedBy(createdBy);
		wizard.setConfigureOnly(configureOnly);
		// The wizard's array is returned directly, and PersistenceException or UnknownException
		// from it reaches the caller without wrapping.
		return wizard.createTransitions();
	}

	/**
	 * Same steps as the install method, with the "deinstall: " label and an array of
	 * deinstallation properties in place of the RcsMo and process flags.
	 */
	public Integer[] createUninstallTransition(final Integer customerId, final String packageName, final Map<Device, DeviceGroup> deviceMap, final DeviceGroup[] groups, final Date scheduledDate, final boolean enforce
	, final DeinstallationProperty[] props, final String createdBy)
	throws PersistenceException, UnknownException{
		final DeinstallationWizard wizard = new DeinstallationWizard();
		wizard.setCustomerId(customerId);
		wizard.setPackageName("deinstall: " + packageName);
		wizard.setDeviceMap(deviceMap);
		wizard.setDeviceGroups(groups);
		wizard.setScheduledDate(scheduledDate);
		wizard.setEnforce(enforce);
		// The properties array is forwarded unchanged; an empty or null array is not rejected
		// here.
		wizard.setProperties(props);				
		wizard.setCreatedBy(createdBy);
		return wizard.createTransitions();
	}	

	/**
	 * The four process lists, activate and deactivate for items and for system process names, are
	 * forwarded independently; nothing here stops one name from appearing in both an activate and
	 * a deactivate list.
	 */
	public Integer[] createProcessTransition(final Integer customerId, final String packageName, final Map<Device, DeviceGroup> deviceMap, final DeviceGroup[] groups, final Date scheduledDate, final boolean enforce
	, final ProcessItem[] activateItems, final ProcessItem[] deactivateItems, final String[] activateSystemProcesses, final String[] deactivateSystemProcesses, final String createdBy)
	throws PersistenceException, UnknownException{
		final ProcessWizard wizard = new ProcessWizard();
		wizard.setCustomerId(customerId);
		// Label example: packageName "Q3" becomes "processcontrol: Q3".
		wizard.setPackageName("processcontrol: " + packageName);
		wizard.setDeviceMap(deviceMap);
		wizard.setDeviceGroups(groups);
		wizard.setScheduledDate(scheduledDate);
		wizard.setEnforce(enforce);
		wizard.setActivateProcessItems(activateItems);
		wizard.setDeactivateProcessItems(deactivateItems);
		wizard.setActivateSystemProcesses(activateSystemProcesses);
		wizard.setDeactivateSystemProcesses(deactivateSystemProcesses);		
		wizard.setCreatedBy(createdBy);
		return wizard.createTransitions();
	}

	/**
	 * The four flags choose which device data files the refresh covers; even with all four false
	 * the wizard is still built and createTransitions still called.
	 */
	public Integer[] createUpdateTransition(final Integer customerId, final String packageName, final Map<Device, DeviceGroup> deviceMap, final DeviceGroup[] groups, final Date scheduledDate, final boolean enforce
	, final boolean updateInstalledFile, final boolean updateProcessFile, final boolean updateDeviceDataFile, final boolean updateSecurityStatusFile, final String createdBy)
	throws PersistenceException, UnknownException{
		final DeviceDataUpdateWizard wizard = new DeviceDataUpdateWizard();
		wizard.setCustomerId(customerId);
		// Refresh jobs use the "refresh: " label, so "Weekly" becomes "refresh: Weekly".
		wizard.setPackageName("refresh: " + packageName);
		wizard.setDeviceMap(deviceMap);
		wizard.setDeviceGroups(groups);
		wizard.setScheduledDate(scheduledDate);		
		wizard.setEnforce(enforce);
		wizard.setUpdateInstalledFile(updateInstalledFile);
		wizard.setUpdateProcessFile(updateProcessFile);
		wizard.setUpdateDeviceDataFile(updateDeviceDataFile);
		wizard.setUpdateSecurityStatusFile(updateSecurityStatusFile);
		wizard.setCreatedBy(createdBy);
		return wizard.createTransitions();
	}

	/**
	 * Unlike the other create methods this one takes no enforce flag, so the wizard's enforce
	 * setting is left as the wizard itself initializes it.
	 */
	public Integer[] createTextSmsTransition(final Integer customerId, final String packageName, final Map<Device, DeviceGroup> deviceMap, final DeviceGroup[] groups, final Date scheduledDate, final String smsText, final boolean encryptAsCommand, final String createdBy)
	throws PersistenceException, UnknownException{
		final TextSmsWizard wizard = new TextSmsWizard();
		wizard.setCustomerId(customerId);
		wizard.setPackageName("textsms: " + packageName);
		wizard.setDeviceMap(deviceMap);
		wizard.setDeviceGroups(groups);
		wizard.setScheduledDate(scheduledDate);
		wizard.setSmsText(smsText);
		// encryptAsCommand is forwarded as given; the choice of how the text is sent is left to
		// the wizard.
		wizard.setEncryptAsCommand(encryptAsCommand);
		wizard.setCreatedBy(createdBy);
		return wizard.createTransitions();
	}

	/**
	 * Security changes follow the deinstall shape, an enforce flag plus a property array, under
	 * the "wm_security: " label.
	 */
	public Integer[] createWinMobileSecurityTransition(final Integer customerId, final String packageName, final Map<Device, DeviceGroup> deviceMap, final DeviceGroup[] groups, final Date scheduledDate, final boolean enforce
	, final WinMobileSecurityChangeProperty[] securityItems, final String createdBy)
	throws PersistenceException, UnknownException{
		final WinMobileSecurityWizard wizard = new WinMobileSecurityWizard();
		wizard.setCustomerId(customerId);
		wizard.setPackageName("wm_security: " + packageName);
		wizard.setDeviceMap(deviceMap);
		wizard.setDeviceGroups(groups);
		wizard.setScheduledDate(scheduledDate);
		wizard.setEnforce(enforce);
		// The security change array is forwarded unchanged; empty or null input is not checked
		// here.
		wizard.setProperties(securityItems);				
		wizard.setCreatedBy(createdBy);
		return wizard.createTransitions();
	}	

	/**
	 * This method and the other create methods taking exactly customer, name, device map, groups,
	 * date, enforce, RcsMo and creator differ only in wizard class and label, so adding a new job
	 * kind of this shape means copying this body with a new class and prefix.
	 */
	public Integer[] createCommandBundleTransferTransition(final Integer customerId, final String packageName, final Map<Device, DeviceGroup> deviceMap, final DeviceGroup[] groups, final Date scheduledDate, final boolean enforce, final RcsMo mo, final String createdBy)
	throws PersistenceException, UnknownException{
		final CommandBundleTransferWizard wizard = new CommandBundleTransferWizard();
		wizard.setCustomerId(customerId);
		wizard.setPackageName("cmdbundle: " + packageName);
		wizard.setDeviceMap(deviceMap);
		wizard.setDeviceGroups(groups);
		wizard.setScheduledDate(scheduledDate);
		wizard.setEnforce(enforce);
		wizard.setRcsMo(mo);
		wizard.setCreatedBy(createdBy);
		return wizard.createTransitions();
	}

	/**
	 * OMA DM profile transfer, labelled "omadmprofile: ".
	 */
	public Integer[] createOmaDmProfileTransferTransition(final Integer customerId, final String packageName, final Map<Device, DeviceGroup> deviceMap, final DeviceGroup[] groups, final Date scheduledDate, final boolean enforce, final RcsMo mo, final String createdBy)
	throws PersistenceException, UnknownException{
		final OmaDmProfileTransferWizard wizard = new OmaDmProfileTransferWizard();
		wizard.setCustomerId(customerId);
		wizard.setPackageName("omadmprofile: " + packageName);
		wizard.setDeviceMap(deviceMap);
		wizard.setDeviceGroups(groups);
		wizard.setScheduledDate(scheduledDate);
		wizard.setEnforce(enforce);
		wizard.setRcsMo(mo);
		wizard.setCreatedBy(createdBy);
		return wizard.createTransitions();
	}

	/**
	 * Windows Mobile profile transfer, labelled "winmobileprofile: ".
	 */
	public Integer[] createWinMobileProfileTransferTransition(final Integer customerId, final String packageName, final Map<Device, DeviceGroup> deviceMap, final DeviceGroup[] groups, final Date scheduledDate, final boolean enforce, final RcsMo mo, final String createdBy)
	throws PersistenceException, UnknownException{
		final WinMobileProfileTransferWizard wizard = new WinMobileProfileTransferWizard();
		wizard.setCustomerId(customerId);
		wizard.setPackageName("winmobileprofile: " + packageName);
		wizard.setDeviceMap(deviceMap);
		wizard.setDeviceGroups(groups);
		wizard.setScheduledDate(scheduledDate);
		wizard.setEnforce(enforce);
		wizard.setRcsMo(mo);
		wizard.setCreatedBy(createdBy);
		return wizard.createTransitions();
	}

	/**
	 * OMA DM bootstrap, labelled "omadmbootstrap: ".
	 */
	public Integer[] createOmaDmBootstrapTransition(final Integer customerId, final String packageName, final Map<Device, DeviceGroup> deviceMap, final DeviceGroup[] groups, final Date scheduledDate, final boolean enforce, final RcsMo mo, final String createdBy)
	throws PersistenceException, UnknownException{
		final OmaDmBootstrapWizard wizard = new OmaDmBootstrapWizard();
		wizard.setCustomerId(customerId);
		wizard.setPackageName("omadmbootstrap: " + packageName);
		wizard.setDeviceMap(deviceMap);
		wizard.setDeviceGroups(groups);
		wizard.setScheduledDate(scheduledDate);
		wizard.setEnforce(enforce);
		wizard.setRcsMo(mo);
		wizard.setCreatedBy(createdBy);
		return wizard.createTransitions();
	}

	/**
	 * OMA DM command job, labelled "omadmcommands: "; the label is plural while the method name is
	 * singular, so anything matching on labels must use the plural form.
	 */
	public Integer[] createOmaDmCommandTransition(final Integer customerId, final String packageName, final Map<Device, DeviceGroup> deviceMap, final DeviceGroup[] groups, final Date scheduledDate, final boolean enforce, final RcsMo mo, final String createdBy)
	throws PersistenceException, UnknownException{
		final OmaDmCommandWizard wizard = new OmaDmCommandWizard();
		wizard.setCustomerId(customerId);
		wizard.setPackageName("omadmcommands: " + packageName);
		wizard.setDeviceMap(deviceMap);
		wizard.setDeviceGroups(groups);
		wizard.setScheduledDate(scheduledDate);
		wizard.setEnforce(enforce);
		wizard.setRcsMo(mo);
		wizard.setCreatedBy(createdBy);
		return wizard.createTransitions();
	}

	/**
	 * iPhone profile transfer, labelled "iphoneprofile: ".
	 */
	public Integer[] createIphoneProfileTransferTransition(final Integer customerId, final String packageName, final Map<Device, DeviceGroup> deviceMap, final DeviceGroup[] groups, final Date scheduledDate, final boolean enforce, final RcsMo mo, final String createdBy)
	throws PersistenceException, UnknownException{
		final IphoneProfileTransferWizard wizard = new IphoneProfileTransferWizard();
		wizard.setCustomerId(customerId);
		wizard.setPackageName("iphoneprofile: " + packageName);
		wizard.setDeviceMap(deviceMap);
		wizard.setDeviceGroups(groups);
		wizard.setScheduledDate(scheduledDate);
		wizard.setEnforce(enforce);
		wizard.setRcsMo(mo);
		wizard.setCreatedBy(createdBy);
		return wizard.createTransitions();
	}

	/**
	 * Smart control takes no RcsMo and no job-specific input, so only the shared settings and
	 * enforce reach the wizard.
	 */
	public Integer[] createSmartControlTransition(final Integer customerId, final String packageName, final Map<Device, DeviceGroup> deviceMap, final DeviceGroup[] groups, final Date scheduledDate, final boolean enforce, final String createdBy)
	throws PersistenceException, UnknownException{
		final SmartControlWizard wizard = new SmartControlWizard();
		wizard.setCustomerId(customerId);
		wizard.setPackageName("smartcontrol: " + packageName);
		wizard.setDeviceMap(deviceMap);
		wizard.setDeviceGroups(groups);
		wizard.setScheduledDate(scheduledDate);
		wizard.setEnforce(enforce);
		wizard.setCreatedBy(createdBy);
		return wizard.createTransitions();
	}

	/**
	 * Backup configuration transfer, labelled "backupconfig: ".
	 */
	public Integer[] createBackupConfigTransferTransition(final Integer customerId, final String packageName, final Map<Device, DeviceGroup> deviceMap, final DeviceGroup[] groups, final Date scheduledDate, final boolean enforce, final RcsMo mo, final String createdBy)
	throws PersistenceException, UnknownException{
		final BackupConfigTransferWizard wizard = new BackupConfigTransferWizard();
		wizard.setCustomerId(customerId);
		wizard.setPackageName("backupconfig: " + packageName);
		wizard.setDeviceMap(deviceMap);
		wizard.setDeviceGroups(groups);
		wizard.setScheduledDate(scheduledDate);
		wizard.setEnforce(enforce);
		wizard.setRcsMo(mo);
		wizard.setCreatedBy(createdBy);
		return wizard.createTransitions();
	}

	/**
	 * The source device comes third, before the device map, unlike every other method; callers
	 * passing arguments by position must keep that order.
	 */
	public Integer[] createBackupRestorationTransition(final Integer customerId, final String packageName, final Device sourceDevice, final Map<Device, DeviceGroup> deviceMap, final DeviceGroup[] groups, final Date scheduledDate, final boolean enforce, final String createdBy)
	throws PersistenceException, UnknownException{
		final BackupRestorationWizard wizard = new BackupRestorationWizard();
		wizard.setCustomerId(customerId);
		wizard.setPackageName("backuprestoration: " + packageName);
		wizard.setDeviceMap(deviceMap);
		wizard.setDeviceGroups(groups);
		wizard.setScheduledDate(scheduledDate);
		wizard.setEnforce(enforce);
		// The source device replaces the RcsMo used elsewhere; a null value or a source that also
		// appears in the device map is not checked here.
		wizard.setSourceDevice(sourceDevice);
		wizard.setCreatedBy(createdBy);
		return wizard.createTransitions();
	}

	/**
	 * iOS MDM command transfer, labelled "iosmdmcommand: ".
	 */
	public Integer[] createIOSMDMCommandTransferTransition(final Integer customerId, final String packageName, final Map<Device, DeviceGroup> deviceMap, final DeviceGroup[] groups, final Date scheduledDate, final boolean enforce, final RcsMo mo, final String createdBy)
	throws PersistenceException, UnknownException{
		final IOSMDMCommandTransferWizard wizard = new IOSMDMCommandTransferWizard();
		wizard.setCustomerId(customerId);
		wizard.setPackageName("iosmdmcommand: " + packageName);
		wizard.setDeviceMap(deviceMap);
		wizard.setDeviceGroups(groups);
		wizard.setScheduledDate(scheduledDate);
		wizard.setEnforce(enforce);
		wizard.setRcsMo(mo);
		wizard.setCreatedBy(createdBy);
		return wizard.createTransitions();
	}

	/**
	 * iOS MDM bootstrap, labelled "iosmdmbootstrap: ".
	 */
	public Integer[] createIOSMDMBootstrapTransition(final Integer customerId, final String packageName, final Map<Device, DeviceGroup> deviceMap, final DeviceGroup[] groups, final Date scheduledDate, final boolean enforce, final RcsMo mo, final String createdBy)
	throws PersistenceException, UnknownException{
		final IOSMDMBootstrapWizard wizard = new IOSMDMBootstrapWizard();
		wizard.setCustomerId(customerId);
		wizard.setPackageName("iosmdmbootstrap: " + packageName);
		wizard.setDeviceMap(deviceMap);
		wizard.setDeviceGroups(groups);
		wizard.setScheduledDate(scheduledDate);
		wizard.setEnforce(enforce);
		wizard.setRcsMo(mo);
		wizard.setCreatedBy(createdBy);
		return wizard.createTransitions();
	}

	/**
	 * Task bundle transfer, labelled "taskbundle: ".
	 */
	public Integer[] createTaskBundleTransferTransition(final Integer customerId, final String packageName, final Map<Device, DeviceGroup> deviceMap, final DeviceGroup[] groups, final Date scheduledDate, final boolean enforce
	, final RcsMo mo, final String createdBy)
	throws PersistenceException, UnknownException{
		final TaskBundleTransferWizard wizard = new TaskBundleTransferWizard();
		wizard.setCustomerId(customerId);
		wizard.setPackageName("taskbundle: " + packageName);
		wizard.setDeviceMap(deviceMap);
		wizard.setDeviceGroups(groups);
		wizard.setScheduledDate(scheduledDate);
		wizard.setEnforce(enforce);
		wizard.setRcsMo(mo);
		wizard.setCreatedBy(createdBy);
		return wizard.createTransitions();
	}

	/**
	 * Android profile transfer, labelled "androidprofile: ".
	 */
	public Integer[] createAndroidProfileTransferTransition(final Integer customerId, final String packageName, final Map<Device, DeviceGroup> deviceMap, final DeviceGroup[] groups, final Date scheduledDate, final boolean enforce
	, final RcsMo mo, final String createdBy)
	throws PersistenceException, UnknownException{
		final AndroidProfileTransferWizard wizard = new AndroidProfileTransferWizard();
		wizard.setCustomerId(customerId);
		wizard.setPackageName("androidprofile: " + packageName);
		wizard.setDeviceMap(deviceMap);
		wizard.setDeviceGroups(groups);
		wizard.setScheduledDate(scheduledDate);
		wizard.setEnforce(enforce);
		wizard.setRcsMo(mo);
		wizard.setCreatedBy(createdBy);
		return wizard.createTransitions();
	}

	/**
	 * Windows Phone enrollment, labelled "winphoneenroll: ".
	 */
	public Integer[] createWinPhoneEnrollmentTransition(final Integer customerId, final String packageName, final Map<Device, DeviceGroup> deviceMap, final DeviceGroup[] groups, final Date scheduledDate, final boolean enforce
	, final RcsMo mo, final String createdBy)
	throws PersistenceException, UnknownException{
		final WinPhoneEnrollmentWizard wizard = new WinPhoneEnrollmentWizard();
		wizard.setCustomerId(customerId);
		wizard.setPackageName("winphoneenroll: " + packageName);
		wizard.setDeviceMap(deviceMap);
		wizard.setDeviceGroups(groups);
		wizard.setScheduledDate(scheduledDate);
		wizard.setEnforce(enforce);
		wizard.setRcsMo(mo);
		wizard.setCreatedBy(createdBy);
		return wizard.createTransitions();
	}
	
}
