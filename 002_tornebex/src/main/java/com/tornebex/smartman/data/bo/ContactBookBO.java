package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.bo.exception.ContactBookNotFoundException;
import com.tornebex.smartman.data.bo.exception.IllegalObjectAccessException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.dao.ContactBookDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;

import java.util.Arrays;

/**
 * Business Object for Storage of ContactBookDTOs.
 *
 */
public class ContactBookBO {
    /**
     * DAO FactoryObject.
     */
    SmDAOFactory factory;

    /**
     * The customerId which is associated to the BO.
     */
    Integer customerId;

    /**
     * Constructs the BO.
     */
    public ContactBookBO() {
        factory = BoUtil.getInstance().getCoreDaoFactory();
    }

    /**
     * Get customer id.
     *
     * @return Customer id for all operations in this BO
     */
    public Integer getCustomerId() {
        return customerId;
    }

    /**
     * Set customer id.
     * All creations and updatings will be restricted to this customer,
     * list and detailed operations will only retrieve items for this
     * customer.
     *
     * @param customerId
     *            The customer ID for all operations in that BO.
     */
    public void setCustomerId(final Integer customerId) {
        this.customerId = customerId;
    }

    /**
     * Creates a Listing of ContactBooks.
     *
     * @param filter
     *            Filter to define the items to select and their order
     * @return Listing of ContactBooks
     * @throws PersistenceException
     *             if there could not have been executed the listing
     * @throws UnknownException
     *             if there was not specific cause for this exception
     */
    public ContactBook[] getList(final ContactBookSortFilter filter) throws PersistenceException, UnknownException {
        ContactBookDTO[] resultDto = null;
        ContactBook[] result = null;

        ContactBookSortFilter myFilter;
        if (filter == null) {
            myFilter = new ContactBookSortFilter();
        } else {
            myFilter = filter;
        }
        // The customer restriction always overwrites any customer the caller put in the filter,
        // and it mutates the caller's filter object.
        myFilter.setCustomer(customerId);

        // Every DAO call runs inside a transaction; each catch branch rolls back before rethrowing
        // so no transaction is left open.
        factory.beginTransaction();
        try {
            resultDto = factory.getContactBookDAO().selectContactBook(myFilter);

            factory.commitTransaction();
        } catch (SelectException e) {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not create list of contact books, filter=\"" + myFilter + "\"", e);
        } catch (RuntimeException e) {
            factory.rollbackTransaction();
            throw e;
        } catch (Throwable t) {
            factory.rollbackTransaction();
            throw new UnknownException("Could not create list of contact books, filter=\"" + myFilter + "\"", t);
        }

        // resultDto is non-null here, because every failure path above throws.
        result = new ContactBook[resultDto.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = new ContactBook(resultDto[i]);
        }
        return result;
    }

    /**
     * Count ContactBooks.
     *
     * @param filter
     *            Filter to define the items to calculate
     * @return Number of ContactBooks matching the filter
     * @throws PersistenceException
     *             if the counting could not be executed
     * @throws UnknownException
     *             if there was not specific cause for this exception
     */
    public long getCount(final ContactBookSortFilter filter) throws PersistenceException, UnknownException {
        ContactBookSortFilter myFilter;
        if (filter == null) {
            myFilter = new ContactBookSortFilter();
        } else {
            myFilter = filter;
        }
        // As in getList, the BO's customer replaces any customer already set on the filter.
        myFilter.setCustomer(customerId);

        factory.beginTransaction();
        try {
            long result = factory.getContactBookDAO().countContactBooks(myFilter);
            factory.commitTransaction();
            return result;
        } catch (CountException e) {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not get number of contact books, filter=\"" + myFilter + "\"", e);
        } catch (RuntimeException e) {
            factory.rollbackTransaction();
            throw e;
        } catch (Throwable t) {
            factory.rollbackTransaction();
            throw new UnknownException("Could not get number of contact books, filter=\"" + myFilter + "\"", t);
        }
    }

    /**
     * Retrieves an detailed contact book.
     *
     * @param id
     *            Id of the book to get
     * @return detailed contactbook
     * @throws PersistenceException
     *             if the book could not be loaded or access to it is not allowed
     * @throws UnknownException
     *             if there was not specific cause for this exception
     * @throws ContactBookNotFoundException
     *             if no ContactBook with given id can be found
     */
    public ContactBook getDetailed(final Integer id)
        throws PersistenceException, UnknownException, ContactBookNotFoundException {
        factory.beginTransaction();
        ContactBookDTO contactbookDto = null;
        try {
            contactbookDto = factory.getContactBookDAO().findContactBook(id);
            // A book with a null customerId is readable by any customer; otherwise the IDs must
            // match exactly. A BO whose customerId is null can read only unowned books.
            if (contactbookDto.getCustomerId() != null
                && !contactbookDto.getCustomerId().equals(customerId)) {
                // This is thrown inside the try so that the catch below rolls back and turns it
                // into a PersistenceException.
                throw new IllegalObjectAccessException("illegal method access with customerId=" + customerId
                    + " for contact book with customerId=" + contactbookDto.getCustomerId());
            }
            factory.commitTransaction();
        } catch (IllegalObjectAccessException e) {
            factory.rollbackTransaction();
            throw new PersistenceException("load access not allowed", e);
        } catch (DtoNotFoundException e) {
            factory.rollbackTransaction();
            throw new ContactBookNotFoundException("Could not find contact book, id=\"" + id + "\"", e);
        } catch (FindException e) {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not get contact book, id=\"" + id + "\"", e);
        } catch (IllegalArgumentException e) {
            factory.rollbackTransaction();
            throw e;
        } catch (Throwable t) {
            factory.rollbackTransaction();
            throw new UnknownException("Could not get contact book, id=\"" + id + "\"", t);
        }

        return new ContactBook(contactbookDto);
    }

    /**
     * Sets an detailed contactbook. If the id is null, book is
     * created otherwise updated. The book and all of its contactgroups
     * get the customerId assigned.
     *
     * @param contactbook
     *            contactbook
     * @param savedBy
     *            User who saves this contactbook
     * @throws PersistenceException
     *             if the book could not be stored
     * @throws UnknownException
     *             if there was not specific cause for this exception
     */
    public void setDetailed(final ContactBook contactbook, final String savedBy)
        throws PersistenceException, UnknownException {
        factory.beginTransaction();
        try {
            // check if update is allowed
            if (contactbook.getId() != null) {
                ContactBookDTO stored = factory.getContactBookDAO().findContactBook(contactbook.getId());
                if (stored.getCustomerId() != null && !stored.getCustomerId().equals(customerId)) {
                    throw new IllegalObjectAccessException("illegal method access with customerId=" + customerId
                        + " for contact book with customerId=" + stored.getCustomerId());
                }
            }

            // set customerId
            contactbook.getContactBookDTO().setCustomerId(customerId);
            // getGroups builds new wrappers on each call, but they wrap the same DTOs, so setting
            // the customer on a wrapper reaches the stored group.
            for (int i = 0; i < contactbook.getGroups().length; i++) {
                contactbook.getGroups()[i].dto.setCustomerId(customerId);
            }

            // Insert or update
            if (contactbook.getId() == null) {
                factory.getContactBookDAO().insertContactBook(contactbook.getContactBookDTO(), savedBy);
            } else {
                factory.getContactBookDAO().updateContactBook(contactbook.getContactBookDTO(), savedBy);
            }
            factory.commitTransaction();
        } catch (IllegalObjectAccessException e) {
            factory.rollbackTransaction();
            throw new PersistenceException("store access not allowed", e);
        } catch (InsertException e) {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not store contact book , contact book=\""
                    + contactbook + "\"", e);
        } catch (UpdateException e) {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not store contact book , contact book=\""
                    + contactbook + "\"", e);
        } catch (IllegalArgumentException e) {
            factory.rollbackTransaction();
            throw e;
        } catch (Throwable t) {
            factory.rollbackTransaction();
            throw new UnknownException("Could not store contact book , contact book=\""
                    + contactbook + "\"", t);
        }
    }

    /**
     * Delete an contact book.
     *
     * @param id
     *            Id of the contact book to delete
     * @param deletedBy
     *            User who deletes that contact book
     * @throws PersistenceException
     *             if the contact book could not be deleted
     * @throws UnknownException
     *             if there was not specific cause for this exception
     */
    public void remove(final Integer id, final String deletedBy) throws PersistenceException, UnknownException {
        factory.beginTransaction();
        try {
            // doRemove turns every failure of its ownership check into DeleteException, so that
            // check never surfaces as UnknownException.
            doRemove(id, deletedBy);
            factory.commitTransaction();
        } catch (DeleteException e) {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not delete contact book, id=\"" + id + "\"", e);
        } catch (IllegalArgumentException e) {
            factory.rollbackTransaction();
            throw e;
        } catch (Throwable t) {
            factory.rollbackTransaction();
            throw new UnknownException("Could not delete contact book, id=\"" + id + "\"", t);
        }
    }

    /**
     * Delete more than one contact book. The ContactBooks will be deleted in the same order
     * as they are given in the method call. If anything went wrong,
     * the deletion is rolled back.
     *
     * @param ids
     *            Ids of the contact books to delete
     * @param deletedBy
     *            User who deletes those contact books
     * @throws PersistenceException
     *             if the contact books could not be deleted
     * @throws UnknownException
     *             if there was not specific cause for this exception
     */
    public void remove(final Integer[] ids, final String deletedBy) throws PersistenceException, UnknownException {
        factory.beginTransaction();
        try {
            // All deletions share one transaction, so a failure on any id rolls back the ones
            // already deleted. A null array throws inside the try and is wrapped as
            // UnknownException.
            for (int i = 0; i < ids.length; i++) {
                doRemove(ids[i], deletedBy);
            }
            factory.commitTransaction();
        } catch (DeleteException e) {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not delete contact books, ids=\"" + Arrays.toString(ids) + "\"", e);
        } catch (IllegalArgumentException e) {
            factory.rollbackTransaction();
            throw e;
        } catch (Throwable t) {
            factory.rollbackTransaction();
            throw new UnknownException("Could not delete contact books, ids=\"" + Arrays.toString(ids) + "\"", t);
        }
    }

    /**
     * Subfunction to delete one contact book.
     *
     * @param id
     *            Id of the contact book to delete
     * @param deletedBy
     *            user who deletes that contact book
     * @throws DeleteException
     *             if the contact book could not be deleted
     */
    private void doRemove(final Integer id, final String deletedBy) throws IllegalArgumentException, DeleteException {
        // check if delete is allowed.
        try {
            // An id that is not found also fails here and becomes a DeleteException, so deleting a
            // missing book is an error.
            ContactBookDTO book = factory.getContactBookDAO().findContactBook(id);
            if (book.getCustomerId() != null && !book.getCustomerId().equals(customerId)) {
                throw new IllegalObjectAccessException("illegal method access with customerId=" + customerId
                    + " for contact book with customerId=" + book.getCustomerId());
            }
        } catch (IllegalObjectAccessException e) {
            throw new DeleteException("delete access not allowed", e);
        } catch (Throwable e) {
            throw new DeleteException("could not verify contact book's customerId"
                + " against accessor's customerId", e);
        }

        // delete the contactbook
        factory.getContactBookDAO().deleteContactBook(id, deletedBy);
    }
}
