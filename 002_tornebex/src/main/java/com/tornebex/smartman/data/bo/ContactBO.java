package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.bo.exception.ContactNotFoundException;
import com.tornebex.smartman.data.bo.exception.IllegalObjectAccessException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.dao.ContactDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;

/**
 * Business objects to support handling of contacts.
 * <p/>
 */
public class ContactBO {
    /**
     * Customer this object acts for. Reads, updates and deletes are refused for contacts stored
     * with a different customer id. With a null value here, only contacts without a customer id
     * are reachable.
     */
    private Integer customerId;
    /** DAO factory object */
    private SmDAOFactory factory;

    /**
     * Creates a contact business object with default DAO factory.
     */
    public ContactBO() {
        this (BoUtil.getInstance().getCoreDaoFactory());
    }

    /**
     * Creates a contact business object with given DAO factory.
     * @param factory the dao factory used for database access
     * @throws IllegalArgumentException factory is null
     */
    public ContactBO(SmDAOFactory factory) {
        // Rejecting null here lets every method use the factory without a check.
        if (factory == null){
            throw new IllegalArgumentException("DAOFactory cannot be null");
        }
        this.factory = factory;
    }

    /**
     * Creates contact list.
     * @param  filter the contacts filter object
     * @return the created contact list
     * @throws PersistenceException in case reading from database failed.
     * @throws UnknownException in case function throwed an unknown java.lang.Throwable.
     */
    public Contact[] getList(ContactSortFilter filter) throws PersistenceException, UnknownException {
        if (filter == null){
            filter = new ContactSortFilter();
        }
        // The customer criterion is written into the caller's filter and removed after a
        // successful select.
        filter.setCustomer(customerId);
        factory.beginTransaction();
        ContactDTO[] resultDto;
        try {
            resultDto = factory.getContactDAO().selectContact(filter);
            factory.commitTransaction();
        } catch (SelectException ex) {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not create list of contacts, filter=\"" + filter + "\"",
                                    ex);
        } catch (IllegalArgumentException ex) {
            factory.rollbackTransaction();
            throw ex;
        } catch (Throwable th) {
            factory.rollbackTransaction();
            throw new UnknownException("Could not create list of contacts, filter=\"" + filter + "\"",
                                     th);
        }
        filter.resetCustomer();
        // Wrapping happens after the commit. A null DTO makes the Contact constructor throw
        // IllegalArgumentException here, outside the try.
        Contact result[] = new Contact[resultDto.length];
        for (int i=0; i<result.length; i++){
            result[i] = new Contact(resultDto[i]);
        }
        return result;
    }
    
    /**
     * Gets the number of contacts
     * @param filter the contact filter object
     * @return the number of contacts
     * @throws PersistenceException in case reading from database failed.
     * @throws UnknownException in case function throwed an unknown java.lang.Throwable.
     */
    public long getCount(ContactSortFilter filter) throws PersistenceException, UnknownException{
        if (filter == null){
            filter = new ContactSortFilter();
        }
        filter.setCustomer(customerId);
        factory.beginTransaction();
        long result;
        try{
            result = factory.getContactDAO().countContacts(filter);
            factory.commitTransaction();
        } catch (CountException ex) {
            factory.rollbackTransaction();
            throw new PersistenceException(
                    "Could not get number of contacts, filter=\"" + filter + "\"", ex);
        } catch (RuntimeException e) {
            factory.rollbackTransaction();
            throw e;
        } catch (Throwable th) {
            factory.rollbackTransaction();
            throw new UnknownException(
                    "Could get number of contacts, filter=\"" + filter + "\"", th);
        }
        filter.resetCustomer();
        return result;
    }
    
    public Integer getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }
    
    /**
     * Removes list of contacts from database.
     * @param ids Integer[] array of contact IDs
     * @throws PersistenceException thrown in case deleting from databse was
     * not successfully.
     */
    public void remove(Integer[] ids, String deletedBy) throws PersistenceException, UnknownException{
        factory.beginTransaction();
        try{
            // All deletions share one transaction. A failed ownership check or delete on any id
            // also undoes the deletions already made.
            for (int i = 0; i < ids.length; i++) {
                doRemove(ids[i], deletedBy);
            }
            factory.commitTransaction();
        }
        catch (DeleteException de) {
            factory.rollbackTransaction();
            throw new PersistenceException(
                    "Could not delete contacts, ids=\"" + ids + "\"", de);
        }
        catch (SelectException se) {
            factory.rollbackTransaction();
            throw new PersistenceException(
                    "Could not delete contacts, ids=\"" + ids + "\"", se);
        }
        catch (IllegalArgumentException e) {
            factory.rollbackTransaction();
            throw e;
        } 
        catch (Throwable th) {
            factory.rollbackTransaction();
            throw new UnknownException("Could not delete contacts, ids=\"" + ids +
                                       "\"", th);
        }
    }

    /**
     * Removes contact from database.
     * @param id the id of the contact that should be removed
     * @throws PersistenceException thrown in case deleting from databse was
     * not successfully.
     */
    public void remove(Integer id, String deletedBy) throws PersistenceException, UnknownException{
        factory.beginTransaction();
        try{
            doRemove(id, deletedBy);
            factory.commitTransaction();
        } catch (DeleteException de) {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not delete contact, id=\"" + id + "\"", de);
        }
        catch (SelectException se) {
            factory.rollbackTransaction();
            throw new PersistenceException(
                    "Could not delete contact, id=\"" + id + "\"", se);
        }
        catch (IllegalArgumentException e) {
            factory.rollbackTransaction();
            throw e;
        } 
        catch (Throwable th) {
            factory.rollbackTransaction();
            throw new UnknownException("Could not delete contact, id=\"" + id + "\"", th);
        }
    }

    /**
     * Checks ownership before deleting. Any failure of the lookup, a missing id included, is
     * turned into DeleteException, so the delete is never attempted.
     */
    private void doRemove(Integer id, String deletedBy) throws IllegalArgumentException,
                                                             DeleteException, SelectException{
        try{
            ContactDTO contact = factory.getContactDAO().findContact(id);
            // A contact without a customer id may be handled by any customer; otherwise its id
            // must equal this object's customer id.
            if (contact.getCustomerId() != null && !contact.getCustomerId().equals(customerId)){
                throw new IllegalObjectAccessException("illegal method access with customerId=" + customerId +
                                                       " for contact with customerId=" + contact.getCustomerId());
            }
        } catch (IllegalObjectAccessException ioae){
            throw new DeleteException("delete access not allowed", ioae);
        } catch (Throwable th) {
            throw new DeleteException("could not verify contact's customerId against accessor's customerId", th);
        }
        // Reached only after the ownership check passed; it runs inside the caller's transaction.
        factory.getContactDAO().deleteContact(id, deletedBy);
    }

    /**
     * Returns the detailed data for a contact.
     * @param id the id of the contact whose data is requested
     * @return detailed contact data
     * @throws PersistenceException in case reading from database failed.
     */
    public Contact getDetailed(Integer id) throws PersistenceException, UnknownException,
            ContactNotFoundException {
        factory.beginTransaction();
        ContactDTO resultDto = null;
        try {
            resultDto = factory.getContactDAO().findContact(id);
            // Same ownership rule as in doRemove; a refused access is reported as
            // PersistenceException rather than as not found.
            if (resultDto.getCustomerId() != null && !resultDto.getCustomerId().equals(customerId)){
                throw new IllegalObjectAccessException("illegal method access with customerId=" + customerId +
                                                       " for contact with customerId=" + resultDto.getCustomerId());
            }
            factory.commitTransaction();
        } catch (IllegalObjectAccessException ioae){
            factory.rollbackTransaction();
            throw new PersistenceException("load access not allowed", ioae);
        } catch (DtoNotFoundException ex) {
            factory.rollbackTransaction();
            throw new ContactNotFoundException(
                    "Could not find contact, id=\"" + id + "\"", ex);
        } catch (FindException ex) {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not get contact"
                    + " , id=\"" + id +
                    "\"", ex);
        } catch (IllegalArgumentException ex) {
            factory.rollbackTransaction();
            throw ex;
        } catch (Throwable th) {
            factory.rollbackTransaction();
            throw new UnknownException("Could not get contact, id=\"" +
                    id + "\"", th);
        }
        // The DTO is wrapped after the commit; every path that reaches this line has assigned
        // resultDto.
        return new Contact(resultDto);
    }

    /**
     * Set detailed contact data to database, use this function for inerting and updating.
     * @param contact The contact object
     * @param savedBy user who saved this contact
     * @throws PersistenceException thrown in case saving to databse was not successfully.
     * @throws UnknownException thrown in case an unknown java.lang.Throwable was throwen
     * in the method.
     */
    public void setDetailed(Contact contact, String savedBy) throws PersistenceException, UnknownException {
        factory.beginTransaction();
        try {
            // Assigns the contact to this object's customer before it is stored. The caller's
            // contact keeps this value even if the store fails and is rolled back.
            contact.getContactDTO().setCustomerId(customerId);
            if (contact.getId() == null) {
                factory.getContactDAO().insertContact(contact.getContactDTO(), savedBy);
            } else {
                // For an update the stored row is read first, so a contact owned by another
                // customer cannot be overwritten by reusing its id.
                ContactDTO stored = factory.getContactDAO().findContact(contact.getId());
                if (stored.getCustomerId() != null && !stored.getCustomerId().equals(customerId)) {
                    throw new IllegalObjectAccessException("illegal method access with customerId=" + customerId +
                                                           " for contact with customerId=" + stored.getCustomerId());
                }
                factory.getContactDAO().updateContact(contact.getContactDTO(), savedBy);
            }
            factory.commitTransaction();
        } catch (InsertException ie) {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not store contact, contact=\"" + contact +
                                           "\"", ie);
        } catch (UpdateException ue) {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not store contact, contact=\"" + contact + "\"",
                                           ue);
        } catch (IllegalArgumentException e) {
            factory.rollbackTransaction();
            throw e;
        } catch (Throwable th) {
            factory.rollbackTransaction();
            throw new UnknownException("Could not store contact, contact=\"" + contact + "\"",
                                       th);
        }
    }
}
