package com.tornebex.smartman.data.bo.interfaces;

import com.tornebex.smartman.data.bo.DeinstallationProperty;
import com.tornebex.smartman.data.bo.Device;
import com.tornebex.smartman.data.bo.DeviceGroup;
import com.tornebex.smartman.data.bo.ProcessItem;
import com.tornebex.smartman.data.bo.RcsMo;
import com.tornebex.smartman.data.bo.WinMobileSecurityChangeProperty;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Map;

import javax.ejb.EJBObject;

/**
 * Interface definition of the TransitionWizard
 */
public interface TransitionWizard extends EJBObject
{
	/**
	 * Creates an install transition for the given user id and the given
	 * application distribution id on the given device groups
	 * 
	 * @param id       user id of the requesting user
	 * @param refId    id of the referenced object
	 * @param typeMapid type map for the transition wizard
	 * @param deviceGroups device groups for the transitions
	 * @param transBegin point in time for the transition
	 * @param instantExec if this is set, the transition will be executed on all
	 *            devices instantly (without waiting for a request inside a
	 *            group)
	 * @param force if this is set, the installation will cancel
	 *            other transitions regarding this application distribution
	 * @param dependentAppInstall determines whether dependent app distributions
	 *                      should be installed as well
	 * @param mo MO to remove the packages from
	 * @param transitionName name of the transition (if null, a pattern will be
	 *                       applied for the name)
	 * @return ids of the transitions, which contain this distribution
	 */
	public Integer[] createInstallTransition(Integer id, String refId,
			Map typeMapid, DeviceGroup[] deviceGroups, Date transBegin,
			boolean instantExec, boolean force, boolean dependentAppInstall,
			RcsMo mo, String transitionName, boolean transDeleteFile)
			throws PersistenceException, UnknownException, RemoteException;

	/**
	 * Creates an uninstall transition for the given user id and the given
	 * application distribution id on the given device groups
	 * 
	 * @param id         user id of the requesting user
	 * @param refId      id of the reference object, the transition will reffer
	 *                   to
	 * @param typeMapid type map for the transition wizard
	 * @param deviceGroups device groups for the uninstallation
	 * @param transBegin date to begin the uninstallation on the devices
	 * @param instantExec if this is set, the transition will be executed on all
	 *                    devices instantly (without waiting for a request
	 *                    inside a group)
	 * @param deinstProps specifies the packages that should be uninstalled
	 * @return the ids of the uninstallation transitions
	 */
	public Integer[] createUninstallTransition(Integer id, String refId,
			Map typeMapid, DeviceGroup[] deviceGroups, Date transBegin,
			boolean instantExec, DeinstallationProperty[] deinstProps, String transitionName)
			throws PersistenceException, UnknownException, RemoteException;

	/**
	 * Creates a transition for the given user id and the given process on the
	 * given device groups
	 * 
	 * @param id         user id of the requesting user
	 * @param refId    id of the referenced object
	 * @param typeMapid type map for the transition wizard
	 * @param deviceGroups device groups for the transitions
	 * @param transBegin point in time for the transition
	 * @param instantExec if this is set, the transition will be executed on all
	 *            devices instantly (without waiting for a request inside a
	 *            group)
	 * @param processItems items to include into the process started by the
	 *                     transition
	 * @param fallbackItems specifies the fall-back options in case the
	 *                      installation of the appdist on the device fails
	 * @return ids of the created transitions
	 */
	public Integer[] createProcessTransition(Integer id, String refId,
			Map typeMapid, DeviceGroup[] deviceGroups, Date transBegin,
			boolean instantExec, ProcessItem[] processItems,
			ProcessItem[] fallbackItems, String[] inputFiles,
			String[] outputFiles, String transitionName)
			throws PersistenceException, UnknownException, RemoteException;

	/**
	 * Creates an update transition for the given user id and the given
	 * application distribution id on the given device groups
	 * 
	 * @param id         user id of the requesting user
	 * @param refId    id of the referenced object
	 * @param typeMapid type map for the transition wizard
	 * @param deviceGroups device groups for the transitions
	 * @param transBegin point in time for the transition
	 * @param instantExec if this is set, the transition will be executed on all
	 *            devices instantly (without waiting for a request inside a
	 *            group)
	 * @param force if this is set, the update will cancel
	 *            other transitions regarding this application distribution
	 * @param deleteWithCheck defines whether the distribution should be deleted
	 *            during update
	 * @param dependentAppInstall determines whether dependent app distributions
	 *                      should be installed as well
	 * @param forceReboot determines whether the device should reboot (WPM only)
	 * @param transitionName name of the transition (if null, a pattern will be
	 *                       applied for the name)
	 * @return ids of the transitions, which contain this distribution
	 */
	public Integer[] createUpdateTransition(Integer id, String refId,
			Map typeMapid, DeviceGroup[] deviceGroups, Date transBegin,
			boolean instantExec, boolean force, boolean dependentAppInstall,
			boolean forceReboot, boolean deleteWithCheck, String transitionName)
			throws PersistenceException, UnknownException, RemoteException;

	/**
     * Creates a SMS Transaction for a free text sms for windows mobile devices
     * 
	 * @param id         user id of the requesting user
	 * @param refId    id of the referenced object
	 * @param typeMapid type map for the transition wizard
	 * @param deviceGroups device groups for the transitions
	 * @param transBegin point in time for the transition
	 * @param smsText text of the SMS
	 * @param instantExec if true, the sms transition will be sent to the hosting server immediately
	 * @param transitionName name of the transition (if null, a pattern will be applied for the name)
	 * @return ids of the transitions, which contain this sms command
	 */
	public Integer[] createTextSmsTransition(Integer id, String refId,
			Map typeMapid, DeviceGroup[] deviceGroups, Date transBegin,
			String smsText, boolean instantExec, String transitionName)
			throws PersistenceException, UnknownException, RemoteException;

	/**
	 * Creates a security transition for win mobile devices
	 * 
	 * @param id         user id of the requesting user
	 * @param refId    id of the referenced object
	 * @param typeMapid type map for the transition wizard
	 * @param deviceGroups device groups for the transitions
	 * @param transBegin date to begin the security config change
	 * @param instantExec if this is set, the transition will be executed on all
	 *                    devices instantly (without waiting for a request
	 *                    inside a group)
	 * @param securityProperties list of security properties that should be
	 *                           changed
	 * @param transitionName name of the transition (if null, a pattern will be
	 *            applied for the name)
	 * @return the ids of the transitions
	 */
	public Integer[] createWinMobileSecurityTransition(Integer id, String refId,
			Map typeMapid, DeviceGroup[] deviceGroups, Date transBegin,
			boolean instantExec,
			WinMobileSecurityChangeProperty[] securityProperties,
			String transitionName)
			throws PersistenceException, UnknownException, RemoteException;

	/**
	 * Creates a command bundle transfer transition for the given user id on
	 * the given device groups
	 * 
	 * @param id         user id of the requesting user
	 * @param refId    id of the referenced object
	 * @param typeMapid type map for the transition wizard
	 * @param deviceGroups device groups for the transitions
	 * @param transBegin point in time for the transition
	 * @param instantExec if this is set, the transition will be executed on all
	 *            devices instantly (without waiting for a request inside a
	 *            group)
	 * @param mo MO to transfer
	 * @param transitionName name of the transition (if null, a pattern will be
	 *            applied for the name)
	 * @return ids of the transitions, which contain this command bundle
	 */
	public Integer[] createCommandBundleTransferTransition(Integer id, String refId,
			Map typeMapid, DeviceGroup[] deviceGroups, Date transBegin,
			boolean instantExec, RcsMo mo, String transitionName)
			throws PersistenceException, UnknownException, RemoteException;

	/**
	 * Creates a profile transition for the given user id and the given
	 * profile id on the given device groups
	 * 
	 * @param id         	user id of the requesting user
	 * @param refId    		id of the referenced object
	 * @param typeMapid 	type map for the transition wizard
	 * @param deviceGroups 	device groups for the transitions
	 * @param transBegin 	point in time for the transition
	 * @param instantExec 	if this is set, the transition will be executed on all
	 *            			devices instantly (without waiting for a request inside a
	 *            			group)
	 * @param rcsMo 		profile to transfer
	 * @param transitionName name of the transition (if null, a pattern will be
	 *            applied for the name)
	 * @return ids of the transitions, which contain this Profile
	 */
	public Integer[] createOmaDmProfileTransferTransition(Integer id, String refId,
			Map typeMapid, DeviceGroup[] deviceGroups, Date transBegin,
			boolean instantExec, RcsMo rcsMo, String transitionName)
			throws PersistenceException, UnknownException, RemoteException;

	/**
	 * Creates an windows mobile profile transition
	 * @param id			user id of the requesting user
	 * @param refId			id of the referenced object
	 * @param typeMapid		type map for the transition wizard
	 * @param deviceGroups	device groups for the transitions
	 * @param transBegin 	point in time for the transition
	 * @param instantExec 	if this is set, the transition will be executed on all
	 *            devices instantly (without waiting for a request inside a
	 *            group)
	 * @param mo			MO represented by the profile. MO will be serialized into an xml. 
	 *                      also a xml can be sent directly
	 * @param transitionName name of the transition (if null, a pattern will be
	 *            applied for the name)
	 * @return ids of the transitions, which contain this uiProfile
	 */
	public Integer[] createWinMobileProfileTransferTransition(Integer id, String refId,
			Map typeMapid, DeviceGroup[] deviceGroups, Date transBegin,
			boolean instantExec, RcsMo mo, String transitionName)
			throws PersistenceException, UnknownException, RemoteException;
	
	/**
	 * Creates an OMA DM 1.2 bootstrap transition
	 * @param id			user id of the requesting user
	 * @param refId			id of the referenced object
	 * @param typeMapid		type map for the transition wizard
	 * @param deviceGroups	device groups for the transitions
	 * @param transBegin 	point in time for the transition
	 * @param instantExec 	if this is set, the transition will be executed on all
	 *            devices instantly (without waiting for a request inside a
	 *            group)
	 * @param mo			MO to create the bootstrap tansition with. MO will be serialized into an xml.
	 * @param transitionName name of the transition (if null, a pattern will be
	 *            applied for the name)
	 * @return ids of the transitions, which contain this uiProfile
	 */
	public Integer[] createOmaDmBootstrapTransition(Integer id, String refId,
			Map typeMapid, DeviceGroup[] deviceGroups, Date transBegin,
			boolean instantExec, RcsMo mo, String transitionName)
			throws PersistenceException, UnknownException, RemoteException;
	
	/**
	 * Creates an OMA DM 1.2 command transition
	 * @param id			user id of the requesting user
	 * @param refId			id of the referenced object
	 * @param typeMapid		type map for the transition wizard
	 * @param deviceGroups	device groups for the transitions
	 * @param transBegin 	point in time for the transition
	 * @param instantExec 	if this is set, the transition will be executed on all
	 *            devices instantly (without waiting for a request inside a
	 *            group)
	 * @param mo			MO to transfer the commands with. MO will be serialized into an xml. 
	 *                      also a xml can be sent directly
	 * @param transitionName name of the transition (if null, a pattern will be
	 *            applied for the name)
	 * @return ids of the transitions, which contain this uiProfile
	 */
	public Integer[] createOmaDmCommandTransition(Integer id, String refId,
			Map typeMapid, DeviceGroup[] deviceGroups, Date transBegin,
			boolean instantExec, RcsMo mo, String transitionName)
			throws PersistenceException, UnknownException, RemoteException;

	/**
	 * Creates an iPhone profile transition
	 * 
	 * @param id user id of the requesting user
	 * @param refId id of the referenced object
	 * @param typeMapid type map for the transition wizard
	 * @param deviceGroups device groups for the transitions
	 * @param transBegin point in time for the transition
	 * @param instantExec if this is set, the transition will be executed on all
	 *            devices instantly (without waiting for a request inside a
	 *            group)
	 * @param rcsMo MO to transfer. MO will be serialized into an xml. 
	 *           also a xml can be sent directly.
	 * @param transitionName name of the transition (if null, a pattern will be
	 *            applied for the name)
	 * @return ids of the transitions, which contain this uiProfile
	 */
	public Integer[] createIphoneProfileTransferTransition(Integer id, String refId,
			Map typeMapid, DeviceGroup[] deviceGroups, Date transBegin,
			boolean instantExec, RcsMo rcsMo, String transitionName)
			throws PersistenceException, UnknownException, RemoteException;
	
	/**
	 * Creates a smart control transition
	 * 
	 * @param id user id of the requesting user
	 * @param refId id of the referenced object
	 * @param typeMapid type map for the transition wizard
	 * @param deviceGroups device groups for the transitions
	 * @param transBegin point in time for the transition
	 * @param instantExec if this is set, the transition will be executed on all
	 *            devices instantly (without waiting for a request inside a
	 *            group)
	 * @param transitionName name of the transition (if null, a pattern will be
	 *            applied for the name)
	 * @return ids of the transitions, which contain this smartControl
	 */
	public Integer[] createSmartControlTransition(Integer id, String refId,
			Map typeMapid, DeviceGroup[] deviceGroups, Date transBegin,
			boolean instantExec, String transitionName) throws PersistenceException, UnknownException, RemoteException;

	/**
	 * Creates an backup transition to transfer the created backup to device
	 * 
	 * @param id user id of the requesting user
	 * @param refId id of the referenced object
	 * @param typeMapid type map for the transition wizard
	 * @param deviceGroups device groups for the transitions
	 * @param transBegin point in time for the transition
	 * @param instantExec if this is set, the transition will be executed on all
	 *            devices instantly (without waiting for a request inside a
	 *            group)
	 * @param omaDmBackup backup mo to transfer to device
	 * @param transitionName name of the transition (if null, a pattern will be
	 *            applied for the name)
	 * @return ids of the transitions, which contain this backup
	 */
	public Integer[] createBackupConfigTransferTransition(Integer id, String refId,
			Map typeMapid, DeviceGroup[] deviceGroups, Date transBegin,
			boolean instantExec, RcsMo omaDmBackup, String transitionName)
			throws PersistenceException, UnknownException, RemoteException;
	
	/**
	 * Creates an backup restoration transition to restore an existing backup
	 * 
	 * @param id user id of the requesting user
	 * @param refId id of the referenced object
	 * @param device device that should be restored
	 * @param typeMapid type map for the transition wizard
	 * @param deviceGroups device groups for the transitions
	 * @param transBegin point in time for the transition
	 * @param instantExec if this is set, the transition will be executed on all
	 *            devices instantly (without waiting for a request inside a
	 *            group)
	 * @param transitionName name of the transition (if null, a pattern will be
	 *            applied for the name)
	 * @return ids of the transitions, which contain this backup
	 */
	public Integer[] createBackupRestorationTransition(Integer id, String refId,
			Device device, Map typeMapid, DeviceGroup[] deviceGroups,
			Date transBegin, boolean instantExec, String transitionName)
			throws PersistenceException, UnknownException, RemoteException;

	/**
	 * Creates a iOS MDM Command Transition for the given user id and the given
	 * command id on the given device groups
	 * 
	 * @param id user id of the requesting user
	 * @param refId id of the referenced object
	 * @param typeMapid type map for the transition wizard
	 * @param deviceGroups device groups for the transitions
	 * @param transBegin point in time for the transition
	 * @param instantExec if this is set, the transition will be executed on all
	 *            devices instantly (without waiting for a request inside a
	 *            group)
	 * @param mo MO to transfer
	 * @param transitionName name of the transition (if null, a pattern will be
	 *            applied for the name)
	 * @return ids of the transitions, which contain this Command Bundle
	 */
	public Integer[] createIOSMDMCommandTransferTransition(Integer id, String refId,
			Map typeMapid,
			DeviceGroup[] deviceGroups, Date transBegin,
			boolean instantExec, RcsMo mo,
			String transitionName)
			throws PersistenceException, UnknownException, RemoteException;


	/**
	 * Creates a iOS MDM Bootstrap for the given user id and the given
	 * bootstrap id on the given device groups
	 * 
	 * @param id user id of the requesting user
	 * @param refId id of the referenced object
	 * @param typeMapid type map for the transition wizard
	 * @param deviceGroups device groups for the transitions
	 * @param transBegin point in time for the transition
	 * @param instantExec if this is set, the transition will be executed on all
	 *            devices instantly (without waiting for a request inside a
	 *            group)
	 * @param iosMdmBootstrap MO to transfer. MO will be serialized into an xml. 
	 *           also a xml can be sent directly.
	 * @param transitionName name of the transition (if null, a pattern will be
	 *            applied for the name)
	 * @return ids of the transitions, which contain this IOSMDMBootstrap
	 */
	public Integer[] createIOSMDMBootstrapTransition(Integer id, String refId,
			Map typeMapid,
			DeviceGroup[] deviceGroups, Date transBegin,
			boolean instantExec, RcsMo iosMdmBootstrap,
			String transitionName)
			throws PersistenceException, UnknownException, RemoteException;
	
	/**
	 * Creates a task bundle transfer transition
	 * 
	 * @param id user id of the requesting user
	 * @param refId id of the referenced object
	 * @param typeMapid type map for the transition wizard
	 * @param deviceGroups device groups for the transitions
	 * @param transBegin point in time for the transition
	 * @param instantExec if this is set, the transition will be executed on all
	 *            devices instantly (without waiting for a request inside a
	 *            group)
	 * @param taskBundle task bundle with the tasks to transfer
	 * @param transitionName name of the transition (if null, a pattern will be
	 *            applied for the name)
	 * @return ids of the transitions, which contain this task bundle
	 */
	public Integer[] createTaskBundleTransferTransition(Integer id,
			String refId, Map typeMapid, DeviceGroup[] deviceGroups,
			Date transBegin, boolean instantExec, RcsMo taskBundle,
			String transitionName) throws PersistenceException, UnknownException, RemoteException;

	
	/**
	 * Creates an Android profile transition for the given user id and the given
	 * rcs mo id on the given device groups
	 * 
	 * @param id         	user id of the requesting user
	 * @param refId    		id of the referenced object
	 * @param typeMapid 	type map for the transition wizard
	 * @param deviceGroups 	device groups for the transitions
	 * @param transBegin 	point in time for the transition
	 * @param instantExec 	if this is set, the transition will be executed on all
	 *            			devices instantly (without waiting for a request inside a
	 *            			group)
	 * @param rcsMo 		profile to transfer
	 * @param transitionName name of the transition (if null, a pattern will be
	 *            applied for the name)
	 * @return ids of the transitions, which contain this Profile
	 */
	public Integer[] createAndroidProfileTransferTransition(Integer id, String refId,
	      Map typeMapid, DeviceGroup[] deviceGroups, Date transBegin,
	      boolean instantExec, RcsMo rcsMo, String transitionName)
	      throws PersistenceException, UnknownException, RemoteException;

	/**
	 * Creates a winphone enrollment transition
	 * 
	 * @param id         	user id of the requesting user
	 * @param refId    		id of the referenced object
	 * @param typeMapid 	type map for the transition wizard
	 * @param deviceGroups 	device groups for the transitions
	 * @param transBegin 	point in time for the transition
	 * @param instantExec 	if this is set, the transition will be executed on all
	 *            			devices instantly (without waiting for a request inside a
	 *            			group)
	 * @param rcsMo			enrollment mo to apply to the devices
	 * @param transitionName name of the transition (if null, a pattern will be
	 *            applied for the name)
	 * @return ids of the transitions, which contain this enrollment mo
	 */
	public Integer[] createWinPhoneEnrollmentTransition(Integer id, String refId,
            Map typeMapid, DeviceGroup[] deviceGroups, Date transBegin,
            boolean instantExec, RcsMo rcsMo, String transitionName)
            throws PersistenceException, UnknownException, RemoteException;
	
}
