/*
 * Declares one access point for transactions and for the data access objects. A caller opens a
 * transaction with beginTransaction, gets DAOs from the getters, and ends with commitTransaction
 * or rollbackTransaction; isTransactionActive tells whether one is open. The getters take no
 * arguments, so any context a DAO needs has to come from the implementation's own state. Because
 * the interface extends Serializable, each non-transient field of an implementation must itself be
 * serializable, or serialization fails at runtime.
 */
package com.tornebex.smartman.data.dao;

import java.io.Serializable;

public interface SmDAOFactory extends Serializable {

    /**
     * Begin transaction
     */
    public void beginTransaction();

    /**
     * Will end and commit a current transaction <br/>
     */
    public void commitTransaction();

    /**
     * Will rollback a current transaction <br/>
     */
    public void rollbackTransaction();


    /**
     * Return true if a transaction is open
     *
     */
    public boolean isTransactionActive();

    public CustomerDAO getCustomerDAO();

    public OsDAO getOsDAO();

    public RcsMoDAO getRcsMoDAO();


    public FileDAO getFileDAO();


    public ClientCommandDAO getClientCommandDAO();

    /**
     * Returns the DAO for server command rows. Its insert, update and delete calls each take the
     * acting principal id, and a null id on delete removes the row physically instead of deleting
     * it logically.
     */
    public ServerCommandDAO getServerCommandDAO();


    public OmaDmBootstrapDAO getOmaDmBootstrapDAO();

    public OmaDmCommandDAO getOmaDmCommandDAO();

    public OmaDmProfileDAO getOmaDmProfileDAO();

    public OmaDmProfileTemplateDAO getOmaDmProfileTemplateDAO();

    public OmaDsSyncSourceDAO getOmaDsSyncSourceDAO();


    public DeviceDAO getDeviceDAO();

    public DeviceIconDAO getDeviceIconDAO();

    public DeviceGroupDAO getDeviceGroupDAO();

    public TransitionDAO getTransitionDAO();

    public TransitionHistoryDAO getTransitionHistoryDAO();

    public DeviceTemplateDAO getDeviceTemplateDAO();

    public SmartManUserDAO getSmartManUserDAO();

    public SmartManRoleDAO getSmartManRoleDAO();

    public SmartManSystemDAO getSmartManSystemDAO();


    public ContactDAO getContactDAO();

    public ContactBookDAO getContactBookDAO();

    public ContactGroupDAO getContactGroupDAO();


    public PublicationDAO getPublicationDAO();


    public WinMobileProfileDAO getWinMobileProfileDAO();

    public WinMobileConvertedProfileDAO getWinMobileConvertedProfileDAO();

    public WinMobileProfileTemplateDAO getWinMobileProfileTemplateDAO();


    public BackupConfigDAO getBackupConfigDAO();


    public TrafficCounterDAO getTrafficCounterDAO();


    public DeletedDeviceDAO getDeletedDeviceDAO();


    public IOSMDMCommandDAO getIOSMDMCommandDAO();

    public IOSMDMBootstrapDAO getIOSMDMBootstrapDAO();


    public TaskBundleTaskDAO getTaskBundleTaskDAO();

    public DownloadCodeDAO getDownloadCodeDAO();


    public BESOperationDAO getBESOperationDAO();

    public ComplianceCriteriaSetDAO getComplianceCriteriaSetDAO();

    public ComplianceViolationDAO getComplianceViolationDAO();

    public WinPhoneEnrollmentDAO getWinPhoneEnrollmentDAO();

    public AssignedRcsMoDAO getAssignedRcsMoDAO();

    public InstalledAppDAO getInstalledAppDAO();

    public VppUserDAO getVppUserDAO();

    public UserCertificateDAO getUserCertificateDAO();

}
