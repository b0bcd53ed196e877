/*
 * Supplies the program's DTO interfaces by creating the matching Hibernate persistence classes, so
 * callers program against SmDTOFactory while the object they get back is the entity itself. Most
 * methods simply construct a new entity. The property, detail and child factories take a parent
 * DTO and copy that parent's id into the child, either into the first part of a composite id
 * object or straight into the child's constructor. The remaining key parts are left null for the
 * caller to set. When the parent is null, the child is created without a parent link. The class
 * keeps no state, so the methods can be called in any order and each call yields a fresh object.
 */
package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.dao.AssignedRcsMoDTO;
import com.tornebex.smartman.data.dao.BESOperationDTO;
import com.tornebex.smartman.data.dao.BESOperationPropertyDTO;
import com.tornebex.smartman.data.dao.BackupConfigDTO;
import com.tornebex.smartman.data.dao.ClientCommandDTO;
import com.tornebex.smartman.data.dao.ClientCommandParameterDTO;
import com.tornebex.smartman.data.dao.ComplianceCriteriaDTO;
import com.tornebex.smartman.data.dao.ComplianceCriteriaSetDTO;
import com.tornebex.smartman.data.dao.ComplianceViolationActionDTO;
import com.tornebex.smartman.data.dao.ComplianceViolationDTO;
import com.tornebex.smartman.data.dao.ComplianceViolationHistoryDTO;
import com.tornebex.smartman.data.dao.ContactBookDTO;
import com.tornebex.smartman.data.dao.ContactDTO;
import com.tornebex.smartman.data.dao.ContactDetailDTO;
import com.tornebex.smartman.data.dao.ContactGroupDTO;
import com.tornebex.smartman.data.dao.CustomerDTO;
import com.tornebex.smartman.data.dao.CustomerPropertyDTO;
import com.tornebex.smartman.data.dao.DeletedDeviceDTO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.DeviceGroupDTO;
import com.tornebex.smartman.data.dao.DeviceIconDTO;
import com.tornebex.smartman.data.dao.DeviceInformationDTO;
import com.tornebex.smartman.data.dao.DevicePropertyDTO;
import com.tornebex.smartman.data.dao.DeviceTemplateDTO;
import com.tornebex.smartman.data.dao.DeviceTemplatePropertyDTO;
import com.tornebex.smartman.data.dao.DownloadCodeDTO;
import com.tornebex.smartman.data.dao.FileDTO;
import com.tornebex.smartman.data.dao.IOSMDMBootstrapDTO;
import com.tornebex.smartman.data.dao.IOSMDMCommandDTO;
import com.tornebex.smartman.data.dao.InstalledAppDTO;
import com.tornebex.smartman.data.dao.InstalledAppProcessDTO;
import com.tornebex.smartman.data.dao.InstalledCertificateDTO;
import com.tornebex.smartman.data.dao.InstalledProfileDTO;
import com.tornebex.smartman.data.dao.OmaDmBootstrapDTO;
import com.tornebex.smartman.data.dao.OmaDmCommandDTO;
import com.tornebex.smartman.data.dao.OmaDmCommandParameterDTO;
import com.tornebex.smartman.data.dao.OmaDmProfileDTO;
import com.tornebex.smartman.data.dao.OmaDmProfileTemplateDTO;
import com.tornebex.smartman.data.dao.OmaDsSyncSourceDTO;
import com.tornebex.smartman.data.dao.OsDTO;
import com.tornebex.smartman.data.dao.PublicationDTO;
import com.tornebex.smartman.data.dao.PublicationFileDTO;
import com.tornebex.smartman.data.dao.RcsMoDTO;
import com.tornebex.smartman.data.dao.RcsMoPropertyDTO;
import com.tornebex.smartman.data.dao.RedemptionCodeDTO;
import com.tornebex.smartman.data.dao.ServerCommandDTO;
import com.tornebex.smartman.data.dao.ServerCommandParameterDTO;
import com.tornebex.smartman.data.dao.SmDTOFactory;
import com.tornebex.smartman.data.dao.SmartManRoleDTO;
import com.tornebex.smartman.data.dao.SmartManSystemDTO;
import com.tornebex.smartman.data.dao.SmartManUserDTO;
import com.tornebex.smartman.data.dao.SmartManUserPropertyDTO;
import com.tornebex.smartman.data.dao.TaskBundleTaskDTO;
import com.tornebex.smartman.data.dao.TaskBundleTaskPropertyDTO;
import com.tornebex.smartman.data.dao.TrafficCounterDTO;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.TransitionHistoryDTO;
import com.tornebex.smartman.data.dao.VppUserDTO;
import com.tornebex.smartman.data.dao.WinMobileConvertedProfileDTO;
import com.tornebex.smartman.data.dao.WinMobileProfileDTO;
import com.tornebex.smartman.data.dao.WinMobileProfileTemplateDTO;
import com.tornebex.smartman.data.dao.WinPhoneEnrollmentDTO;
import com.tornebex.smartman.persistence.hibernate.AssignedRcsMo;
import com.tornebex.smartman.persistence.hibernate.BESOperation;
import com.tornebex.smartman.persistence.hibernate.BESOperationProperty;
import com.tornebex.smartman.persistence.hibernate.BackupConfig;
import com.tornebex.smartman.persistence.hibernate.ClientCommand;
import com.tornebex.smartman.persistence.hibernate.ClientCommandParameter;
import com.tornebex.smartman.persistence.hibernate.ClientCommandParameterId;
import com.tornebex.smartman.persistence.hibernate.ComplianceCriteria;
import com.tornebex.smartman.persistence.hibernate.ComplianceCriteriaSet;
import com.tornebex.smartman.persistence.hibernate.ComplianceViolation;
import com.tornebex.smartman.persistence.hibernate.ComplianceViolationAction;
import com.tornebex.smartman.persistence.hibernate.ComplianceViolationHistory;
import com.tornebex.smartman.persistence.hibernate.Contact;
import com.tornebex.smartman.persistence.hibernate.ContactBook;
import com.tornebex.smartman.persistence.hibernate.ContactDetail;
import com.tornebex.smartman.persistence.hibernate.ContactDetailId;
import com.tornebex.smartman.persistence.hibernate.ContactGroup;
import com.tornebex.smartman.persistence.hibernate.Customer;
import com.tornebex.smartman.persistence.hibernate.CustomerProperty;
import com.tornebex.smartman.persistence.hibernate.CustomerPropertyId;
import com.tornebex.smartman.persistence.hibernate.DeletedDevice;
import com.tornebex.smartman.persistence.hibernate.Device;
import com.tornebex.smartman.persistence.hibernate.DeviceGroup;
import com.tornebex.smartman.persistence.hibernate.DeviceIcon;
import com.tornebex.smartman.persistence.hibernate.DeviceInformation;
import com.tornebex.smartman.persistence.hibernate.DeviceInformationId;
import com.tornebex.smartman.persistence.hibernate.DeviceProperty;
import com.tornebex.smartman.persistence.hibernate.DevicePropertyId;
import com.tornebex.smartman.persistence.hibernate.DeviceTemplate;
import com.tornebex.smartman.persistence.hibernate.DeviceTemplateProperty;
import com.tornebex.smartman.persistence.hibernate.DeviceTemplatePropertyId;
import com.tornebex.smartman.persistence.hibernate.DownloadCode;
import com.tornebex.smartman.persistence.hibernate.File;
import com.tornebex.smartman.persistence.hibernate.IOSMDMBootstrap;
import com.tornebex.smartman.persistence.hibernate.IOSMDMCommand;
import com.tornebex.smartman.persistence.hibernate.InstalledApp;
import com.tornebex.smartman.persistence.hibernate.InstalledAppProcess;
import com.tornebex.smartman.persistence.hibernate.InstalledAppProcessId;
import com.tornebex.smartman.persistence.hibernate.InstalledCertificate;
import com.tornebex.smartman.persistence.hibernate.InstalledCertificateId;
import com.tornebex.smartman.persistence.hibernate.InstalledProfile;
import com.tornebex.smartman.persistence.hibernate.InstalledProfileId;
import com.tornebex.smartman.persistence.hibernate.OmaDmBootstrap;
import com.tornebex.smartman.persistence.hibernate.OmaDmCommand;
import com.tornebex.smartman.persistence.hibernate.OmaDmCommandParameter;
import com.tornebex.smartman.persistence.hibernate.OmaDmCommandParameterId;
import com.tornebex.smartman.persistence.hibernate.OmaDmProfile;
import com.tornebex.smartman.persistence.hibernate.OmaDmProfileTemplate;
import com.tornebex.smartman.persistence.hibernate.OmaDsSyncSource;
import com.tornebex.smartman.persistence.hibernate.Os;
import com.tornebex.smartman.persistence.hibernate.Publication;
import com.tornebex.smartman.persistence.hibernate.PublicationFile;
import com.tornebex.smartman.persistence.hibernate.PublicationFileId;
import com.tornebex.smartman.persistence.hibernate.RcsManagedObject;
import com.tornebex.smartman.persistence.hibernate.RcsManagedObjectProperty;
import com.tornebex.smartman.persistence.hibernate.RcsManagedObjectPropertyId;
import com.tornebex.smartman.persistence.hibernate.RedemptionCode;
import com.tornebex.smartman.persistence.hibernate.RedemptionCodeId;
import com.tornebex.smartman.persistence.hibernate.ServerCommand;
import com.tornebex.smartman.persistence.hibernate.ServerCommandParameter;
import com.tornebex.smartman.persistence.hibernate.ServerCommandParameterId;
import com.tornebex.smartman.persistence.hibernate.SmartMan_Role;
import com.tornebex.smartman.persistence.hibernate.SmartMan_System;
import com.tornebex.smartman.persistence.hibernate.SmartMan_User;
import com.tornebex.smartman.persistence.hibernate.SmartMan_UserProperty;
import com.tornebex.smartman.persistence.hibernate.SmartMan_UserPropertyId;
import com.tornebex.smartman.persistence.hibernate.TaskBundleTask;
import com.tornebex.smartman.persistence.hibernate.TaskBundleTaskProperty;
import com.tornebex.smartman.persistence.hibernate.TrafficCounter;
import com.tornebex.smartman.persistence.hibernate.Transition;
import com.tornebex.smartman.persistence.hibernate.TransitionHistory;
import com.tornebex.smartman.persistence.hibernate.UserCertificate;
import com.tornebex.smartman.persistence.hibernate.VppUser;
import com.tornebex.smartman.persistence.hibernate.WinMobileConvertedProfile;
import com.tornebex.smartman.persistence.hibernate.WinMobileProfile;
import com.tornebex.smartman.persistence.hibernate.WinMobileProfileTemplate;
import com.tornebex.smartman.persistence.hibernate.WinPhoneEnrollment;

/**
 * Declares no fields, so nothing is cached or reused: two calls to the same method always return
 * two distinct new objects, and a change to one never shows in another.
 */
public class SmHibernateDTOFactory implements SmDTOFactory
{

	/**
	 * The return type is the interface, but the runtime object is the persistence class
	 * ClientCommand, and every plain create method below follows this same pattern.
	 */
	public ClientCommandDTO createClientCommandDTO()
	{
		return new ClientCommand();
	}
	
	/**
	 * Seeds the parameter's composite key from its owning command, e.g. a command whose getId()
	 * returns 7 yields ClientCommandParameterId(7, null); the second key part stays null and must
	 * be filled by the caller.
	 */
	public ClientCommandParameterDTO createClientCommandParameterDTO(ClientCommandDTO anClientCommand)
	{
		if (anClientCommand != null)
		{
			return new ClientCommandParameter(new ClientCommandParameterId(anClientCommand.getId(), null));
		}
		
		// With no command given, an id object is still attached, built by its no-argument
		// constructor, so callers can set its parts later instead of finding no id at all.
		return new ClientCommandParameter(new ClientCommandParameterId());
	}

	public ServerCommandDTO createServerCommandDTO()
	{
		return new ServerCommand();
	}

	/**
	 * Same parent-keyed pattern as the client command parameter: the server command's id becomes
	 * the first key part and the second is left null.
	 */
	public ServerCommandParameterDTO createServerCommandParameterDTO(ServerCommandDTO anServerCommand)
	{
		if (anServerCommand != null)
		{
			return new ServerCommandParameter(new ServerCommandParameterId(anServerCommand.getId(), null));
		}
		
		return new ServerCommandParameter(new ServerCommandParameterId());
	}

	public OmaDmCommandDTO createOmaDmCommandDTO()
	{
		return new OmaDmCommand();
	}

	/**
	 * The OMA DM command's id becomes the first part of the parameter key; a null command gives a
	 * parameter with an empty id object.
	 */
	public OmaDmCommandParameterDTO createOmaDmCommandParameterDTO(OmaDmCommandDTO anCommandCommand)
	{
		if (anCommandCommand != null)
		{
			return new OmaDmCommandParameter(new OmaDmCommandParameterId(anCommandCommand.getId(), null));
		}
		
		return new OmaDmCommandParameter(new OmaDmCommandParameterId());
	}

	public OmaDmBootstrapDTO createOmaDmBootstrapDTO()
	{
		return new OmaDmBootstrap();
	}

	public OmaDmProfileDTO createOmaDmProfileDTO()
	{
		return new OmaDmProfile();
	}

	public OmaDmProfileTemplateDTO createOmaDmProfileTemplateDTO()
	{
		return new OmaDmProfileTemplate();
	}

	public OmaDsSyncSourceDTO createOmaDsSyncSourceDTO()
	{
		return new OmaDsSyncSource();
	}

	public CustomerDTO createCustomerDTO()
	{
		return new Customer();
	}

	/**
	 * A customer whose getId() returns 3 gives CustomerPropertyId(3, null), tying the property to
	 * that customer while its own key part is still unset.
	 */
	public CustomerPropertyDTO createCustomerPropertyDTO(CustomerDTO anCustomer)
	{
		if (anCustomer != null)
		{
			return new CustomerProperty(new CustomerPropertyId(anCustomer.getId(), null));
		}
		
		return new CustomerProperty(new CustomerPropertyId());
	}

	public DeviceDTO createDeviceDTO()
	{
		return new Device();
	}

	public DeviceIconDTO createDeviceIconDTO()
	{
		return new DeviceIcon();
	}
	
	/**
	 * Device properties and device information, the method below, both take the device's id as the
	 * first key part, so one device can own entries of both kinds under the same id value.
	 */
	public DevicePropertyDTO createDevicePropertyDTO(DeviceDTO anDevice)
	{
		if (anDevice != null)
		{
			return new DeviceProperty(new DevicePropertyId(anDevice.getId(), null));
		}
		
		return new DeviceProperty(new DevicePropertyId());
	}
	
	/**
	 * Builds DeviceInformationId from the device id plus a null second part; with no device the id
	 * object comes from its no-argument constructor.
	 */
	public DeviceInformationDTO createDeviceInformationDTO(DeviceDTO anDevice)
	{
		if (anDevice != null)
		{
			return new DeviceInformation(new DeviceInformationId(anDevice.getId(), null));
		}
		
		return new DeviceInformation(new DeviceInformationId());
	}

	public DeviceTemplateDTO createDeviceTemplateDTO()
	{
		return new DeviceTemplate();
	}

	/**
	 * The template's id seeds DeviceTemplatePropertyId, mirroring the device property factory but
	 * keyed by template rather than device.
	 */
	public DeviceTemplatePropertyDTO createDeviceTemplatePropertyDTO(DeviceTemplateDTO anDeviceTemplate)
	{
		if (anDeviceTemplate != null)
		{
			return new DeviceTemplateProperty(new DeviceTemplatePropertyId(anDeviceTemplate.getId(), null));
		}
		
		return new DeviceTemplateProperty(new DeviceTemplatePropertyId());
	}

	public DeviceGroupDTO createDeviceGroupDTO()
	{
		return new DeviceGroup();
	}

	public FileDTO createFileDTO()
	{
		return new File();
	}

	public OsDTO createOsDTO()
	{
		return new Os();
	}

	/**
	 * RcsMoDTO is backed by the RcsManagedObject entity; the property and redemption code
	 * factories below take this DTO as their parent.
	 */
	public RcsMoDTO createRcsMoDTO()
	{
		return new RcsManagedObject();
	}

	/**
	 * The managed object's id becomes the first part of RcsManagedObjectPropertyId, with the
	 * second part null until the caller sets it.
	 */
	public RcsMoPropertyDTO createRcsMoPropertyDTO(RcsMoDTO anRcsMo)
	{
		if (anRcsMo != null)
		{
			return new RcsManagedObjectProperty(new RcsManagedObjectPropertyId(anRcsMo.getId(), null));
		}
		
		return new RcsManagedObjectProperty(new RcsManagedObjectPropertyId());
	}

	public TransitionDTO createTransitionDTO()
	{
		return new Transition();
	}

	public TransitionHistoryDTO createTransitionHistoryDTO()
	{
		return new TransitionHistory();
	}

	/**
	 * The user, role and system DTOs are backed by the underscored SmartMan_User, SmartMan_Role
	 * and SmartMan_System entities.
	 */
	public SmartManUserDTO createSmartManUserDTO()
	{
		return new SmartMan_User();
	}

	/**
	 * The user's id becomes the first part of SmartMan_UserPropertyId; without a user the property
	 * still gets an empty id object.
	 */
	public SmartManUserPropertyDTO createSmartManUserPropertyDTO(SmartManUserDTO anSmartManUser)
	{
		if (anSmartManUser != null)
		{
			return new SmartMan_UserProperty(new SmartMan_UserPropertyId(anSmartManUser.getId(), null));
		}
		
		return new SmartMan_UserProperty(new SmartMan_UserPropertyId());
	}

	public SmartManRoleDTO createSmartManRoleDTO()
	{
		return new SmartMan_Role();
	}

	public SmartManSystemDTO createSmartManSystemDTO()
	{
		return new SmartMan_System();
	}

	public ContactDTO createContactDTO()
	{
		return new Contact();
	}

	/**
	 * Seeds ContactDetailId with the contact's id and a null second part, so details created for
	 * the same contact share the first key part.
	 */
	public ContactDetailDTO createContactDetailDTO(ContactDTO anContact)
	{
		if (anContact != null)
		{
			return new ContactDetail(new ContactDetailId(anContact.getId(), null));
		}
		
		return new ContactDetail(new ContactDetailId());
	}

	public ContactBookDTO createContactBookDTO()
	{
		return new ContactBook();
	}

	public ContactGroupDTO createContactGroupDTO()
	{
		return new ContactGroup();
	}

	public PublicationDTO createPublicationDTO()
	{
		return new Publication();
	}

	/**
	 * The publication's id becomes the first part of PublicationFileId, linking each file entry to
	 * its publication.
	 */
	public PublicationFileDTO createPublicationFileDTO(PublicationDTO anPublication)
	{
		if (anPublication != null)
		{
			return new PublicationFile(new PublicationFileId(anPublication.getId(), null));
		}
		
		return new PublicationFile(new PublicationFileId());
	}

	public WinMobileProfileDTO createWinMobileProfileDTO()
	{
		return new WinMobileProfile();
	}

	public WinMobileConvertedProfileDTO createWinMobileConvertedProfileDTO()
	{
		return new WinMobileConvertedProfile();
	}

	public WinMobileProfileTemplateDTO createWinMobileProfileTemplateDTO()
	{
		return new WinMobileProfileTemplate();
	}

	public BackupConfigDTO createBackupConfigDTO()
	{
		return new BackupConfig();
	}

	public TrafficCounterDTO createTrafficCounterDTO()
	{
		return new TrafficCounter();
	}

	public DeletedDeviceDTO createDeletedDeviceDTO()
	{
		return new DeletedDevice();
	}

	public IOSMDMCommandDTO createIOSMDMCommandDTO()
	{
		return new IOSMDMCommand();
	}

	public IOSMDMBootstrapDTO createIOSMDMBootstrapDTO()
	{
		return new IOSMDMBootstrap();
	}

	public WinPhoneEnrollmentDTO createWinPhoneEnrollmentDTO()
	{
		return new WinPhoneEnrollment();
	}

	public TaskBundleTaskDTO createTaskBundleTaskDTO()
	{
		return new TaskBundleTask();
	}

	/**
	 * Unlike the composite-key factories above, the task's id is passed straight to the property
	 * constructor rather than wrapped in a separate id object; how it is stored is up to
	 * TaskBundleTaskProperty.
	 */
	public TaskBundleTaskPropertyDTO createTaskBundleTaskPropertyDTO(TaskBundleTaskDTO anTaskBundleTask)
	{
		if (anTaskBundleTask != null)
		{
			return new TaskBundleTaskProperty(anTaskBundleTask.getId());
		}
		
		// A null task gives a property built by the no-argument constructor, carrying no task id.
		return new TaskBundleTaskProperty();
	}

	public BESOperationDTO createBESOperationDTO()
	{
		return new BESOperation();
	}

	/**
	 * Follows the same direct-id pattern as the task bundle property: the operation's id goes into
	 * the BESOperationProperty constructor.
	 */
	public BESOperationPropertyDTO createBESOperationPropertyDTO(BESOperationDTO anBESOperation)
	{
		if (anBESOperation != null)
		{
			return new BESOperationProperty(anBESOperation.getId());
		}
		
		return new BESOperationProperty();
	}

	public DownloadCodeDTO createDownloadCodeDTO()
	{
		return new DownloadCode();
	}

	public ComplianceCriteriaSetDTO createComplianceCriteriaSetDTO()
	{
		return new ComplianceCriteriaSet();
	}

	/**
	 * Part of a three-level chain: a criteria set's id seeds a criteria, and the criteria's id in
	 * turn seeds a violation action in the next method.
	 */
	public ComplianceCriteriaDTO createComplianceCriteriaDTO(ComplianceCriteriaSetDTO anComplianceCriteriaSet)
	{
		if (anComplianceCriteriaSet != null)
		{
			return new ComplianceCriteria(anComplianceCriteriaSet.getId());
		}
		
		return new ComplianceCriteria();
	}

	/**
	 * Takes the criteria DTO, so a criteria built by the method above must already have its id
	 * before it can serve as parent here; its getId() value is copied at this call.
	 */
	public ComplianceViolationActionDTO createComplianceViolationActionDTO(ComplianceCriteriaDTO anComplianceCriteria)
	{
		if (anComplianceCriteria != null)
		{
			return new ComplianceViolationAction(anComplianceCriteria.getId());
		}
		
		return new ComplianceViolationAction();
	}

	public ComplianceViolationDTO createComplianceViolationDTO()
	{
		return new ComplianceViolation();
	}

	/**
	 * The violation's id is copied into the history entry at creation, so each history object
	 * records which violation it belongs to.
	 */
	public ComplianceViolationHistoryDTO createComplianceViolationHistoryDTO(ComplianceViolationDTO anComplianceViolation)
	{
		if (anComplianceViolation != null)
		{
			return new ComplianceViolationHistory(anComplianceViolation.getId());
		}
		
		return new ComplianceViolationHistory();
	}

	public InstalledAppDTO createInstalledAppDTO()
	{
		return new InstalledApp();
	}

	/**
	 * InstalledAppProcessId has three parts: the app's id first and two null parts the caller must
	 * fill, e.g. an app whose getId() returns 5 gives (5, null, null).
	 */
	public InstalledAppProcessDTO createInstalledAppProcessDTO(InstalledAppDTO anInstalledApp)
	{
		if (anInstalledApp != null)
		{
			return new InstalledAppProcess(new InstalledAppProcessId(anInstalledApp.getId(), null, null));
		}
		
		return new InstalledAppProcess(new InstalledAppProcessId());
	}

	/**
	 * The device id becomes the first part of InstalledCertificateId with a null second part.
	 */
	public InstalledCertificateDTO createInstalledCertificateDTO(DeviceDTO anDevice)
	{
		if (anDevice != null)
		{
			return new InstalledCertificate(new InstalledCertificateId(anDevice.getId(), null));
		}
		
		// Without a device the certificate is created by its no-argument constructor and no id
		// object is passed in, unlike the property factories that attach an empty id object.
		return new InstalledCertificate();
	}

	/**
	 * Mirrors the certificate factory: the device id seeds InstalledProfileId when a device is
	 * given.
	 */
	public InstalledProfileDTO createInstalledProfileDTO(DeviceDTO anDevice)
	{
		if (anDevice != null)
		{
			return new InstalledProfile(new InstalledProfileId(anDevice.getId(), null));
		}
		
		// With no device, the profile is created without an id object, the same way as the
		// certificate case.
		return new InstalledProfile();
	}

	
	/**
	 * Redemption codes are keyed by their managed object: the object's id becomes the first part
	 * of RedemptionCodeId and the second part stays null.
	 */
	public RedemptionCodeDTO createRedemptionCodeDTO(RcsMoDTO anRcsMo)	
	{
		if (anRcsMo != null)
		{
			return new RedemptionCode(new RedemptionCodeId(anRcsMo.getId(), null));
		}
		
		// A null managed object still yields a code with an empty RedemptionCodeId attached.
		return new RedemptionCode(new RedemptionCodeId());
	}


	public AssignedRcsMoDTO createAssignedRcsMoDTO()
	{
		return new AssignedRcsMo();
	}


	public VppUserDTO createVppUserDTO()
	{
		return new VppUser();
	}


	/**
	 * Takes a customer id value rather than a parent DTO, and is declared to return the concrete
	 * UserCertificate class instead of an interface; a null Integer is passed through to the
	 * constructor unchanged.
	 */
	public UserCertificate createUserCertificateDTO(Integer anCustomerId)
	{
		return new UserCertificate(anCustomerId);
	}
}
