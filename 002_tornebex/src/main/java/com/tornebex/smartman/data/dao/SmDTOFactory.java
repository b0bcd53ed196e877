/*
 * Creates empty data objects for the data access layer, one method per kind. Top-level objects are
 * created without arguments. Dependent rows, such as command parameters, properties, details and
 * history entries, are created from the parent object they belong to, so the parent must exist
 * first. Compliance data nests three levels, from criteria set to criteria to violation action.
 * Unlike the DAO factory, this interface is not Serializable.
 */
package com.tornebex.smartman.data.dao;

public interface SmDTOFactory {
    /**
     * The created command's type is meant to be TYPE_RCSOBJECT (0) or TYPE_RESULT (1), the
     * constants declared on ServerCommandDTO. Its parameters are kept in a raw List reached
     * through getParameter.
     */
    public ServerCommandDTO createServerCommandDTO();

    public ServerCommandParameterDTO createServerCommandParameterDTO(ServerCommandDTO parent);

    public ClientCommandDTO createClientCommandDTO();

    public ClientCommandParameterDTO createClientCommandParameterDTO(ClientCommandDTO parent);

    public OmaDmCommandDTO createOmaDmCommandDTO();

    public OmaDmCommandParameterDTO createOmaDmCommandParameterDTO(OmaDmCommandDTO parent);

    public OmaDmBootstrapDTO createOmaDmBootstrapDTO();

    public OmaDmProfileDTO createOmaDmProfileDTO();

    public OmaDmProfileTemplateDTO createOmaDmProfileTemplateDTO();

    public OmaDsSyncSourceDTO createOmaDsSyncSourceDTO();


    public CustomerDTO createCustomerDTO();

    public CustomerPropertyDTO createCustomerPropertyDTO(CustomerDTO parent);


    public DeviceDTO createDeviceDTO();

    public DeviceIconDTO createDeviceIconDTO();

    public DevicePropertyDTO createDevicePropertyDTO(DeviceDTO parent);

    public DeviceInformationDTO createDeviceInformationDTO(DeviceDTO parent);


    public DeviceTemplateDTO createDeviceTemplateDTO();

    public DeviceTemplatePropertyDTO createDeviceTemplatePropertyDTO(DeviceTemplateDTO parent);

    public DeviceGroupDTO createDeviceGroupDTO();


    public FileDTO createFileDTO();


    public OsDTO createOsDTO();


    public RcsMoDTO createRcsMoDTO();

    public RcsMoPropertyDTO createRcsMoPropertyDTO(RcsMoDTO parent);


    public TransitionDTO createTransitionDTO();

    public TransitionHistoryDTO createTransitionHistoryDTO();


    public SmartManUserDTO createSmartManUserDTO();

    public SmartManUserPropertyDTO createSmartManUserPropertyDTO(SmartManUserDTO parent);

    public SmartManRoleDTO createSmartManRoleDTO();


    public SmartManSystemDTO createSmartManSystemDTO();


    public ContactDTO createContactDTO();

    public ContactDetailDTO createContactDetailDTO(ContactDTO parent);

    public ContactBookDTO createContactBookDTO();

    public ContactGroupDTO createContactGroupDTO();


    public PublicationDTO createPublicationDTO();

    public PublicationFileDTO createPublicationFileDTO(PublicationDTO parent);

    public WinMobileProfileDTO createWinMobileProfileDTO();

    public WinMobileConvertedProfileDTO createWinMobileConvertedProfileDTO();

    public WinMobileProfileTemplateDTO createWinMobileProfileTemplateDTO();


    public BackupConfigDTO createBackupConfigDTO();


    /**
     * A traffic counter holds a customer, device, type, year and month, plus separate Long
     * properties day1 to day31 and a month sum. Code that works by day number must map that number
     * to the matching getDayN or setDayN.
     */
    public TrafficCounterDTO createTrafficCounterDTO();


    public DeletedDeviceDTO createDeletedDeviceDTO();


    public IOSMDMCommandDTO createIOSMDMCommandDTO();

    public IOSMDMBootstrapDTO createIOSMDMBootstrapDTO();


    public TaskBundleTaskDTO createTaskBundleTaskDTO();

    public DownloadCodeDTO createDownloadCodeDTO();

    /**
     * TaskBundleTaskPropertyDTO also declares a taskBundleTaskId setter, so the link to its parent
     * can be held as a plain id on the property as well as given here.
     */
    public TaskBundleTaskPropertyDTO createTaskBundleTaskPropertyDTO(TaskBundleTaskDTO parent);


    public BESOperationDTO createBESOperationDTO();

    public BESOperationPropertyDTO createBESOperationPropertyDTO(BESOperationDTO parent);


    public ComplianceCriteriaSetDTO createComplianceCriteriaSetDTO();

    public ComplianceCriteriaDTO createComplianceCriteriaDTO(ComplianceCriteriaSetDTO parent);

    public ComplianceViolationActionDTO createComplianceViolationActionDTO(ComplianceCriteriaDTO parent);


    public ComplianceViolationDTO createComplianceViolationDTO();

    public ComplianceViolationHistoryDTO createComplianceViolationHistoryDTO(ComplianceViolationDTO parent);

    public InstalledAppDTO createInstalledAppDTO();

    public InstalledAppProcessDTO createInstalledAppProcessDTO(InstalledAppDTO parent);

    public InstalledCertificateDTO createInstalledCertificateDTO(DeviceDTO parent);


    public InstalledProfileDTO createInstalledProfileDTO(DeviceDTO parent);


    /**
     * RedemptionCodeDTO declares no accessor for its RcsMo parent, so this argument is the only
     * place the link is named. The created code holds a code, status and udid string.
     */
    public RedemptionCodeDTO createRedemptionCodeDTO(RcsMoDTO parent);

    public WinPhoneEnrollmentDTO createWinPhoneEnrollmentDTO();

    public AssignedRcsMoDTO createAssignedRcsMoDTO();

    public VppUserDTO createVppUserDTO();

    /**
     * The only creator whose argument is a plain Integer rather than a parent DTO.
     */
    public UserCertificateDTO createUserCertificateDTO(Integer type);
}
