package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.bo.exception.ComplianceViolationNotFoundException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.dao.ComplianceViolationDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;

/**
 * Business objects to support handling of compliance violations. 
 * <p/>
 */
public class ComplianceViolationBO {

    /**
     * Customer the queries of this object are limited to; it is null until setCustomerId is
     * called. The DAO factory below is taken from the BoUtil singleton when the object is created.
     */
    Integer customerId;
    /** DAO factory object */
    SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();

    /**
     * Creates compliance violation list.
     * @param  filter the compliance violation filter object
     * @return the created compliance violation list
     * @throws PersistenceException in case reading from database failed.
     * @throws UnknownException in case function throwed an unknown java.lang.Throwable.
     */
    public ComplianceViolation[] getList(ComplianceViolationSortFilter filter) throws PersistenceException, UnknownException {
        // A null filter becomes an empty one, so the customer restriction is still applied and no
        // other criteria are set.
        if (filter == null){
            filter = new ComplianceViolationSortFilter();
        }
        // The customer criterion is written into the caller's filter object and removed again
        // after a successful select.
        filter.setCustomer(customerId);
        factory.beginTransaction();
        ComplianceViolationDTO[] resultDto;
        // Every DAO call runs between beginTransaction and either a commit or a rollback; each
        // catch rolls back before rethrowing so no transaction stays open.
        try {            
            resultDto = factory.getComplianceViolationDAO().selectComplianceViolation(filter);
            factory.commitTransaction();
        } catch (SelectException ex) {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not create list of compliance violations, filter=\"" + filter + "\"",
                                    ex);
        } catch (RuntimeException ex) {
            factory.rollbackTransaction();
            throw ex;
        } catch (Throwable th) {
            factory.rollbackTransaction();
            throw new UnknownException("Could not create list of compliance violations, filter=\"" + filter + "\"",
                                     th);
        }
        filter.resetCustomer();

        // The DTOs are wrapped after the commit; an empty DTO array gives an empty result array.
        ComplianceViolation result[] = new ComplianceViolation[resultDto.length];
        for (int i=0; i<result.length; i++){
            result[i] = new ComplianceViolation(resultDto[i]);
        }
        return result;
    }
    
    /**
     * Gets the number of compliance violation
     * @param filter the compliance violation filter object
     * @return the number of compliance violation
     * @throws PersistenceException in case reading from database failed.
     * @throws UnknownException in case function throwed an unknown java.lang.Throwable.
     */
    public long getCount(ComplianceViolationSortFilter filter) throws PersistenceException, UnknownException{
        if (filter == null){
            filter = new ComplianceViolationSortFilter();
        }
        // Same customer scoping and transaction handling as in getList.
        filter.setCustomer(customerId);
        factory.beginTransaction();
        long result;
        try{
            result = factory.getComplianceViolationDAO().countComplianceViolation(filter);
            factory.commitTransaction();
        } catch (CountException ex) {
            factory.rollbackTransaction();
            throw new PersistenceException(
                    "Could not get number of compliance violations, filter=\"" + filter + "\"", ex);
        } catch (RuntimeException e) {
            factory.rollbackTransaction();
            throw e;
        } catch (Throwable th) {
            factory.rollbackTransaction();
            throw new UnknownException(
                    "Could get number of compliance violations, filter=\"" + filter + "\"", th);
        }
        filter.resetCustomer();
        
        return result;
    }
    
    /**
     * Get compliance violation by it's id.
     * @param id the id of the compliance violation
     * @return the compliance violation
     * @throws ComplianceViolationNotFoundException in case compliance violation was not found.
     * @throws PersistenceException in case reading from database failed.
     */
    public ComplianceViolation getDetailed(Integer id) throws ComplianceViolationNotFoundException,
                                                              PersistenceException, UnknownException{
        factory.beginTransaction();
        try{
            // A missing id surfaces as DtoNotFoundException and is reported as
            // ComplianceViolationNotFoundException; other lookup failures become
            // PersistenceException.
            ComplianceViolationDTO violationDto = factory.getComplianceViolationDAO().findComplianceViolation(id);
            factory.commitTransaction();
            
            return new ComplianceViolation(violationDto);
        } catch (DtoNotFoundException ex){
            factory.rollbackTransaction();
            throw new ComplianceViolationNotFoundException("Could not find compliance violation, id=\"" + id + "\"", ex);
        } catch (FindException ex){
            factory.rollbackTransaction();
            throw new PersistenceException("Could not get compliance violation, id=\"" + id + "\"", ex);
        } catch (IllegalArgumentException ex){
            factory.rollbackTransaction();
            throw ex;
        }
    }
    
    /**
     * Set detailed compliance violation data to database, use this function for inerting and updating.
     * @param violation The compliance violation object
     * @param savedBy user who saved this compliance violation
     * @throws PersistenceException thrown in case saving to databse was not successfully.
     * @throws UnknownException thrown in case an unknown java.lang.Throwable was throwen
     * in the method.
     */
    public void setDetailed(ComplianceViolation violation, String savedBy) throws PersistenceException, UnknownException {
        factory.beginTransaction();
        try {
            // A null id means the violation has not been stored yet, so it is inserted; any other
            // id updates the existing row.
            if (violation.getId() == null) {
                factory.getComplianceViolationDAO().insertComplianceViolation(violation.getComplianceViolationDTO(), savedBy);
            } else {
                factory.getComplianceViolationDAO().updateComplianceViolation(violation.getComplianceViolationDTO(), savedBy);
            }
            factory.commitTransaction();
        } catch (InsertException ie) {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not store compliance violation, violation=\"" + violation +
                                           "\"", ie);
        } catch (UpdateException ue) {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not store compliance violation, violation=\"" + violation + "\"",
                                           ue);
        } catch (IllegalArgumentException e) {
            factory.rollbackTransaction();
            throw e;
        } catch (Throwable th) {
            factory.rollbackTransaction();
            throw new UnknownException("Could not store compliance violation, violation=\"" + violation + "\"",
                                       th);
        }
    }

    /**
     * Removes compliance violation from database.
     * @param id the id of the compliance violation that should be removed
     * @throws PersistenceException thrown in case deleting from databse was
     * not successfully.
     */
    public void remove(Integer id, String deletedBy) throws PersistenceException, UnknownException {
        // The single delete runs in its own transaction and commits only after the DAO call
        // returns.
        factory.beginTransaction();
        try{
            doRemove(id, deletedBy);
            factory.commitTransaction();
        } catch (DeleteException de) {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not delete compliance violation, id=\"" + id + "\"", de);
        } catch (IllegalArgumentException e) {
            factory.rollbackTransaction();
            throw e;
        } 
    }

    /**
     * Removes list of compliance violations from database.
     * @param ids Integer[] array of compliance violation IDs
     * @throws PersistenceException thrown in case deleting from databse was
     * not successfully.
     */
    public void remove(Integer[] ids, String deletedBy) throws PersistenceException, UnknownException{
        // A null array fails inside the try and ends as UnknownException after the rollback.
        factory.beginTransaction();
        try{
            // All deletions share one transaction, so a failure on any id also undoes the ones
            // already deleted. An empty array commits without deleting anything.
            for (int i = 0; i < ids.length; i++) {
                doRemove(ids[i], deletedBy);
            }
            factory.commitTransaction();
        }
        catch (DeleteException de) {
            factory.rollbackTransaction();
            throw new PersistenceException(
                    "Could not delete compliance violations, ids=\"" + ids + "\"", de);
        }
        catch (IllegalArgumentException e) {
            factory.rollbackTransaction();
            throw e;
        } 
        catch (Throwable th) {
            factory.rollbackTransaction();
            throw new UnknownException("Could not delete compliance violations, ids=\"" + ids +
                                       "\"", th);
        }
    }

    /**
     * Relies on the caller to have opened the transaction; it deletes by id alone.
     */
    private void doRemove(Integer id, String deletedBy) throws IllegalArgumentException, DeleteException{
        factory.getComplianceViolationDAO().deleteComplianceViolation(id, deletedBy);
    }

    /**
     * @return the customerId
     */
    public Integer getCustomerId() {
        return customerId;
    }

    /**
     * @param customerId the customerId to set
     */
    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }
}
