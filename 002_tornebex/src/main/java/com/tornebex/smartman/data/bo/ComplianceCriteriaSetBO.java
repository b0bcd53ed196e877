package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.bo.exception.ComplianceCriteriaSetNotFoundException;
import com.tornebex.smartman.data.bo.exception.IllegalObjectAccessException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.dao.ComplianceCriteriaSetDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;

/**
 * Business logic to work with {@link com.tornebex.smartman.data.bo.ComplianceCriteriaSet ComplianceCriteriaSet} objects.
 * 
 */
public class ComplianceCriteriaSetBO
{
  /**
   * Scopes every query, load, store and delete to this customer; set it through setCustomerId
   * before use.
   */
  Integer                           customerId;

  SmDAOFactory          factory = BoUtil.getInstance().getCoreDaoFactory();

/**
   * This method selects all compliance criteria sets from database using sorting, filtering and pagination information from <code>filter</code> parameter.
   * 
   * If parameter <code>filter</code> is <code>null</code> all compliance criteria sets are listed and no paging is used.
   * 
   * @param filter
   *          Object which fully specifies sorting, filtering and result-slicing. Optional. Use <code>null</code> to select all entries.
   * 
   * @return Array of compliance criteria sets. If no compliance criteria sets matches the selection an array with length zero is returned.
   * 
   * @throws PersistenceException
   *           if some database problem occured which prevented the compliance criteria sets from being selected.
   * @throws UnknownException
   *           if any unknown exception occurs.
   */
  public ComplianceCriteriaSet[] getList (ComplianceCriteriaSetSortFilter filter) throws PersistenceException, UnknownException
  {
    // A null filter means no filtering or paging, but a filter object is still needed to carry the
    // customer restriction.
    if (filter == null)
    {
      filter = new ComplianceCriteriaSetSortFilter();
    }
    filter.setCustomer (customerId);

    // Every path out of the try commits or rolls back, so the transaction is never left open.
    factory.beginTransaction ();
    
    ComplianceCriteriaSetDTO[] resultDto;
    try
    {
      resultDto = factory.getComplianceCriteriaSetDAO ().selectComplianceCriteriaSet (filter);
      factory.commitTransaction ();
    }
    catch (SelectException e)
    {      
      factory.rollbackTransaction ();
      throw new PersistenceException ("Could not create list of compliance criteria sets, filter=\"" + filter + "\"", e);
    }
    catch (RuntimeException e)
    {
      factory.rollbackTransaction ();
      throw e;
    }
    catch (Throwable t)
    {
      factory.rollbackTransaction ();
      throw new UnknownException ("Could not create list of compliance criteria sets, filter=\"" + filter + "\"", t);
    }
    
    // Runs only on success, so on failure the caller's filter keeps the customer restriction added
    // above.
    filter.resetCustomer ();
    
    ComplianceCriteriaSet[] result = new ComplianceCriteriaSet[resultDto.length];
    for (int i = 0; i < result.length; i++)
    {
      result[i] = new ComplianceCriteriaSet (resultDto[i]);
    }

    return result;
  }
  
  /**
   * This method returns number of compliance criteria sets for a customer.
   * 
   * If <code>filter</code> is not <code>null</code>, only matching compliance criteria sets will count.
   * 
   * @param filter
   *          Object which fully specifies sorting and filtering. Optional. Use <code>null</code> to count all compliance criteria sets.
   * 
   * @throws PersistenceException
   *           if some database problem occured which prevented the compliance criteria sets from being counted.
   * @throws UnknownException
   *           if any unknown exception occurs.
   */
  public long getCount (ComplianceCriteriaSetSortFilter filter) throws PersistenceException, UnknownException
  {
    // Same customer scoping as getList, so the count matches what getList would return for the
    // same filter.
    if (filter == null)
    {
      filter = new ComplianceCriteriaSetSortFilter();
    }
    filter.setCustomer (customerId);

    factory.beginTransaction ();
    long result;
    try
    {
      result = factory.getComplianceCriteriaSetDAO ().countComplianceCriteriaSet (filter);
      factory.commitTransaction ();
    }
    catch (CountException e)
    {
      factory.rollbackTransaction ();
      throw new PersistenceException ("Could not get number of compliance criteria sets, filter=\"" + filter + "\"", e);
    }
    catch (RuntimeException e)
    {
      factory.rollbackTransaction ();
      throw e;
    }
    catch (Throwable t)
    {
      factory.rollbackTransaction ();
      throw new UnknownException ("Could get number of compliance criteria sets, filter=\"" + filter + "\"", t);
    }
    
    // As in getList, only reached on success.
    filter.resetCustomer ();
    
    return result;
  }
  
  /**
   * Method to get a compliance criteria set. If the criteria was found successfully it is returned.
   * 
   * @param id
   *          id of requested compliance criteria set.
   * 
   * @return Compliance criteria set with id <code>id</code>.
   * 
   * @throws ComplianceCriteriaSetNotFoundException
   *           if the requested compliance criteria set was not found.
   * @throws PersistenceException
   *           if some database problem occured which prevented the compliance criteria set from being retrieved.
   */
  public ComplianceCriteriaSet getDetailed (Integer id) throws ComplianceCriteriaSetNotFoundException, PersistenceException, UnknownException
  {
    // No catch for RuntimeException other than IllegalArgumentException, so such errors leave the
    // transaction without rollback here.
    factory.beginTransaction ();
    
    try
    {
      ComplianceCriteriaSetDTO criteriaSetDto = factory.getComplianceCriteriaSetDAO ().findComplianceCriteriaSet (id);
      
      // A set with a null customer id is readable by any customer; otherwise its customer id must
      // equal this BO's customerId.
      if (criteriaSetDto.getCustomerId() != null && !criteriaSetDto.getCustomerId().equals(customerId))
      {
        throw new IllegalObjectAccessException("illegal method access with customerId=" + customerId + " for compliance criteria set with customerId=" + criteriaSetDto.getCustomerId());
      }

      factory.commitTransaction ();
      return new ComplianceCriteriaSet (criteriaSetDto);
    }
    catch (IllegalObjectAccessException e)
    {
      // An access violation is reported as a PersistenceException, not as not-found.
      factory.rollbackTransaction ();
      throw new PersistenceException ("load access not allowed", e);
    }
    catch (DtoNotFoundException e)
    {
      factory.rollbackTransaction ();
      throw new ComplianceCriteriaSetNotFoundException ("Could not find compliance criteria set, id=\"" + id + "\"", e);
    }
    catch (FindException e)
    {
      factory.rollbackTransaction ();
      throw new PersistenceException ("Could not get compliance criteria set , id=\"" + id + "\"", e);
    }
    catch (IllegalArgumentException e)
    {
      factory.rollbackTransaction ();
      throw e;
    }
  }

  /**
   * Method to store a compliance criteria set in the database. If the given compliance criteria set already has an ID, it is updated.
   * 
   * @param criteriaSet
   *          Compliance criteria set object to be stored.
   * @param savedBy
   *          name of the user that saved compliance criteria set
   * 
   * @throws PersistenceException
   *           if database problem occured that prevented the compliance criteria set from being stored.
   */
  public void setDetailed (ComplianceCriteriaSet criteriaSet, String savedBy) throws PersistenceException, UnknownException
  {
    // Stamps the set with this BO's customer before storing; a stored set of another customer is
    // refused.
    criteriaSet.getComplianceCriteriaSetDTO ().setCustomerId(customerId);
    
    factory.beginTransaction ();
    
    try
    {
      // A null id means the set was never stored, so it is inserted; any id means update.
      if (criteriaSet.getId () == null)
      {
        factory.getComplianceCriteriaSetDAO ().insertComplianceCriteriaSet (criteriaSet.getComplianceCriteriaSetDTO (), savedBy);
      }
      else
      {
        ComplianceCriteriaSetDTO stored = factory.getComplianceCriteriaSetDAO ().findComplianceCriteriaSet (criteriaSet.getId ());
        if (stored.getCustomerId() != null && !stored.getCustomerId().equals(customerId))
        {
          throw new IllegalObjectAccessException("illegal method access with customerId=" + customerId + " for compliance criteria set with customerId=" + stored.getCustomerId());
        }
        factory.getComplianceCriteriaSetDAO ().updateComplianceCriteriaSet (criteriaSet.getComplianceCriteriaSetDTO (), savedBy);
      }
      factory.commitTransaction ();
    }
    catch (InsertException e)
    {      
      factory.rollbackTransaction ();
      throw new PersistenceException ("Could not store compliance criteria set, set=\"" + criteriaSet + "\"", e);
    }
    catch (UpdateException e)
    {
      factory.rollbackTransaction ();
      throw new PersistenceException ("Could not store compliance criteria set, set=\"" + criteriaSet + "\"", e);
    }
    catch (IllegalArgumentException e)
    {
      factory.rollbackTransaction ();
      throw e;
    }
    catch (Throwable t)
    {
      factory.rollbackTransaction ();
      throw new UnknownException ("Could not store compliance criteria set, set=\"" + criteriaSet + "\"", t);
    }
  }
  
  /**
   * This method removes a compliance criteria set from database.
   * 
   * @param id
   *          id of the compliance criterias set to be removed.
   * @param deletedBy
   *          name of the user that deleted compliance criteria set
   * 
   * @throws PersistenceException
   *           if some database problem occured which prevented the compliance criteria from being removed.
   * @throws UnknownException
   *           if any unknown exception occurs.
   */

  public void remove (Integer id, String deletedBy) throws PersistenceException, UnknownException
  {    
    // Runtime exceptions other than IllegalArgumentException are not caught, so they leave the
    // transaction without rollback.
    factory.beginTransaction ();

    try
    {
      doRemove(id, deletedBy);
      factory.commitTransaction ();
    }
    catch (DeleteException e)
    {
      factory.rollbackTransaction ();
      throw new PersistenceException ("Could not delete compliance criteria set, id=\"" + id + "\"", e);
    }
    catch (IllegalArgumentException e)
    {
      factory.rollbackTransaction ();
      throw e;
    }
  }
  
  
 /**
  * This method removes multiple compliance criteria sets from database.
  * 
  * @param ids
  *          Array with ids of all compliance criteria sets that should be removed.
  * @param deletedBy
  *          name of the user that deleted compliance criteria set
  * 
  * @throws PersistenceException
  *           if some database problem occured which prevented the compliance criteria sets from being removed.
  * @throws UnknownException
  *           if any unknown exception occurs.
  */
  public void remove(Integer ids[], String deletedBy) throws PersistenceException, UnknownException
  {
    // All ids are removed in one transaction; the first failure rolls back the deletes already
    // done. An empty array just commits.
    factory.beginTransaction();
    try
    {
      for (int i = 0; i < ids.length; i++)
      {
        doRemove(ids[i], deletedBy);
      }
      factory.commitTransaction();
    }
    catch (DeleteException e)
    {
      factory.rollbackTransaction();
      // The array is concatenated directly, so the message shows the array's identity string, not
      // its ids.
      throw new PersistenceException("Could not delete compliance criteria sets, ids=\"" + ids + "\"", e);
    }
    catch (IllegalArgumentException e)
    {
      factory.rollbackTransaction();
      throw e;
    }
    catch (Throwable t)
    {
      factory.rollbackTransaction();
      throw new UnknownException("Could not delete compliance criteria sets, ids=\"" + ids + "\"", t);
    }
  }
  
  /**
   * Checks ownership before deleting: a null customer id on the set allows any customer. Any
   * failure while finding, including not found, becomes a DeleteException, so callers cannot tell
   * the causes apart by type.
   */
  private void doRemove (Integer id, String deletedBy) throws IllegalArgumentException, DeleteException
  {
    ComplianceCriteriaSetDTO criteriaSet = null;
    
    try
    {
      criteriaSet = factory.getComplianceCriteriaSetDAO().findComplianceCriteriaSet(id);
      if (criteriaSet.getCustomerId() != null && !criteriaSet.getCustomerId().equals(customerId))
      {
        throw new IllegalObjectAccessException("illegal method access with customerId=" + customerId + " for compliance criteria set with customerId=" + criteriaSet.getCustomerId());
      }
    }
    catch (IllegalObjectAccessException e)
    {
      throw new DeleteException("delete access not allowed", e);
    }
    catch (Throwable e)
    {
      throw new DeleteException("could not verify compliance criteria set's customerId against accessor's customerId", e);
    }
      
    // Outside the try, so delete failures propagate as thrown by the DAO.
    factory.getComplianceCriteriaSetDAO ().deleteComplianceCriteriaSet(id, deletedBy);
  }

  public Integer getCustomerId ()
  {
    return customerId;
  }

  public void setCustomerId (Integer customerId)
  {
    this.customerId = customerId;
  }
  
}
