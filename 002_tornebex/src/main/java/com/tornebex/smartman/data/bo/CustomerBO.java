/*
 * Manages customer records and the data hanging off them: listing, counting, loading and saving
 * customers, cascading deletion, copying the MTA customer's settings into another customer,
 * password policy checks, grouping Apple VPP licenses per app, and building a list of unique
 * installed apps. Public methods bracket their DAO calls with begin, commit and rollback on the
 * shared `factory`, and map DAO failures to PersistenceException, UnknownException or a domain
 * exception. Deletion and cloning call private helpers in a fixed order, because later steps look
 * up rows that earlier steps created or cleared. Some helpers commit and reopen the transaction
 * partway through.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.communication.applevpp.AppleVPPClient;
import com.tornebex.smartman.communication.applevpp.entities.VPPLicenseWithUser;
import com.tornebex.smartman.data.bo.exception.CustomerAlreadyExistsException;
import com.tornebex.smartman.data.bo.exception.CustomerManagementException;
import com.tornebex.smartman.data.bo.exception.CustomerNotFoundException;
import com.tornebex.smartman.data.bo.exception.DevicesExistException;
import com.tornebex.smartman.data.bo.exception.PasswordTooWeakException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.bo.vpp.VppAppInformation;
import com.tornebex.smartman.data.dao.ComplianceCriteriaDTO;
import com.tornebex.smartman.data.dao.ComplianceCriteriaSetDAO;
import com.tornebex.smartman.data.dao.ComplianceCriteriaSetDTO;
import com.tornebex.smartman.data.dao.ComplianceViolationActionDTO;
import com.tornebex.smartman.data.dao.CustomerDTO;
import com.tornebex.smartman.data.dao.DeviceGroupDAO;
import com.tornebex.smartman.data.dao.DeviceGroupDTO;
import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.RcsMoDAO;
import com.tornebex.smartman.data.dao.RcsMoDTO;
import com.tornebex.smartman.data.dao.RcsMoPropertyDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.SmDTOFactory;
import com.tornebex.smartman.data.dao.VppUserDAO;
import com.tornebex.smartman.data.dao.VppUserDTO;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.tools.UserPasswordUtils;
import com.tornebex.smartman.tools.appsearch.AppSearchException;
import com.tornebex.smartman.tools.appsearch.IosAppSearch;
import com.tornebex.smartman.tools.appsearch.IosResult;
import com.tornebex.smartman.tools.x509.CertTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CustomerBO
{
  private final static Log logger = LogFactory.getLog(CustomerBO.class);

  /**
   * DAO factory shared by every method; it carries the current transaction. Most methods call
   * beginTransaction on it and end with commitTransaction or rollbackTransaction.
   * getDetailedInTransaction and assignMtaRcsMos instead run inside a transaction their caller
   * already opened.
   */
  SmDAOFactory factory;

  public CustomerBO()
  {
    // Taken from the BoUtil singleton's core DAO factory, so each CustomerBO works against that
    // factory rather than one of its own.
    factory = BoUtil.getInstance().getCoreDaoFactory();
  }

  /**
   * Runs the filtered select inside its own transaction and converts each CustomerDTO into a
   * Customer wrapper in the same order. Select failures become PersistenceException, unchecked
   * exceptions pass through, and anything else becomes UnknownException.
   */
  public Customer[] getList(final CustomerSortFilter filter) throws PersistenceException, UnknownException
  {
    CustomerDTO[] resultDto = null;
    Customer[] result = null;
    factory.beginTransaction();
    try
    {
      resultDto = factory.getCustomerDAO().selectCustomer(filter);
      factory.commitTransaction();
    }
    catch (SelectException e)
    {
      factory.rollbackTransaction();
      throw new PersistenceException("Could not create list of customers, filter=\"" + filter + "\"", e);
    }
    catch (RuntimeException e)
    {
      // Unchecked exceptions are rethrown unchanged after rollback. Without this clause the
      // Throwable branch below would wrap them in UnknownException.
      factory.rollbackTransaction();
      throw e;
    }
    catch (Throwable t)
    {
      factory.rollbackTransaction();
      throw new UnknownException("Could not create list of customers, filter=\"" + filter + "\"", t);
    }
    // The DTOs are wrapped only after the commit, so the transaction covers just the database
    // read.
    result = new Customer[resultDto.length];
    for (int i = 0; i < result.length; i++)
    {
      result[i] = new Customer(resultDto[i]);
    }
    return result;
  }

  /**
   * Same transaction and exception pattern as getList, but it returns the DAO's count for the
   * filter instead of loading rows.
   */
  public long getCount(final CustomerSortFilter filter) throws PersistenceException, UnknownException
  {
    factory.beginTransaction();
    try
    {
      long result = factory.getCustomerDAO().countCustomer(filter);
      factory.commitTransaction();
      return result;
    }
    catch (CountException e)
    {
      factory.rollbackTransaction();
      throw new PersistenceException("Could not get number of customers, filter=\"" + filter + "\"", e);
    }
    catch (RuntimeException e)
    {
      factory.rollbackTransaction();
      throw e;
    }
    catch (Throwable t)
    {
      factory.rollbackTransaction();
      throw new UnknownException("Could not get number of customers, filter=\"" + filter + "\"", t);
    }
  }

  /**
   * Loads one customer by id in its own transaction. A DtoNotFoundException becomes
   * CustomerNotFoundException, other lookup failures become PersistenceException,
   * IllegalArgumentException passes through unchanged, and anything else becomes UnknownException.
   */
  public Customer getDetailed(Integer id) throws PersistenceException, UnknownException, CustomerNotFoundException
  {
    factory.beginTransaction();
    CustomerDTO customerDto = null;
    try
    {
      customerDto = factory.getCustomerDAO().findCustomer(id);
      factory.commitTransaction();
    }
    catch (DtoNotFoundException e)
    {
      factory.rollbackTransaction();
      throw new CustomerNotFoundException("Could not find customer, id=\"" + id + "\"", e);
    }
    catch (FindException e)
    {
      factory.rollbackTransaction();
      throw new PersistenceException("Could not get customer , id=\"" + id + "\"", e);
    }
    catch (IllegalArgumentException e)
    {
      factory.rollbackTransaction();
      throw e;
    }
    catch (Throwable t)
    {
      factory.rollbackTransaction();
      throw new UnknownException("Could not get customer, id=\"" + id + "\"", t);
    }
    
    return new Customer(customerDto);
  }
  
  /**
   * Same lookup and exception mapping as getDetailed, but it neither begins nor ends a
   * transaction, so doRemove can call it inside the transaction its caller already opened.
   */
  private Customer getDetailedInTransaction(Integer id) throws PersistenceException, UnknownException, CustomerNotFoundException
  {
    CustomerDTO customerDto = null;
    try
    {
      customerDto = factory.getCustomerDAO().findCustomer(id);
    }
    catch (DtoNotFoundException e)
    {
      throw new CustomerNotFoundException("Could not find customer, id=\"" + id + "\"", e);
    }
    catch (FindException e)
    {
      throw new PersistenceException("Could not get customer , id=\"" + id + "\"", e);
    }
    catch (IllegalArgumentException e)
    {
      throw e;
    }
    catch (Throwable t)
    {
      throw new UnknownException("Could not get customer, id=\"" + id + "\"", t);
    }
    
    return new Customer(customerDto);
  }
  
  /**
   * Saves a customer in one transaction after rejecting duplicate names. A customer with a null id
   * is inserted and then given a root certificate, the default compliance criteria set and a
   * Default device group. A customer with an id is only updated. Any failure rolls everything
   * back.
   */
  public void setDetailed(Customer customer, String savedBy) throws PersistenceException, UnknownException, CustomerAlreadyExistsException
  {
    factory.beginTransaction();
    
    try
    {
      // Prüfen ob schon ein Kunde mit gleichem Namen existiert
      CustomerSortFilter customerFilter = new CustomerSortFilter();
      // The name check uses the DAO filter built by setNameForIEqual, so whether case matters
      // depends on that filter's implementation.
      customerFilter.setNameForIEqual(customer.getName());
      CustomerDTO[] existing = factory.getCustomerDAO().selectCustomer(customerFilter);
      //if customer is not new but already existent, and names match, continue
      if (existing.length == 1 && !existing[0].getId().equals(customer.getId()))
      {
        throw new CustomerAlreadyExistsException("Customer already exists, name=\"" + customer.getName() + "\"");
      }
      // Bei zwei existierenden ist auch was faul!
      if (existing.length > 1)
      {
        throw new CustomerAlreadyExistsException("Customer already exists, name=\"" + customer.getName() + "\"");
      }

      // A null id is how this method tells a new customer from an existing one.
      if (customer.getId() == null)
      {
        // new customer needs a root certificate and default policies
        factory.getCustomerDAO().insertCustomer(customer.getCustomerDTO(), savedBy);
        new CertTools().createRootCertificateIfNeeded(customer, false);
        // The customer is written again after the certificate step, so any changes
        // createRootCertificateIfNeeded made to the customer object reach the database in this
        // transaction.
        factory.getCustomerDAO().updateCustomer(customer.getCustomerDTO(), savedBy);
        // Generate the default criteria set and add it to the Default device group
        ComplianceCriteriaSetDTO complianceSet = createCustomersDefaultCriteriaSet(customer.getCustomerDTO(), factory, savedBy);
        DeviceGroupSortFilter groupFilter = new DeviceGroupSortFilter();
        groupFilter.setCustomer(customer.getId());
        groupFilter.setName("Default");
        DeviceGroupDTO[] groups = factory.getDeviceGroupDAO().selectDeviceGroup(groupFilter);
        // A Default group is created only when none exists for this customer, so an existing one
        // is not duplicated.
        if(groups == null || groups.length == 0)
        {
          SmDTOFactory dtoFactory = BoUtil.getInstance().getCoreDtoFactory();
          DeviceGroupDTO group = dtoFactory.createDeviceGroupDTO();
          group.setCustomerId(customer.getId());
          group.setName("Default");
          group.setDescription("Default");
          // The same default criteria set fills both the corporate and the employee slots of the
          // new group.
          group.setComplianceCriteriaSetCorporateDTO( complianceSet );
          group.setComplianceCriteriaSetEmployeeDTO( complianceSet );
          factory.getDeviceGroupDAO().insertDeviceGroup(group, savedBy);
        }
      }
      else
      {
        // existing customer needs no default settings and certificates
        factory.getCustomerDAO().updateCustomer(customer.getCustomerDTO(), savedBy);
      }
      
      // A single commit covers the insert, certificate, criteria set and group, or the plain
      // update for an existing customer.
      factory.commitTransaction();
    }
    catch(CustomerAlreadyExistsException e)
    {
      factory.rollbackTransaction();
      throw e;
    }
    catch (InsertException e)
    {
      factory.rollbackTransaction();
      throw new PersistenceException("Could not store customer , customer=\"" + customer + "\"", e);
    }
    catch (UpdateException e)
    {
      factory.rollbackTransaction();
      throw new PersistenceException("Could not store customer , customer=\"" + customer + "\"", e);
    }
    catch (IllegalArgumentException e)
    {
      factory.rollbackTransaction();
      throw e;
    }
    catch (Throwable t)
    {
      factory.rollbackTransaction();
      throw new UnknownException("Could not store customer , customer=\"" + customer + "\"", t);
    }
  }

  /**
   * Deletes one customer through doRemove in a transaction. DevicesExistException and
   * IllegalArgumentException pass through unchanged, DeleteException becomes PersistenceException,
   * and anything else becomes UnknownException.
   */
  public void remove(Integer id, String deletedBy) throws PersistenceException, UnknownException, DevicesExistException
  {
    factory.beginTransaction();
    try
    {
      doRemove(id, deletedBy);
      factory.commitTransaction();
    }
    catch(DevicesExistException e)
    {
      factory.rollbackTransaction();
      throw e;
    }
    catch(DeleteException e)
    {
      factory.rollbackTransaction();
      throw new PersistenceException("Could not delete customer, id=\"" + id + "\"", e);
    }
    catch (IllegalArgumentException e)
    {
      factory.rollbackTransaction();
      throw e;
    }
    catch (Throwable t)
    {
      factory.rollbackTransaction();
      throw new UnknownException("Could not delete, id=\"" + id + "\"", t);
    }
  }

  /**
   * Deletes several customers in one transaction with the same exception mapping as the single-id
   * overload. doRemove commits once per customer in the middle of its work, so a failure on a
   * later id leaves the committed steps of earlier ids in place.
   */
  public void remove(Integer[] ids, String deletedBy) throws PersistenceException, UnknownException, DevicesExistException
  {
    factory.beginTransaction();
    try
    {
      // The ids are processed in array order, and the first one that throws stops the loop.
      for (int i = 0; i < ids.length; i++)
      {
        doRemove(ids[i], deletedBy);
      }
      factory.commitTransaction();
    }
    catch(DevicesExistException e)
    {
      factory.rollbackTransaction();
      throw e;
    }
    catch(DeleteException e)
    {
      factory.rollbackTransaction();
      throw new PersistenceException("Could not delete customers, ids=\"" + ids + "\"", e);
    }
    catch (IllegalArgumentException e)
    {
      factory.rollbackTransaction();
      throw e;
    }
    catch (Throwable t)
    {
      factory.rollbackTransaction();
      throw new UnknownException("Could not delete, ids=\"" + ids + "\"", t);
    }
  }

  /**
   * Cascading delete of one customer and everything it owns. It first refuses if devices or VPP
   * users remain, then removes, in order: properties, contact books, owned device templates and OS
   * entries, device groups, compliance criteria sets, internal LDAP entries, admin users and
   * RcsMos, and finally the customer row. Each step wraps its own failure in DeleteException,
   * which names the step.
   */
  private void doRemove(Integer customerId, String deletedBy) throws IllegalArgumentException, DeleteException, DevicesExistException
  {
    Customer customer = null;
    try
    {
      // Loading the customer first confirms it exists and gives the properties step a Customer to
      // change. Any failure to load becomes DeleteException.
      customer = getDetailedInTransaction(customerId);
    }
    catch (Exception e)
    {
      throw new DeleteException("could not load customer with id=\"" + customerId + "\"", e);
    }
    logger.info("removing customer \"" + customer + "\", deletedBy=\"" + deletedBy + "\"");
    // check if there are still any devices
    long deviceCount = 0;
    try
    {
      // A fresh DeviceBO scoped to this customer supplies the device count used as a guard.
      DeviceBO bo = new DeviceBO();
      bo.setCustomerId(customerId);
      DeviceSortFilter filter = new DeviceSortFilter();
      filter.setCustomer(customerId);
      deviceCount = bo.getCount(filter);
    }
    catch (Exception e)
    {
      logger.info("customer still has " + deviceCount + " devices, remove cancelled");
      throw new DeleteException("could not count devices of customer \"" + customer + "\"", e);
    }
    // Devices are never deleted here; any remaining device stops the whole removal with
    // DevicesExistException.
    if (deviceCount > 0)
    {
      throw new DevicesExistException("could not delete customer, devices must be deleted manually first");
    }
    
    long vppuserCount = 0;
    try
    {
      // VPP users act as a guard in the same way, but remaining ones raise a plain DeleteException
      // rather than DevicesExistException.
      VppUserBO vvpUserBO = new VppUserBO();
      VppUserSortFilter vppUserFilter = new VppUserSortFilter();
      vppUserFilter.setCustomer(customerId);
      vvpUserBO.setCustomerId(customerId);
      vppuserCount = vvpUserBO.getCount(vppUserFilter);
    }
    catch (Throwable t)
    {
      throw new DeleteException("could not count vpp users of customer \"" + customer + "\"", t);
    }

    if (vppuserCount > 0)
    {
      throw new DeleteException("could not delete customer, vpp user must be deleted manually first");
    }
    // remove all related objects from customer
    // delete customer properties first and commit them in a separate transaction
    try
    {
      // The count is read before the properties are replaced with an empty array, so it can be
      // logged afterwards.
      int numberOfProps = customer.getProperties().length;
      customer.setProperties(new CustomerProperty[0]);
      factory.getCustomerDAO().updateCustomer(customer.getCustomerDTO(), deletedBy);
      // This commits the emptied properties and opens a new transaction for the later steps. A
      // later rollback therefore does not bring the properties back.
      factory.commitTransaction();
      factory.beginTransaction();
      logger.info("removed " + numberOfProps + " customer properties");
    }
    catch(Exception e)
    {
      factory.rollbackTransaction();
      throw new DeleteException("could not delete customer properties of customer \"" + customer + "\"", e);
    }
    try
    {
      // Every contact book the filtered list returns for this customer is removed through
      // ContactBookBO, one at a time.
      ContactBookBO bo = new ContactBookBO();
      bo.setCustomerId(customerId);
      ContactBookSortFilter filter = new ContactBookSortFilter();
      filter.setCustomer(customerId);
      ContactBook[] entries = bo.getList(filter);
      for (ContactBook entry : entries)
      {
        bo.remove(entry.getId(), deletedBy);
      }
      logger.info("removed " + entries.length + " contact books");
    }
    catch(Exception e)
    {
      throw new DeleteException("could not delete contact books of customer \"" + customer + "\"", e);
    }
    try
    {
      DeviceTemplateBO bo = new DeviceTemplateBO();
      bo.setCustomerId(customerId);
      DeviceTemplateSortFilter filter = new DeviceTemplateSortFilter();
      filter.setCustomer(customerId);
      DeviceTemplate[] entries = bo.getList(filter);
      int deleted = 0;
      for (DeviceTemplate entry : entries)
      {
        // The template list may include entries whose customer id is null or another id; only
        // templates owned by this customer are removed and counted.
        if (entry.getDeviceTemplateDTO().getCustomerId() != null && entry.getDeviceTemplateDTO().getCustomerId().equals(customerId))
        {
          bo.remove(entry.getId(), deletedBy);
          deleted++;
        }
      }
      logger.info("removed " + deleted + " device templates");
    }
    catch(Exception e)
    {
      throw new DeleteException("could not delete device templates of customer \"" + customer + "\"", e);
    }
    try
    {
      OsBO bo = new OsBO();
      bo.setCustomerId(customerId);
      OsSortFilter filter = new OsSortFilter();
      filter.setCustomer(customerId);
      Os[] entries = bo.getList(filter);
      int deleted = 0;
      for (Os entry : entries)
      {
        // Same ownership check as for device templates: OS entries with a null or different
        // customer id stay.
        if(entry.getOsDTO().getCustomerId() != null && entry.getOsDTO().getCustomerId().equals(customerId))
        {
          bo.remove(entry.getId(), deletedBy);
          deleted++;
        }
      }
      logger.info("removed " + deleted + " os");
    }
    catch(Exception e)
    {
      throw new DeleteException("could not delete os of customer \"" + customer + "\"", e);
    }
    try
    {
      DeviceGroupBO bo = new DeviceGroupBO();
      bo.setCustomerId(customerId);
      DeviceGroupSortFilter filter = new DeviceGroupSortFilter();
      filter.setCustomer(customerId);
      DeviceGroup[] entries = bo.getList(filter);
      for (DeviceGroup entry : entries)
      {
        // Both criteria-set references are set to null on the entry before removal. Device groups
        // are removed before the criteria sets they point to.
        entry.setComplianceCriteriaSetCorporate(null);
        entry.setComplianceCriteriaSetEmployee(null);
        bo.remove(entry.getId(), deletedBy);
      }
      logger.info("removed " + entries.length + " device groups");
    }
    catch(Exception e)
    {
      throw new DeleteException("could not delete device groups of customer \"" + customer + "\"", e);
    }
    try
    {
      // Compliance criteria sets are removed only after the device groups that referred to them
      // are gone.
      ComplianceCriteriaSetBO bo = new ComplianceCriteriaSetBO();
      bo.setCustomerId(customerId);
      ComplianceCriteriaSetSortFilter filter = new ComplianceCriteriaSetSortFilter();
      filter.setCustomer(customerId);
      ComplianceCriteriaSet[] entries = bo.getList(filter);
      for (ComplianceCriteriaSet entry : entries)
      {
        bo.remove(entry.getId(), deletedBy);
      }
      logger.info("removed " + entries.length + " compliance criteria sets");
    }
    catch(Exception e)
    {
      throw new DeleteException("could not delete compliance criteria sets of customer \"" + customer + "\"", e);
    }
    LdapModifyBO ldapModifyBo = null;
    try
    {
      // Connection details for the internal LDAP server come from BoUtil.
      LdapServerConfig internalLdapConfig = new LdapServerConfig();
      internalLdapConfig.setPrimaryUrl(BoUtil.getInstance().getCoreInternalLdapUrl());
      internalLdapConfig.setLookupUser(BoUtil.getInstance().getCoreInternalLdapUser());
      internalLdapConfig.setLookupPassword(BoUtil.getInstance().getCoreInternalLdapUserPassword());
      // no search base set for the internal ldap server
      ldapModifyBo = new LdapModifyBO();
      ldapModifyBo.connect(internalLdapConfig);
      // Customers without entries on the internal LDAP server skip removal instead of failing.
      if(ldapModifyBo.isCustomerExisting(customerId))
      {
        ldapModifyBo.removeCustomer(customerId);
        logger.info("removed internal ldap entries");
      }
    }
    catch(Exception e)
    {
      throw new DeleteException("could not delete internal ldap users of customer \"" + customer + "\"", e);
    }
    finally
    {
      // The LDAP connection is closed whether removal succeeded or failed. A close error is only
      // logged, so it cannot hide the original exception.
      if(ldapModifyBo != null)
      {
        try
        {
          ldapModifyBo.close();
        }
        catch(Exception e)
        {
          logger.warn("could not close ldapModifyBo", e);
        }
      }
    }
    try
    {
      // Admin users of the customer are listed and removed one at a time through SmartManUserBO.
      SmartManUserBO bo = new SmartManUserBO();
      bo.setCustomerId(customerId);
      SmartManUserSortFilter filter = new SmartManUserSortFilter();
      filter.setCustomer(customerId);
      SmartManUser[] entries = bo.getList(filter);
      for (SmartManUser entry : entries)
      {
        bo.remove(entry.getId(), deletedBy);
      }
      logger.info("removed " + entries.length + " admin users");
    }
    catch(Exception e)
    {
      throw new DeleteException("could not delete admin users of customer \"" + customer + "\"", e);
    }
    try
    {
      // remove RcsMos in a fixed order: task bundles and client commands first
      removeRcsMos(customerId, "TaskBundle", false, false, deletedBy);
      removeRcsMos(customerId, "ClientCommand", false, false, deletedBy);
      // The calls then cover untyped RcsMos in command bundle mode, then in client mode, then with
      // neither mode set.
      removeRcsMos(customerId, null, false, true, deletedBy);
      removeRcsMos(customerId, null, true, false, deletedBy);
      removeRcsMos(customerId, null, false, false, deletedBy);
    }
    catch(Exception e)
    {
      throw new DeleteException("could not delete rcsmos of customer \"" + customer + "\"", e);
    }
    
    // The customer row is deleted last, after all dependants are gone. A DeleteException from this
    // call reaches the caller directly, without a step-specific message.
    factory.getCustomerDAO().deleteCustomer(customerId, deletedBy);
    logger.info("customer \"" + customer + "\" successfully removed");
  }

  /**
   * Lists this customer's RcsMos for one type and mode combination. Entries flagged as assigned
   * from the MTA customer are only unlinked from this customer, and all others are deleted. Both
   * flags are set on the BO and on the filter so that the listing and later lookups use the same
   * mode.
   */
  private void removeRcsMos(Integer customerId, String rcsMoType, boolean clientMode, boolean cmdBundleMode, String deletedBy) throws Exception
  {
    RcsMoBO bo = new RcsMoBO();
    bo.setCustomerId(customerId);
    RcsMoSortFilter filter = new RcsMoSortFilter();
    filter.setCustomer(customerId);
    filter.setType(rcsMoType);
    // setClientMode and setCommandBundleMode are applied only when their flag is true, so each
    // combination needs its own call.
    if(clientMode)
    {
      bo.setClientMode(true);
      filter.setClientMode();
    }
    if(cmdBundleMode)
    {
      bo.setCommandBundleMode(true);
      filter.setCommandBundleMode();
    }
    RcsMo[] entries = bo.getList(filter);
    RcsMoDAO rcsDao = factory.getRcsMoDAO();
    int deleted = 0;
    int unassigned = 0;
    for (RcsMo entry : entries)
    {
      // RcsMos assigned from the MTA customer belong to it and are shared, so they are kept and
      // only this customer's id is removed from them.
      if(entry.isAssignedFromMta())
      {
        // The BO is switched to the MTA customer to load the shared entry, then switched back
        // below for owned entries. The BO therefore has to be set again for every entry.
        bo.setCustomerId(Customer.MTA_CUSTOMER_ID);
        RcsMo toRemove = bo.getDetailed(entry.getId());
        logger.debug("unassigning rcsMo \"" + toRemove + "\"");
        // prepare array of customer ids without the given customerId
        Integer[] before = toRemove.getRelatedCustomers();
        // The new array is one slot smaller, matching the single id removed. Example: related [1,
        // 5, 9] with customerId 5 becomes [1, 9].
        Integer[] after = new Integer[before.length - 1];
        int afterPos = 0;
        for(int i = 0; i < before.length; i++)
        {
          if(!before[i].equals(customerId))
          {
            after[afterPos++] = before[i];
          }
        }
        toRemove.setRelatedCustomers(after);
        try
        {
          // The unlink is written straight through the DAO using the entry's DTO, not through the
          // BO's remove.
          rcsDao.updateRcsMo(toRemove.dto, deletedBy);
          unassigned++;
        }
        catch(Exception e)
        {
          logger.error("could not update unassigned rcsMo \"" + toRemove + "\"", e);
          throw e;
        }
      }
      else
      {
        // Entries owned by this customer are loaded and deleted through the BO with its customer
        // scope.
        bo.setCustomerId(customerId);
        RcsMo toRemove = bo.getDetailed(entry.getId());
        logger.debug("removing rcsMo \"" + toRemove + "\"");
        bo.remove(toRemove.getId(), deletedBy);
        deleted++;
      }
    }
    logger.info("removed " + deleted + " and unassigned " + unassigned + " " + (rcsMoType == null ? "other" : rcsMoType) + " rcsmos (clientMode=" + clientMode + ", cmdBundleMode=" + cmdBundleMode + ")");
  }

  /**
   * clones all settings of MTA customer to given customer except:
   *  LDAP configuration, customer name, device limit, valid until and enabled state, rcsmos. These will be assigned
   */
  public void cloneMtaSettingsAndAssignRcsMos(Customer destination, String savedBy) throws CustomerManagementException
  {
    // Loads the MTA customer, then runs each step in sequence, each with its own transaction.
    // Device groups are cleared first, criteria sets must exist before groups are linked to them,
    // and groups must exist before the properties step can remap group ids. A failure partway
    // leaves earlier steps committed.
    logger.info("cloning settings and assigning all rcs mos for customer \"" + destination + "\" from mta customer");
    Customer mta = null;
    try
    {
      // Any failure to load the MTA customer, including not found, becomes
      // CustomerManagementException.
      mta = getDetailed(Customer.MTA_CUSTOMER_ID);
    }
    catch (Exception e)
    {
      throw new CustomerManagementException("could not load MTA customer", e);
    }
    // new customers are filled with default data, so remove all and clone current data
    removeAllDeviceGroups(destination, savedBy);
    // This step also deletes the destination's existing criteria sets before copying the MTA ones.
    cloneComplianceSettings(mta, destination, savedBy);
    // Groups are matched to the criteria sets copied in the previous step by name, so this call
    // has to come after cloneComplianceSettings.
    cloneDeviceGroups(mta, destination, savedBy);
    // assign the rcs mos in a separate transaction
    assignAllMtaRcsMos(destination, savedBy);
    // Runs last because it remaps device group ids to destination groups that cloneDeviceGroups
    // created.
    cloneAllCustomerProperties(mta, destination, savedBy);
  }

  /**
   * clone all properties except license, platform, certificate, nac and ldap settings,
   * valid until and enabled state; also copies the technical contact data
   */
  private void cloneAllCustomerProperties(Customer source, Customer destination, String savedBy) throws CustomerManagementException
  {
    // Copies every property not on the skip list onto the destination. Properties ending in a
    // platform devicegroupid suffix are then remapped from the source's group ids to the
    // destination's same-named groups. The technical contact fields are also copied, and
    // everything is saved in one transaction.
    logger.info("cloning customer properties for customer \"" + destination + "\" from source customer \"" + source + "\"");
    // skip settings not to be copied to clone destination
    for(CustomerProperty srcProp : source.getProperties())
    {
      // Keys are skipped by exact match or, for the reap, nac and ldap families, by prefix. The
      // prefix "ldap" and the exact key "LDAP" differ in case, so both are listed.
      if(srcProp.getPropertyKey().equals("general.allowAdminLocate") ||
         srcProp.getPropertyKey().equals("general.locate") ||
         srcProp.getPropertyKey().equals("general.disabled") ||
         srcProp.getPropertyKey().equals("general.maxDevices") ||
         srcProp.getPropertyKey().equals("general.validUntil") ||
         srcProp.getPropertyKey().equals("LDAP") ||
         srcProp.getPropertyKey().equals("PLATFORM_BLACKBERRY_ENABLED") ||
         srcProp.getPropertyKey().equals("PLATFORM_ANDROID_ENABLED") ||
         srcProp.getPropertyKey().equals("PLATFORM_IOS_ENABLED") ||
         srcProp.getPropertyKey().equals("PLATFORM_OTHER_ENABLED") ||
         srcProp.getPropertyKey().equals("PLATFORM_SYMBIAN_ENABLED") ||
         srcProp.getPropertyKey().equals("PLATFORM_WINDOWSMOBILE_ENABLED") ||
         srcProp.getPropertyKey().equals("PLATFORM_WINDOWSPHONE_ENABLED") ||
         srcProp.getPropertyKey().equals("core.ServerFqdn") ||
         srcProp.getPropertyKey().equals("X509_ROOT_CERT") ||
         srcProp.getPropertyKey().equals("X509_ROOT_CERT_PRIVATE_KEY") ||
         srcProp.getPropertyKey().equals("X509_ROOT_CERT_PUBLIC_KEY") ||
         srcProp.getPropertyKey().equals("advancedLicense.number") ||
         srcProp.getPropertyKey().equals("advancedLicense.validUntil") ||
         srcProp.getPropertyKey().equals("advancedLicense.activeKey") ||
         srcProp.getPropertyKey().startsWith("reap.cert.b64data.") ||
         srcProp.getPropertyKey().startsWith("reap.cert.fingerprint.") ||
         srcProp.getPropertyKey().startsWith("nac.cert.b64data.") ||
         srcProp.getPropertyKey().startsWith("nac.cert.fingerprint.") ||
         srcProp.getPropertyKey().startsWith("nac.ciscoise.password") ||
         srcProp.getPropertyKey().startsWith("nac.ciscoise.redirectUrl") ||
         srcProp.getPropertyKey().startsWith("nac.ciscoise.username") ||
         srcProp.getPropertyKey().startsWith("nac.checkpoint.username") ||
         srcProp.getPropertyKey().startsWith("nac.checkpoint.password") ||
         srcProp.getPropertyKey().startsWith("nac.type") ||
         srcProp.getPropertyKey().startsWith("ldap"))
      {
        continue;
      }
      // Copying happens in memory before the transaction opens. Nothing is stored until
      // updateCustomer below.
      destination.setProperty(srcProp.getPropertyKey(), srcProp.getValue());
    }
    // Find destination device group by name of groups assigned to MTA customer
    try
    {
      // The remap loop reads destination.getProperties(), so it sees the values just copied, which
      // are still the source's group ids.
      factory.beginTransaction();
      for(CustomerProperty destProp : destination.getProperties())
      {
        // Only these four platform suffixes hold device group ids; other properties keep their
        // copied values.
        if(destProp.getPropertyKey().endsWith(".android.devicegroupid") || 
           destProp.getPropertyKey().endsWith(".ios.devicegroupid") ||
           destProp.getPropertyKey().endsWith(".winmobile.devicegroupid") ||
           destProp.getPropertyKey().endsWith(".winphone.devicegroupid"))
        {
          DeviceGroupDAO groupDao = factory.getDeviceGroupDAO();
          // are device groups assigned to this property name?
          Integer groupId = Integer.parseInt(destProp.getValue());
          // -1 means no group is assigned and stays as is. A non-numeric value makes parseInt
          // throw, which the catch below turns into CustomerManagementException.
          if(!groupId.equals(-1))
          {
            // first get the device group assigned to MTA customer
            DeviceGroupDTO sourceGroup = groupDao.findDeviceGroup(groupId);
            // now find the device group with corresponding name of current destination customer
            DeviceGroupSortFilter dgf = new DeviceGroupSortFilter();
            // Example: the source property holds 12, group 12 is named "Sales", and the
            // destination's only "Sales" group has id 40, so the property becomes "40".
            dgf.setCustomer(destination.getId());
            dgf.setNameForIEqual(sourceGroup.getName());
            DeviceGroupDTO[] destinationGroups = groupDao.selectDeviceGroup(dgf);
            // Zero or several same-named destination groups abort the clone, because the target
            // cannot be chosen.
            if(destinationGroups.length != 1)
            {
              throw new CustomerManagementException("found " + destinationGroups.length + " device groups with name=\"" + sourceGroup.getName() + "\", but should have been exactly one");
            }
            // update destination customer property accordingly
            destProp.setValue(String.valueOf(destinationGroups[0].getId()));
          }
        }
      }

      // The technical contact fields travel with the properties, so one update writes them
      // together.
      destination.setTechnicalContactForename(source.getTechnicalContactForename());
      destination.setTechnicalContactSurname(source.getTechnicalContactSurname());
      destination.setTechnicalContactEmail(source.getTechnicalContactEmail());
      destination.setTechnicalContactPhoneNumber(source.getTechnicalContactPhoneNumber());
      destination.setTechnicalContactMobilePhoneNumber(source.getTechnicalContactMobilePhoneNumber());
      destination.setTechnicalContactAdditionalInfo(source.getTechnicalContactAdditionalInfo());

      // A single update stores the copied properties, the remapped group ids and the contact
      // fields.
      factory.getCustomerDAO().updateCustomer(destination.getCustomerDTO(), savedBy);
      factory.commitTransaction();
    }
    catch(Exception e)
    {
      factory.rollbackTransaction();
      throw new CustomerManagementException("could not clone customer properties", e);
    }
  }

  /**
   * Adds the destination to the related customers of the MTA customer's RcsMos in one transaction:
   * command bundle mode first, then client mode, then untyped, then TaskBundle, then
   * ClientCommand. This is the reverse of the order removeRcsMos uses when a customer is deleted.
   * Any failure rolls back all of them.
   */
  private void assignAllMtaRcsMos(Customer destination, String savedBy) throws CustomerManagementException
  {
    logger.info("assigning all rcs mos for customer \"" + destination + "\" from mta customer");
    try
    {
      factory.beginTransaction();
      // The shared factory is passed in, so every update lands in the transaction opened just
      // above.
      assignMtaRcsMos(destination.getId(), null, false, true, savedBy, factory);
      assignMtaRcsMos(destination.getId(), null, true, false, savedBy, factory);
      assignMtaRcsMos(destination.getId(), null, false, false, savedBy, factory);
      assignMtaRcsMos(destination.getId(), "TaskBundle", false, false, savedBy, factory);
      assignMtaRcsMos(destination.getId(), "ClientCommand", false, false, savedBy, factory);
      factory.commitTransaction();
    }
    catch(Exception e)
    {
      factory.rollbackTransaction();
      throw new CustomerManagementException("could not assign rcs mos", e);
    }
  }

  /**
   * Lists the MTA customer's RcsMos for one type and mode combination and links idToAssign to each
   * one not yet linked. The contains check makes repeated or overlapping calls add the id at most
   * once, and only actual additions are written and counted.
   */
  private void assignMtaRcsMos(Integer idToAssign, String rcsMoType, boolean clientMode, boolean cmdBundleMode, String savedBy, SmDAOFactory daoFactory) throws Exception
  {
    RcsMoBO bo = new RcsMoBO();
    bo.setCustomerId(Customer.MTA_CUSTOMER_ID);
    RcsMoSortFilter filter = new RcsMoSortFilter();
    filter.setCustomer(Customer.MTA_CUSTOMER_ID);
    filter.setType(rcsMoType);
    if(clientMode)
    {
      bo.setClientMode(true);
      filter.setClientMode();
    }
    if(cmdBundleMode)
    {
      bo.setCommandBundleMode(true);
      filter.setCommandBundleMode();
    }
    RcsMo[] entries = bo.getList(filter);
    int assigned = 0;
    for (RcsMo entry : entries)
    {
      RcsMoDTO toAssign = entry.getRcsMoDTO();
      logger.debug("assigning rcsMo \"" + toAssign + "\"");
      // The related customers collection is changed in place on the entry's DTO and then saved
      // through the passed-in factory's DAO.
      if (!toAssign.getRelatedCustomers().contains(idToAssign))
      {
        toAssign.getRelatedCustomers().add(idToAssign);
        daoFactory.getRcsMoDAO().updateRcsMo(toAssign, savedBy);
        assigned++;
      }
    }
    logger.info("assigned " + assigned + " " + (rcsMoType == null ? "other" : rcsMoType) + " rcsmos (clientMode=" + clientMode + ", cmdBundleMode=" + cmdBundleMode + ")");
  }

  /**
   * Deletes all device groups of the customer in one transaction. Any failure, during the select
   * or any delete, rolls back and becomes CustomerManagementException.
   */
  private void removeAllDeviceGroups(Customer customer, String deletedBy) throws CustomerManagementException
  {
    logger.info("removing all device groups of customer \"" + customer + "\"");
    DeviceGroupDAO groupDao = factory.getDeviceGroupDAO();
    DeviceGroupSortFilter filter = new DeviceGroupSortFilter();
    filter.setCustomer(customer.getId());
    DeviceGroupDTO[] groups = null;
    factory.beginTransaction();
    try
    {
      groups = groupDao.selectDeviceGroup(filter);
    }
    catch(Exception e)
    {
      factory.rollbackTransaction();
      throw new CustomerManagementException("could not get list of device groups of customer \"" + customer + "\"", e);
    }
    // Groups are deleted through the DAO directly, one at a time, in the order the select returned
    // them.
    for (DeviceGroupDTO group : groups)
    {
      try
      {
        groupDao.deleteDeviceGroup(group, deletedBy);
      }
      catch(Exception e)
      {
        factory.rollbackTransaction();
        throw new CustomerManagementException("could not delete device group \"" + group + "\" of customer \"" + customer + "\"", e);
      }
    }
    factory.commitTransaction();
  }

  /**
   * Replaces the destination's compliance criteria sets with copies of the source's in one
   * transaction. The copy is deep: sets, their criteria and each criterion's actions get new DTOs.
   * Actions keyed "transfer_taskbundle" are left out.
   */
  private void cloneComplianceSettings(Customer source, Customer destination, String savedBy) throws CustomerManagementException
  {
    logger.info("cloning compliance criteria sets for customer \"" + destination + "\" from mta customer \"" + source + "\"");
    SmDTOFactory dtoFactory = BoUtil.getInstance().getCoreDtoFactory();
    factory.beginTransaction();
    try
    {
      ComplianceCriteriaSetDAO criteriaDao = factory.getComplianceCriteriaSetDAO();
      ComplianceCriteriaSetSortFilter filter = new ComplianceCriteriaSetSortFilter();
      filter.setCustomer(destination.getId());
      ComplianceCriteriaSetDTO[] critSets = null;
      try
      {
        critSets = criteriaDao.selectComplianceCriteriaSet(filter);
        if(critSets.length > 0)
        {
          logger.info("removing existing compliance criteria set for customer \"" + destination + "\"");
        }
        for(ComplianceCriteriaSetDTO critSet : critSets)
        {
          // Existing destination sets are deleted with a null user before copying, so the result
          // holds only the source's sets.
          criteriaDao.deleteComplianceCriteriaSet(critSet, null);
        }
      }
      catch (Exception e)
      {
        throw new CustomerManagementException("could not query criteria sets for customer=\"" + source + "\"", e);
      }
  
      // The same filter object is reused and pointed at the source customer.
      filter.setCustomer(source.getId());
      critSets = null;
      try
      {
        critSets = criteriaDao.selectComplianceCriteriaSet(filter);
      }
      catch (Exception e)
      {
        throw new CustomerManagementException("could not query criteria sets for customer=\"" + source + "\"", e);
      }
      // no compliance set configured at the source: skip without error
      if(critSets.length < 1)
      {
        logger.info("could not clone mta compliance set, because it is not configured");
        // The commit keeps the deletion of the destination's sets even when there is nothing to
        // copy.
        factory.commitTransaction();
        return;
      }
      
      // Each clone is built from the dtoFactory and filled field by field. The source DTOs are
      // never reused, so the source sets stay unchanged.
      for (ComplianceCriteriaSetDTO critSet : critSets)
      {
        logger.info("cloning criteria set \"" + critSet + "\"");
        ComplianceCriteriaSetDTO clone = dtoFactory.createComplianceCriteriaSetDTO();
        clone.setCustomerId(destination.getId());
        clone.setName(critSet.getName());
        clone.setDescription(critSet.getDescription());
        clone.setAndroidEnabled(critSet.getAndroidEnabled());
        clone.setBlackBerryEnabled(critSet.getBlackBerryEnabled());
        clone.setIOSEnabled(critSet.getIOSEnabled());
        clone.setSymbianEnabled(critSet.getSymbianEnabled());
        clone.setWinMobileEnabled(critSet.getWinMobileEnabled());
        clone.setWinPhoneEnabled(critSet.getWinPhoneEnabled());
        Set<ComplianceCriteriaDTO> sourceCrits = critSet.getCriteria();
        Set<ComplianceCriteriaDTO> newCrits = new HashSet<ComplianceCriteriaDTO>();
        for (ComplianceCriteriaDTO sourceCrit : sourceCrits)
        {
          // Each new criterion is created against the clone set, and each new action against the
          // new criterion, so children point at their new parents.
          ComplianceCriteriaDTO newCrit = dtoFactory.createComplianceCriteriaDTO(clone);
          newCrit.setPlatform(sourceCrit.getPlatform());
          newCrit.setCriteriaKey(sourceCrit.getCriteriaKey());
          newCrit.setValue(sourceCrit.getValue());
          Set<ComplianceViolationActionDTO> sourceActions = sourceCrit.getActions();
          Set<ComplianceViolationActionDTO> newActions = new HashSet<ComplianceViolationActionDTO>();
          for (ComplianceViolationActionDTO sourceAction : sourceActions)
          {
            // skip task bundle transfer actions for customer cloning
            if(sourceAction.getActionKey().equals("transfer_taskbundle"))
            {
              continue;
            }
            ComplianceViolationActionDTO newAction = dtoFactory.createComplianceViolationActionDTO(newCrit);
            newAction.setActionKey(sourceAction.getActionKey());
            newAction.setValue(sourceAction.getValue());
            newActions.add(newAction);
          }
          newCrit.setActions(newActions);
          newCrits.add(newCrit);
        }
        clone.setCriteria(newCrits);
        try
        {
          // An insert failure aborts the loop, and the outer catch rolls back every set copied so
          // far together with the earlier deletion.
          criteriaDao.insertComplianceCriteriaSet(clone, savedBy);
        }
        catch (Exception e)
        {
          throw new CustomerManagementException("could not save cloned criteria set for source customer \"" + source + "\" and target customer \"" + destination + "\" and criteria set \"" + clone + "\"", e);
        }
      }
      factory.commitTransaction();
    }
    catch(CustomerManagementException e)
    {
      // Only CustomerManagementException is caught here; it is rethrown after rollback.
      factory.rollbackTransaction();
      throw e;
    }
  }

  /**
   * Links each source device group to a destination group, matched by name ignoring case or newly
   * created. It then points the group's corporate and employee criteria-set slots at destination
   * sets whose names equal the source group's sets. Everything runs in one transaction.
   */
  private void cloneDeviceGroups(Customer source, Customer destination, String savedBy) throws CustomerManagementException
  {
    logger.info("cloning device groups for customer \"" + destination + "\" from source customer \"" + source + "\"");
    SmDTOFactory dtoFactory = BoUtil.getInstance().getCoreDtoFactory();
    factory.beginTransaction();
    try
    {
      DeviceGroupDAO groupDao = factory.getDeviceGroupDAO();
      DeviceGroupDTO[] sourceGroups = null;
      DeviceGroupDTO[] destinationGroups = null;
      try
      {
        DeviceGroupSortFilter dgf = new DeviceGroupSortFilter();
        dgf.setCustomer(source.getId());
        sourceGroups = groupDao.selectDeviceGroup(dgf);
      }
      catch (Exception e)
      {
        throw new CustomerManagementException("could not query device groups of source customer=\"" + source + "\"", e);
      }
      try
      {
        DeviceGroupSortFilter dgf = new DeviceGroupSortFilter();
        dgf.setCustomer(destination.getId());
        destinationGroups = groupDao.selectDeviceGroup(dgf);
      }
      catch (Exception e)
      {
        throw new CustomerManagementException("could not query device groups of destination customer=\"" + destination + "\"", e);
      }

      ComplianceCriteriaSetDAO criteriaDao = factory.getComplianceCriteriaSetDAO();
      ComplianceCriteriaSetSortFilter filter = new ComplianceCriteriaSetSortFilter();
      filter.setCustomer(destination.getId());
      ComplianceCriteriaSetDTO[] destinationCritSets = null;
      try
      {
        // The destination's criteria sets are read here, after cloneComplianceSettings has
        // replaced them, so they are the fresh copies.
        destinationCritSets = criteriaDao.selectComplianceCriteriaSet(filter);
      }
      catch (Exception e)
      {
        throw new CustomerManagementException("could not query criteria sets for customer=\"" + destination + "\"", e);
      }
      
      // now we can clone the device groups together with their compliance criteria sets
      for(DeviceGroupDTO sourceGroup : sourceGroups)
      {
        DeviceGroupDTO group = null;
        for(DeviceGroupDTO destinationGroup : destinationGroups)
        {
          // Names are compared ignoring case, so a source group "Default" reuses a destination
          // group "default" instead of creating a second one.
          if(destinationGroup.getName().equalsIgnoreCase(sourceGroup.getName()))
          {
            group = destinationGroup;
            break;
          }
        }
        // A group created here gets its name and description copied from the source, and its
        // criteria sets are assigned below.
        if(group == null)
        {
          group = dtoFactory.createDeviceGroupDTO();
          group.setCustomerId(destination.getId());
          group.setName(sourceGroup.getName());
          group.setDescription(sourceGroup.getDescription());
          try
          {
            groupDao.insertDeviceGroup(group, savedBy);
          }
          catch (Exception e)
          {
            throw new CustomerManagementException("could not save cloned device group for source customer \"" + source + "\" and target customer \"" + destination + "\" and device group \"" + group + "\"", e);
          }
        }
        // the existing criteria sets have been deleted and new ones created, so we have to find them by name
        String critSetNameCorp = sourceGroup.getComplianceCriteriaSetCorporateDTO().getName();
        // Criteria sets are matched by exact name, unlike groups. If no destination set has the
        // name, that slot keeps its previous value.
        String critSetNameEmpl = sourceGroup.getComplianceCriteriaSetEmployeeDTO().getName();
        for (ComplianceCriteriaSetDTO destinationCritSet : destinationCritSets)
        {
          if(destinationCritSet.getName().equals(critSetNameCorp))
          {
            group.setComplianceCriteriaSetCorporateDTO(destinationCritSet);
          }
          if(destinationCritSet.getName().equals(critSetNameEmpl))
          {
            group.setComplianceCriteriaSetEmployeeDTO(destinationCritSet);
          }
        }
        try
        {
          // Every matched or created group is updated, so the criteria-set links are stored even
          // for groups that already existed.
          groupDao.updateDeviceGroup(group, savedBy);
        }
        catch (Exception e)
        {
          throw new CustomerManagementException("could not update cloned device group for source customer \"" + source + "\" and target customer \"" + destination + "\" and device group \"" + group + "\"", e);
        }
      }
      factory.commitTransaction();
    }
    catch(CustomerManagementException e)
    {
      factory.rollbackTransaction();
      throw e;
    }
  }
  
  /**
   * Brand new customers need a default set with managed compliance settings.
   */
  private ComplianceCriteriaSetDTO createCustomersDefaultCriteriaSet(CustomerDTO customer, SmDAOFactory factory, String savedBy) throws CustomerManagementException
  {
    // Builds a criteria set named "Default" with every platform flag on and one "general_managed"
    // criterion with value "1" and no actions for each of six platforms. It inserts the set
    // through the given factory and returns the stored DTO. The factory parameter shadows the
    // field; setDetailed passes its own field.
    logger.info("creating default compliance criteria set for customerId=\"" + customer + "\"");
    SmDTOFactory dtoFactory = BoUtil.getInstance().getCoreDtoFactory();
    ComplianceCriteriaSetDAO critSetDao = factory.getComplianceCriteriaSetDAO();
    // The set's customer id comes from the customer DTO, so setDetailed calls this only after
    // insertCustomer has assigned that id.
    ComplianceCriteriaSetDTO defaultSet = dtoFactory.createComplianceCriteriaSetDTO();
    defaultSet.setCustomerId(customer.getId());
    defaultSet.setName("Default");
    defaultSet.setDescription("Default");
    defaultSet.setAndroidEnabled(true);
    defaultSet.setBlackBerryEnabled(true);
    defaultSet.setIOSEnabled(true);
    defaultSet.setSymbianEnabled(true);
    defaultSet.setWinMobileEnabled(true);
    defaultSet.setWinPhoneEnabled(true);
    
    // create managed criteria for all supported platforms
    Set<ComplianceCriteriaDTO> criteria = new HashSet<ComplianceCriteriaDTO>();
    // Each criterion is created against defaultSet, which links it to that set. The platform
    // strings are written exactly as they appear here.
    ComplianceCriteriaDTO managedAndroid = dtoFactory.createComplianceCriteriaDTO(defaultSet);
    managedAndroid.setActions(Collections.EMPTY_SET);
    managedAndroid.setValue("1");
    managedAndroid.setPlatform("android");
    managedAndroid.setCriteriaKey("general_managed");
    criteria.add(managedAndroid);

    ComplianceCriteriaDTO managedBlackberry = dtoFactory.createComplianceCriteriaDTO(defaultSet);
    managedBlackberry.setActions(Collections.EMPTY_SET);
    managedBlackberry.setValue("1");
    managedBlackberry.setPlatform("blackberry");
    managedBlackberry.setCriteriaKey("general_managed");
    criteria.add(managedBlackberry);

    ComplianceCriteriaDTO managedIos = dtoFactory.createComplianceCriteriaDTO(defaultSet);
    managedIos.setActions(Collections.EMPTY_SET);
    managedIos.setValue("1");
    managedIos.setPlatform("iphone");
    managedIos.setCriteriaKey("general_managed");
    criteria.add(managedIos);

    ComplianceCriteriaDTO managedSymbian = dtoFactory.createComplianceCriteriaDTO(defaultSet);
    managedSymbian.setActions(Collections.EMPTY_SET);
    managedSymbian.setValue("1");
    managedSymbian.setPlatform("symbian");
    managedSymbian.setCriteriaKey("general_managed");
    criteria.add(managedSymbian);

    ComplianceCriteriaDTO managedWinmobile = dtoFactory.createComplianceCriteriaDTO(defaultSet);
    managedWinmobile.setActions(Collections.EMPTY_SET);
    managedWinmobile.setValue("1");
    managedWinmobile.setPlatform("windowsmobile");
    managedWinmobile.setCriteriaKey("general_managed");
    criteria.add(managedWinmobile);

    ComplianceCriteriaDTO managedWinPhone = dtoFactory.createComplianceCriteriaDTO(defaultSet);
    managedWinPhone.setActions(Collections.EMPTY_SET);
    managedWinPhone.setValue("1");
    managedWinPhone.setPlatform("windowsphone");
    managedWinPhone.setCriteriaKey("general_managed");
    criteria.add(managedWinPhone);
    
    defaultSet.setCriteria(criteria);
    try
    {
      // Only InsertException is converted here; other exceptions reach setDetailed, whose
      // Throwable branch wraps them.
      critSetDao.insertComplianceCriteriaSet(defaultSet, savedBy);
    }
    catch (InsertException e)
    {
      throw new CustomerManagementException("could not create default compliance criteria set for customer \"" + customer + "\"", e);
    }
    // The returned DTO is the one just inserted, which setDetailed then assigns to the Default
    // group's corporate and employee slots.
    return defaultSet;
  }
  
  /**
   * @param checkHistory does the password history need to be checked? therefore, the previous passwords of the sspUser have to be present in the LdapLookupResultInternal
   */
  public void checkPasswordComplexity(String password, Customer customer, LdapLookupResultInternal sspUser, boolean checkHistory) throws PasswordTooWeakException
  {
    // The previous passwords come from the lookup result; sspUser must not be null.
    checkPasswordComplexity(password, customer, sspUser.getPreviousPasswords(), checkHistory);
  }

  /**
   * @param checkHistory does the password history need to be checked? therefore, the previous passwords of the adminUser have to be present in the SmartManUser
   */
  public void checkPasswordComplexity(String password, Customer customer, SmartManUser adminUser, boolean checkHistory) throws PasswordTooWeakException
  {
    // The previous passwords come from the admin user; adminUser must not be null.
    checkPasswordComplexity(password, customer, adminUser.getPreviousPasswords(), checkHistory);
  }

  /**
   * Checks each rule whose customer policy value is not null and collects every rule that fails,
   * instead of stopping at the first. The map key is the PasswordTooWeakException constant, and
   * the value is the policy value that was required.
   */
  private void checkPasswordComplexity(String password, Customer customer, List<String> previousPasswords, boolean checkHistory) throws PasswordTooWeakException
  {
    // Example: password "abc1" with minLength 8 and minUpperCase 1 ends with {MIN_LENGTH: 8,
    // MIN_UPPERCASE: 1}.
    Map<Integer, Integer> violatedRestrictions = new HashMap<Integer, Integer>();
    
    Integer minLength = customer.getPwdPolicyMinLength();
    Integer minLowerCase = customer.getPwdPolicyMinLowerCase();
    Integer minUpperCase = customer.getPwdPolicyMinUpperCase();
    Integer minDigits = customer.getPwdPolicyMinDigits();
    Integer minSymbols = customer.getPwdPolicyMinSymbols();
    Integer historyLength = customer.getPwdPolicyHistoryLength();
    
    // Length is counted in Java chars, so a character outside the Basic Multilingual Plane counts
    // as two.
    if(minLength != null && password.length() < minLength)
    {
      violatedRestrictions.put(PasswordTooWeakException.MIN_LENGTH, minLength);
    }
    if(minLowerCase != null)
    {
      int lowerCase = 0;
      for(int i = 0; i < password.length(); i++)
      {
        if(Character.isLowerCase(password.charAt(i)))
        {
          lowerCase++;
        }
      }
      if(lowerCase < minLowerCase)
      {
        violatedRestrictions.put(PasswordTooWeakException.MIN_LOWERCASE, minLowerCase);
      }
    }
    if(minUpperCase != null)
    {
      int upperCase = 0;
      for(int i = 0; i < password.length(); i++)
      {
        if(Character.isUpperCase(password.charAt(i)))
        {
          upperCase++;
        }
      }
      if(upperCase < minUpperCase)
      {
        violatedRestrictions.put(PasswordTooWeakException.MIN_UPPERCASE, minUpperCase);
      }
    }
    if(minDigits != null)
    {
      int digits = 0;
      for(int i = 0; i < password.length(); i++)
      {
        if(Character.isDigit(password.charAt(i)))
        {
          digits++;
        }
      }
      if(digits < minDigits)
      {
        violatedRestrictions.put(PasswordTooWeakException.MIN_DIGITS, minDigits);
      }
    }
    if(minSymbols != null)
    {
      int symbols = 0;
      for(int i = 0; i < password.length(); i++)
      {
        // A symbol is any char that is neither a letter nor a digit, so spaces and punctuation
        // both count.
        if(!Character.isLetterOrDigit(password.charAt(i)))
        {
          symbols++;
        }
      }
      if(symbols < minSymbols)
      {
        violatedRestrictions.put(PasswordTooWeakException.MIN_SYMBOLS, minSymbols);
      }
    }
    // The history check runs only when the caller asks for it and the customer's policy sets a
    // history length.
    if(checkHistory && historyLength != null)
    {
      try
      {
        int lastUsed = 0;
        // With no previous passwords stored, the history rule is skipped and cannot be violated.
        if(previousPasswords != null && previousPasswords.size() > 0)
        {
          // The value returned by UserPasswordUtils.isPreviousPassword is compared with
          // historyLength; a value below it counts as a history violation.
          lastUsed = UserPasswordUtils.isPreviousPassword(password, previousPasswords);
          if(lastUsed < historyLength)
          {
            violatedRestrictions.put(PasswordTooWeakException.HISTORY, historyLength);
          }
        }
      }
      catch(IOException e)
      {
        // An IOException is only logged, so the history rule is not enforced for that call, while
        // the other rules still apply.
        logger.warn("could not check previous passwords", e);
      }
    }
    // The exception carries the whole map, so the caller can report every failed rule at once.
    if(violatedRestrictions.size() > 0)
    {
      PasswordTooWeakException e = new PasswordTooWeakException("password does not satisfy the password policy of customer \"" + customer + "\"");
      e.setViolatedRestrictions(violatedRestrictions);
      throw e;
    }
  }

  /**
   * check password expiry (if policy is set)
   */
  public boolean isPasswordExpired(Customer customer, LdapLookupResultInternal sspUser)
  {
    // The last password change comes from the lookup result and may be null.
    Date lastChanged = sspUser.getLastPasswordChange();
    return isPasswordExpired(customer, lastChanged);
  }
  
  /**
   * check password expiry (if policy is set)
   */
  public boolean isPasswordExpired(Customer customer, SmartManUser adminUser)
  {
    // The last password change comes from the admin user and may be null.
    Date lastChanged = adminUser.getLastPasswordChange();
    return isPasswordExpired(customer, lastChanged);
  }
  
  /**
   * A password expires when its age in whole days exceeds the customer's change interval. A null
   * interval or one below 1 turns expiry off.
   */
  private boolean isPasswordExpired(Customer customer, Date lastChange)
  {
    Integer changeInterval = customer.getPwdPolicyChangeIntervalDays();
    if(changeInterval == null || changeInterval < 1)
    {
      return false;
    }
    long timestamp = 0;
    // With no recorded change, the timestamp is the epoch, so the password counts as expired
    // whenever a policy is active.
    if(lastChange == null)
    {
      timestamp = 0;
    }
    else
    {
      timestamp = lastChange.getTime();
    }
    // Milliseconds become whole days through integer division, which rounds down. Example: an
    // interval of 30 and a change 30.9 days ago gives age 30, not expired; 31.2 days gives 31,
    // expired.
    long age = System.currentTimeMillis() - timestamp;
    age /= 1000;
    age /= 60;
    age /= 60;
    age /= 24;
    if(age > changeInterval)
    {
      return true;
    }
    return false;
  }

  /**
   * Fetches all VPP licenses for the customer and groups them by app store id into one
   * VppAppInformation per app. Each license is sorted into available, matched to a single VPP
   * user, or unknown. Returns null, not an empty list, when the customer has no VPP token.
   */
  public List<VppAppInformation> getAllVppApps(Customer customer) throws UnknownException
  {
    if(customer.getAppleVppSToken() == null || customer.getAppleVppSToken().isEmpty())
    {
      return null;
    }
    
    List<VPPLicenseWithUser> reportedLicenses = null;
    try 
    {
      // License retrieval runs before any transaction opens, so its failure needs no rollback. It
      // is logged and rethrown as UnknownException.
      AppleVPPClient vppClient = AppleVPPClient.getInstance(customer);
      reportedLicenses = vppClient.getLicenses(null);
    }
    catch (Exception e)
    {
      logger.error("could not get vpp licenses for customer \"" + customer + "\"", e);
      throw new UnknownException("could not get vpp licenses for customer \"" + customer + "\"", e);
    }

    // The map is keyed by app store id, so several licenses for the same app share one entry and
    // the app store lookup runs once per app.
    Map<String, VppAppInformation> vppApps = new HashMap<String, VppAppInformation>();
    
    try
    {
      factory.beginTransaction();
      
      VppUserDAO vppUserDAO = factory.getVppUserDAO();
      IosAppSearch appSearch = new IosAppSearch(); 
      VppUserSortFilter filter = new VppUserSortFilter();
      filter.setCustomer(customer.getId());
      
      for(VPPLicenseWithUser license : reportedLicenses)
      {
        // A new entry starts with the id as the app store id; the name is filled in below.
        VppAppInformation tmpVppAppInformation = vppApps.get(license.getAdamId());
        if(tmpVppAppInformation == null)
        {
          // lookup the app name in the apple app store
          IosResult iosResult = null;
          tmpVppAppInformation = new VppAppInformation();
          tmpVppAppInformation.setAppStoreId(license.getAdamId());
          try
          {
            // If the app store lookup fails, the id itself is used as the name, so one failed
            // lookup does not abort the listing.
            iosResult = appSearch.getIosResultWithAppStoreId(license.getAdamId());
            tmpVppAppInformation.setAppStoreName(iosResult.getTrackName());
          }
          catch (AppSearchException e)
          {
            logger.warn("could not find app with app store id " + license.getAdamId());
            tmpVppAppInformation.setAppStoreName(license.getAdamId());
          }
          vppApps.put(license.getAdamId(), tmpVppAppInformation);
        }
        // check the user
        if(license.getClientUserIdStr() == null || license.getClientUserIdStr().isEmpty())
        {
          // no user set --> license is still available or unknown
          tmpVppAppInformation.getAvailableLicenses().add(license);
        }
        else
        {
          // the guid follows the first underscore; try to find the matching vpp user
          int index = license.getClientUserIdStr().indexOf("_");
          // The GUID is the text after the first underscore. If there is no underscore, indexOf
          // gives -1 and the whole string is used. Example: "x_ab12" gives "ab12".
          String guid = license.getClientUserIdStr().substring(index + 1);
          // The one filter object is reused; only its GUID changes for each license, and the
          // customer restriction stays.
          filter.setGuid(guid);
          VppUserDTO[] users = vppUserDAO.selectVppUser(filter);
          // Zero or several matching users make the license unknown, because it cannot be tied to
          // one user.
          if(users.length != 1)
          {
            logger.debug("could not find a matching vpp user with guid \"" + guid + "\", found " + users.length + " users");
            tmpVppAppInformation.getUnknownLicenses().add(license);
            continue;
          }
          // A license matched to exactly one user is stored under a VppUser wrapper of that user.
          tmpVppAppInformation.getUsersWithLicenses().put(new VppUser(users[0]), license);
        }
      }
      factory.commitTransaction();
    }
    catch (Exception e)
    {
      factory.rollbackTransaction();
      logger.error("could not get list of vpp apps for customer \"" + customer + "\"", e);
      throw new UnknownException("could not get list of vpp apps for customer \"" + customer + "\"", e);
    }
    
    // The result is a fresh list of the map's values in HashMap iteration order, so it has no
    // defined order.
    return new ArrayList<VppAppInformation>(vppApps.values());
  }
  
  /**
   * Returns the distinct installed apps for a platform, plus AppIdentifier patterns from the
   * customer's RcsMos that are not already present, sorted with Collections.sort.
   */
  public List<UniqueInstalledApp> getListOfUniqueApps(Integer customerId, String platform) throws PersistenceException, UnknownException
  {
    InstalledAppSortFilter filter = new InstalledAppSortFilter();
    filter.setPlatform(platform);
    // For the MTA customer the installed-app filter covers all customers; for any other customer
    // only that customer's apps are included.
    if(Customer.MTA_CUSTOMER_ID.equals(customerId))
    {
      filter.setFindAppsOfAllCustomers();
    }
    else
    {
      filter.setCustomer(customerId);
    }
    List<UniqueInstalledApp> apps = null;
    factory.beginTransaction();
    try
    {
      // The returned list is added to below, so the DAO has to return a modifiable list.
      apps = factory.getInstalledAppDAO().selectUniqueInstalledApps(filter);
      
      // add regular expressions that define installed apps
      RcsMoSortFilter rcsFilter = new RcsMoSortFilter();
      rcsFilter.setCustomer(customerId);
      rcsFilter.setPlatform(platform);
      rcsFilter.setPropertyKeys(new String[] { "AppIdentifier" });
      // if the rcsmo has a regular expression property, it must contain a dot (e.g. com\.app\..*) 
      rcsFilter.setPropertyValuesLike(new String[] { "." });
      // RcsMos come back sorted ascending on sort field 1, which fixes the order in which their
      // patterns are tried.
      rcsFilter.setSortField(1);
      rcsFilter.setSortOrder(Filter.ASCENDING);
      RcsMoDTO[] rcsMos = factory.getRcsMoDAO().selectRcsMo(rcsFilter);
      for(RcsMoDTO rcsMo : rcsMos)
      {
        Set<RcsMoPropertyDTO> moProps = rcsMo.getRcsmoProperties();
        for(RcsMoPropertyDTO moProp : moProps)
        {
          // Only the first AppIdentifier property of each RcsMo is used; the break skips any
          // others.
          if(moProp.getPropertyKey().equals("AppIdentifier"))
          {
            // add the regular expression to the online installed apps only if it is not already present
            UniqueInstalledApp app = new UniqueInstalledApp(moProp.getValue(), rcsMo.getName());
            // contains relies on UniqueInstalledApp's equals, so a pattern already present is not
            // added twice.
            if(!apps.contains(app))
            {
              apps.add(app);
            }
            break;
          }
        }
      }
      
      // Sorting uses UniqueInstalledApp's natural ordering and mixes installed apps with the added
      // patterns.
      Collections.sort(apps);
      
      factory.commitTransaction();
    }
    catch (SelectException e)
    {
      factory.rollbackTransaction();
      throw new PersistenceException("Could not create list of unique installed apps, filter=\"" + filter + "\"", e);
    }
    catch (IllegalArgumentException e)
    {
      factory.rollbackTransaction();
      throw e;
    }
    catch (Throwable t)
    {
      factory.rollbackTransaction();
      throw new UnknownException("Could not create list of unique installed apps, filter=\"" + filter + "\"", t);
    }
    // The list is returned after the commit; on any failure the method throws instead of returning
    // a partial list.
    return apps;
  }
}
