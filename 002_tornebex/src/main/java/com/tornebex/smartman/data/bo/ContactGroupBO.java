package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.bo.exception.ContactGroupNotFoundException;
import com.tornebex.smartman.data.bo.exception.ContactNotFoundException;
import com.tornebex.smartman.data.bo.exception.IllegalObjectAccessException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.dao.ContactDAO;
import com.tornebex.smartman.data.dao.ContactDTO;
import com.tornebex.smartman.data.dao.ContactGroupDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

/**
 * Business Object to manage ContactGroups
 * 
 */
public class ContactGroupBO {

  //
  // data fields
  //

  Integer customerId;

  SmDAOFactory factory;

  //
  // constructors
  //

  /**
   * Creates a ContactGroupBO. */
  public ContactGroupBO() {
    // The DAO factory is taken once here, but customerId stays null until setCustomerId is called.
    // With a null customerId, every ownership check below rejects groups that carry a customer, so
    // only groups without a customer can be reached.
    factory = BoUtil.getInstance().getCoreDaoFactory();
  }

  //
  // methods
  //

  /**
   * Gets a list of all contactgroups matching the filter.
   * @param filter Filter to apply (optional)
   * @return Array of contactgroups
   * @throws PersistenceException
   * @throws UnknownException */
  public ContactGroup[] getList(ContactGroupSortFilter filter)
    throws PersistenceException, UnknownException {
    ContactGroupDTO[] resultDto;
    // A null filter means no extra criteria; the customer restriction is added either way.
    if (filter == null) {
      filter = new ContactGroupSortFilter();
    }
    // This overwrites any customer criterion the caller set, so results stay within the accessor's
    // customer. The caller's filter object is changed in place.
    filter.setCustomer(customerId);
    factory.beginTransaction();
    try {
      resultDto = factory.getContactGroupDAO().selectContactGroup(filter);
      factory.commitTransaction();
    } catch (SelectException e) {
      factory.rollbackTransaction();
      throw new PersistenceException(
          new StringBuilder("Could not create list of contactgroups")
              .append(", filter=\"").append(filter).append("\"").toString(),
          e);
    } catch (RuntimeException e) {
      // Unchecked exceptions are rethrown as they are after rollback. Only checked failures other
      // than SelectException are wrapped in UnknownException.
      factory.rollbackTransaction();
      throw e;
    } catch (Throwable t) {
      factory.rollbackTransaction();
      throw new UnknownException(
          new StringBuilder("Could not create list of contactgroups")
              .append(", filter=\"").append(filter).append("\"").toString(),
          t);
    }
    // Takes the customer criterion off the caller's filter again once the query has succeeded.
    filter.resetCustomer();
    ContactGroup[] result = new ContactGroup[resultDto.length];
    // wrap the dtos into business objects
    for (int i = 0; i < result.length; i++) {
      result[i] = new ContactGroup(resultDto[i]);
    }
    return result;
  }

  /**
   * Gets the number of all contactgroups.
   * @param filter Filter to apply (optional)
   * @return number of contactgroups
   * @throws PersistenceException
   * @throws UnknownException */
  public long getCount(ContactGroupSortFilter filter)
    throws PersistenceException, UnknownException {
    if (filter == null) {
      filter = new ContactGroupSortFilter();
    }
    // This uses the same in-place customer scoping, and the same later reset, as getList.
    filter.setCustomer(customerId);
    factory.beginTransaction();
    long result;
    try {
      result = factory.getContactGroupDAO().countContactGroups(filter);
      factory.commitTransaction();
    } catch (CountException e) {
      factory.rollbackTransaction();
      throw new PersistenceException(
          new StringBuilder("Could not get number of contactgroups")
              .append(", filter=\"").append(filter).append("\"").toString(),
          e);
    } catch (RuntimeException e) {
      factory.rollbackTransaction();
      throw e;
    } catch (Throwable t) {
      factory.rollbackTransaction();
      throw new UnknownException(
          new StringBuilder("Could get number of contactgroups")
              .append(", filter=\"").append(filter).append("\"").toString(),
          t);
    }
    filter.resetCustomer();
    return result;
  }

  /**
   * Gets a contactgroup with contacts.
   * @param id ID of the contactgroup
   * @return requested contactgroup with all its members
   * @throws ContactGroupNotFoundException
   * @throws PersistenceException
   * @throws UnknownException */
  public ContactGroup getDetailed(Integer id)
    throws ContactGroupNotFoundException, PersistenceException,
    UnknownException {
    ContactGroup result;
    ContactSortFilter filter = new ContactSortFilter();
    factory.beginTransaction();
    try {
      ContactGroupDTO groupDto = factory.getContactGroupDAO().findContactGroup(id);
	  // A group with a null customerId is shared and readable by every customer. Otherwise its
	  // customerId must equal the accessor's.
	  if(groupDto.getCustomerId()!=null && !groupDto.getCustomerId().equals(customerId)){
		  throw new IllegalObjectAccessException("illegal method access with customerId=" + customerId + " for contact group with customerId=" + groupDto.getCustomerId());
	  }
      // Members are also restricted to the accessor's customer, so contacts of other customers in
      // this group are left out of the result.
      filter.setCustomer(customerId);
      filter.setGroups(new Integer[] { groupDto.getId() });
      ContactDTO[] contactDto =
        factory.getContactDAO().selectContact(filter);
      Contact[] contacts = new Contact[contactDto.length];
      for (int i = 0; i < contactDto.length; i++) {
        contacts[i] = new Contact(contactDto[i]);
      }
      factory.commitTransaction();
      result = new ContactGroup(groupDto, contacts);
    } catch (IllegalObjectAccessException e) {
      factory.rollbackTransaction();
      throw new PersistenceException("load access not allowed", e);
    } catch (DtoNotFoundException e) {
      factory.rollbackTransaction();
      throw new ContactGroupNotFoundException(new StringBuilder(
          "Could not find contactgroup")
          .append(", id=\"").append(id)
          .append("\"").toString(), e);
    } catch (FindException e) {
      factory.rollbackTransaction();
      throw new PersistenceException(
          new StringBuilder("Could not get contactgroup ").append(", id=\"")
              .append(id).append("\"").toString(),
          e);
    } catch (SelectException e) {
      factory.rollbackTransaction();
      throw new PersistenceException(
          new StringBuilder("Could not get contacts of contactgroup")
              .append(", id=\"").append(id)
              .append("\"").toString(), e);
    } catch (IllegalArgumentException e) {
      // Only IllegalArgumentException passes through unwrapped here. Any other runtime exception
      // ends up in UnknownException.
      factory.rollbackTransaction();
      throw e;
    } catch (Throwable t) {
      factory.rollbackTransaction();
      throw new UnknownException(
          new StringBuilder("Could not get device").append(", id=\"")
              .append(id).append("\"").toString(), t);
    }
    return result;
  }

  /**
   * Creates or updates a contactgroup with its members.
   * @param group Contactgroup
   * @param savedBy User performing the operation
   * @throws PersistenceException
   * @throws UnknownException
   * @throws ContactNotFoundException */
  public void setDetailed(ContactGroup group, String savedBy)
    throws PersistenceException, UnknownException, ContactNotFoundException {
    ContactSortFilter filter = new ContactSortFilter();
    // All steps below run in one transaction. Any failure, including a foreign contact, also rolls
    // back the group insert or update.
    factory.beginTransaction();
    try {
      // Ownership is checked against the stored row before the group is stamped. Checking after
      // stamping would always pass.
      if (group.getId() != null) {
        // verify that the stored contact group belongs to the accessor's customer
        ContactGroupDTO storedGroup =
          factory.getContactGroupDAO().findContactGroup(group.getId());
        if (storedGroup.getCustomerId() != null
            && !storedGroup.getCustomerId().equals(customerId)) {
          throw new IllegalObjectAccessException("illegal method access with customerId=" + customerId + " for contact group with customerId=" + storedGroup.getCustomerId());
        }
      }
      // stamp contactgroup with current accessor's customerId
      group.getContactGroupDTO().setCustomerId(customerId);
      // Stamping happens on every save, so a shared group with a null customerId becomes owned by
      // the accessor's customer once it is updated.
      if (group.getId() == null) {
        factory.getContactGroupDAO().insertContactGroup(
            group.getContactGroupDTO(), savedBy);
      } else {
        factory.getContactGroupDAO().updateContactGroup(
            group.getContactGroupDTO(), savedBy);
      }
      // list to hold contacts which become new members of the contactgroup
      ArrayList<ContactDTO> saveList = new ArrayList<ContactDTO>();
      // list to hold contacts currently assigned to contactgroup but now not
      // members of contactgroup any more.
      ArrayList<ContactDTO> deleteList = new ArrayList<ContactDTO>();
      // retrieve existing contacts
      filter.setCustomer(customerId);
      filter.setGroups(new Integer[] { group.getId() });
      ContactDTO[] contactDto =
        factory.getContactDAO().selectContact(filter);
      // Every current member starts as a removal candidate. Members still listed in the group are
      // taken out of deleteList below, and the rest lose their membership. Example: with stored
      // members {1,2,3} and requested {2,4}, 4 is added, 1 and 3 are detached, and 2 is left
      // untouched.
      deleteList.addAll(Arrays.asList(contactDto));
      // retrieve contacts belonging to the accessor's customer
      ContactSortFilter ownFilter = new ContactSortFilter();
      ownFilter.setCustomer(customerId);
      // All of the customer's contacts are loaded once, so each new member is checked by an
      // in-memory scan instead of a query per contact.
      ContactDTO[] ownContacts =
        factory.getContactDAO().selectContact(ownFilter);
      // check for existing members of contactgroup
      boolean found;
      for (int j = 0; j < group.getContacts().length; j++) {
        found = false;
        for (int i = 0; i < contactDto.length; i++) {
          if (contactDto[i].getId().equals(group.getContacts()[j].getId())) {
            // this contact is already a member of this contactgroup
            found = true;
            deleteList.remove(contactDto[i]);
            break;
          }
        }
        if (!found) {
          // verify that the new member belongs to the accessor's customer
          boolean owned = false;
          for (int k = 0; k < ownContacts.length; k++) {
            if (ownContacts[k].getId().equals(group.getContacts()[j].getId())) {
              owned = true;
              break;
            }
          }
          // A single requested contact outside the accessor's customer aborts the whole save.
          if (!owned) {
            throw new IllegalObjectAccessException("illegal method access with customerId=" + customerId + " for contact with id=" + group.getContacts()[j].getId());
          }
          // this contact is a new member of the contactgroup
          saveList.add(group.getContacts()[j].getContactDTO());
        }
      }
      // add the membership to the contacts from saveList and store them
      Iterator<ContactDTO> iterContact = saveList.iterator();
      Iterator<ContactGroupDTO> iterGroup;
      ContactDTO contact;
      Set<ContactGroupDTO> groupSet;
      while (iterContact.hasNext()) {
        contact = iterContact.next();
        groupSet = contact.getGroups();
        groupSet.add(group.getContactGroupDTO());
        contact.setGroups(groupSet);
        // An IllegalArgumentException from updateContact is reported as ContactNotFoundException,
        // which the outer handler rethrows after rollback.
        try {          
          factory.getContactDAO().updateContact(contact,
              savedBy);
        } catch (IllegalArgumentException e) {
          // we have to catch illegal arguments here and throw a more
          // specific exception, a ContactNotFoundException
          throw new ContactNotFoundException(
              new StringBuilder("Could not find contact").append(", id=\"")
                  .append(contact.getId()).append("\"").toString(),
              e);
        }
      }
      // delete associations from deleteList
      iterContact = deleteList.iterator();
      while (iterContact.hasNext()) {
        contact = iterContact.next();
        iterGroup = contact.getGroups().iterator();
        ContactGroupDTO groupDto;
        while (iterGroup.hasNext()) {
          groupDto = iterGroup.next();
          // Only the link to this group is dropped. The contact keeps its other groups and is
          // written once.
          if (groupDto.getId().equals(group.getId())) {
            // delete association link
            iterGroup.remove();
            try {
              factory.getContactDAO().updateContact(contact,
                  savedBy);
            } catch (IllegalArgumentException e) {
              // we have to catch illegal arguments here and throw a more
              // specific exception, a ContactNotFoundException
              throw new ContactNotFoundException(
                  new StringBuilder("Could not find contact").append(", id=\"")
                      .append(contact.getId()).append("\"").toString(),
                  e);
            }
            break;
          }
        }
      }
      // The commit comes only after every membership change, so the group and its members are
      // stored together or not at all.
      factory.commitTransaction();
    } catch (ContactNotFoundException e) {
      factory.rollbackTransaction();
      throw e;
    } catch (IllegalObjectAccessException e) {
      factory.rollbackTransaction();
      throw new PersistenceException("store access not allowed", e);
    } catch (InsertException e) {
      factory.rollbackTransaction();
      throw new PersistenceException(
          new StringBuilder("Could not store contactgroup").append(", group=\"")
              .append(group).append("\"").toString(), e);
    } catch (UpdateException e) {
      factory.rollbackTransaction();
      throw new PersistenceException(
          new StringBuilder("Could not store contactgroup").append(", group=\"")
              .append(group).append("\"").toString(), e);
    } catch (FindException e) {
      factory.rollbackTransaction();
      throw new PersistenceException(
          new StringBuilder("Could not store contactgroup").append(", group=\"")
              .append(group).append("\"").toString(), e);
    } catch (SelectException e) {
      factory.rollbackTransaction();
      throw new PersistenceException(
          new StringBuilder("Could not store contactgroup").append(", group=\"")
              .append(group).append("\"").toString(), e);
    } catch (IllegalArgumentException e) {
      factory.rollbackTransaction();
      throw e;
    } catch (Throwable t) {
      factory.rollbackTransaction();
      throw new UnknownException(
          new StringBuilder("Could not store contactgroup").append(", group=\"")
              .append(group).append("\"").toString(), t);
    }
  }

  /**
   * Deletes a contactgroup
   * @param id ID of the contactgroup
   * @param deletedBy user performing the operation
   * @throws PersistenceException
   * @throws UnknownException */
  public void remove(Integer id, String deletedBy)
    throws PersistenceException, UnknownException {
    factory.beginTransaction();
    try {
      // doRemove runs inside this method's transaction. A SelectException from it is not caught by
      // name and ends up as UnknownException.
      doRemove(id, deletedBy);
      factory.commitTransaction();
    } catch (UpdateException e) {
      factory.rollbackTransaction();
      throw new PersistenceException(
          new StringBuilder("Could not store devices of contact group").append(", id=\"")
              .append(id).append("\"").toString(), e);
    } catch (DeleteException e) {
      factory.rollbackTransaction();
      throw new PersistenceException(
          new StringBuilder("Could not delete contact group").append(", id=\"")
              .append(id).append("\"").toString(), e);
    } catch (IllegalArgumentException e) {
      factory.rollbackTransaction();
      throw e;
    } catch (Throwable t) {
      factory.rollbackTransaction();
      throw new UnknownException(
          new StringBuilder("Could not delete contact group").append(", id=\"")
              .append(id).append("\"").toString(), t);
    }
  }

  /**
   * Deletes several contactgroups
   * @param ids IDs of the contactgroups
   * @param deletedBy user performing the operation
   * @throws PersistenceException
   * @throws UnknownException */
  public void remove(Integer[] ids, String deletedBy)
    throws PersistenceException, UnknownException {
    factory.beginTransaction();
    try {
      // All ids are removed in one transaction, so one failing id rolls back every removal. An
      // empty array commits with no change.
      for (int i = 0; i < ids.length; i++) {
        doRemove(ids[i], deletedBy);
      }
      factory.commitTransaction();
    } catch (DeleteException e) {
      factory.rollbackTransaction();
      throw new PersistenceException(
          new StringBuilder("Could not delete contactgroups").append(", ids=\"")
              .append(ids).append("\"").toString(), e);
    } catch (SelectException e) {
      factory.rollbackTransaction();
      throw new PersistenceException(
          new StringBuilder("Could not get contacts of contactgroups")
              .append(", ids=\"").append(ids).append("\"").toString(), e);
    } catch (UpdateException e) {
      factory.rollbackTransaction();
      throw new PersistenceException(
          new StringBuilder("Could not store contacts of contactgroups")
              .append(", ids=\"").append(ids).append("\"").toString(), e);
    } catch (IllegalArgumentException e) {
      factory.rollbackTransaction();
      throw e;
    } catch (Throwable t) {
      factory.rollbackTransaction();
      throw new UnknownException(
          new StringBuilder("Could not delete contactgroups").append(", ids=\"")
              .append(ids).append("\"").toString(), t);
    }
  }

  /**
   * Does the actual deletion of a contactgroup. This method does not use
   * a transaction of its own.
   * @param id ID of the contactgroup
   * @param deletedBy user performing the operation
   * @throws SelectException
   * @throws IllegalArgumentException
   * @throws UpdateException
   * @throws DeleteException */
  private void doRemove(Integer id, String deletedBy)
    throws SelectException, IllegalArgumentException,
    UpdateException, DeleteException {
	
	// verify if contact group to be deleted belongs to the accessors customer
	// throws DeleteException if not matching or exception occures
	try{
		// The lookup and ownership test run before any member is touched, so a denied or missing
		// group leaves contacts unchanged. Any failure here, a missing id included, becomes
		// DeleteException.
		ContactGroupDTO group=factory.getContactGroupDAO().findContactGroup(id);
		if(group.getCustomerId()!=null && !group.getCustomerId().equals(customerId)){
			throw new IllegalObjectAccessException("illegal method access with customerId=" + customerId + " for contact group with customerId=" + group.getCustomerId());
		}
	}
	catch(IllegalObjectAccessException e){
		throw new DeleteException("delete access not allowed", e); 
	}
	catch(Throwable e){
		throw new DeleteException("could not verify contact group's customerId against accessor's customerId", e);
	}
    ContactDTO contact;
    Iterator<ContactGroupDTO> iter;
    ContactGroupDTO group;
    ContactDAO contactDao = factory.getContactDAO();
    // cleanup remaining contacts
    ContactSortFilter filter = new ContactSortFilter();
    // Only members of the accessor's customer are detached before the group row is deleted.
    filter.setCustomer(customerId);
    filter.setGroups(new Integer[] { id });
    ContactDTO[] contactDto = factory.getContactDAO().selectContact(filter);
    for (int i = 0; i < contactDto.length; i++) {
      iter = contactDto[i].getGroups().iterator();
      while (iter.hasNext()) {
        group = iter.next();
        if (group.getId().equals(id)) {
          iter.remove();
          contactDao.updateContact(contactDto[i], deletedBy);
          break;
        }
      }
    }
    // do deletion of contactgroup
    factory.getContactGroupDAO().deleteContactGroup(id, deletedBy);
  }
  
	/**
	 * Gets the customer ID
	 * @return Customer ID
	 */
	public Integer getCustomerId() {
		return customerId;
	}

	/**
	 * Sets the customer ID
	 * @param customerId Customer ID
	 */
	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}
  
}
