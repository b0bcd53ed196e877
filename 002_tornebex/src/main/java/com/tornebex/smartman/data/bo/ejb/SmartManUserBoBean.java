package com.tornebex.smartman.data.bo.ejb;

import com.tornebex.smartman.data.bo.SmartManUser;
import com.tornebex.smartman.data.bo.SmartManUserBO;
import com.tornebex.smartman.data.bo.SmartManUserSortFilter;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.PropertyCheckException;
import com.tornebex.smartman.data.bo.exception.SmartManUserNotFoundException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Session bean that delegates to one SmartManUserBO. Each call sets the customer on the shared BO
 * before use.
 */
public class SmartManUserBoBean implements SessionBean {

   private static final long serialVersionUID = 4274697027644794774L;
   private SmartManUserBO bo;

   /*
    * (non-Javadoc)
    * 
    * @see javax.ejb.SessionBean#setSessionContext(javax.ejb.SessionContext)
    */
   public void setSessionContext(SessionContext ctx)
         throws EJBException,
         RemoteException {
   }

   /*
    * (non-Javadoc)
    * 
    * @see javax.ejb.SessionBean#ejbRemove()
    */
   public void ejbRemove() throws EJBException, RemoteException {
   }

   /*
    * (non-Javadoc)
    * 
    * @see javax.ejb.SessionBean#ejbActivate()
    */
   public void ejbActivate() throws EJBException, RemoteException {
      // Recreates the BO that passivation released.
      initializeVariables();
   }

   /*
    * (non-Javadoc)
    * 
    * @see javax.ejb.SessionBean#ejbPassivate()
    */
   public void ejbPassivate() throws EJBException, RemoteException {
      // Released before passivation and rebuilt on activation.
      bo = null;
   }

   /**
    * EJB MethodBeanFactory for creation
    * 
    * @throws CreateException
    */
   public void ejbCreate() throws CreateException {
      // The BO must exist before any business method uses it.
      initializeVariables();
   }

   /**
    * Initializes all local variables
    */
   private void initializeVariables() {
      // A new BO has no customer set. Each method sets one.
      bo = new SmartManUserBO();
   }

   /**
    * Returns list of users from database.
    * 
    * @param filter allows the client to sort, query, and filter the list which is returned.
    * @param customerId ID of customer which can access the smartmanusers
    * 
    * @return SmartManUser
    * @throws PersistenceException
    *             for internal errors while accessing the persistence
    * @throws UnknownException
    *             for internal errors, e.g. Runtimeexceptions
    */
   public SmartManUser[] getList(Integer customerId, SmartManUserSortFilter filter)
         throws PersistenceException, UnknownException {
      // The customer is set before querying so the list is scoped to that customer and not a
      // previous caller's.
      this.bo.setCustomerId(customerId);
      return bo.getList(filter);
   }

   /**
    * Retrieves count of smartman users
    * @param customerId customer ID which can access the smartman users 
    * @param filter allows the client to sort, query, and filter the list which is returned
    * @return count of smartman users
    * @throws PersistenceException
    *             for internal errors while accessing the persistence
    * @throws UnknownException
    *             for internal errors, e.g. Runtimeexceptions
    */
   public long getCount(Integer customerId, SmartManUserSortFilter filter)
         throws PersistenceException, UnknownException {
      this.bo.setCustomerId(customerId);
      // Uses the same customer and filter as getList, so the count matches the list.
      return bo.getCount(filter);
   }

   /**
    * Gets a user from the database.
    * @param customerId ID of customer who can use the smartmanuser
    * @param id
    *           user's id
    * @return the user found
    * @throws SmartManUserNotFoundException
    *             for a user which can no longer be found
    * @throws PersistenceException
    *             for internal errors while accessing the persistence
    * @throws UnknownException
    *             for internal errors, e.g. Runtimeexceptions
    */
   public SmartManUser getDetailed(Integer customerId, Integer id)
         throws SmartManUserNotFoundException, PersistenceException,
         UnknownException {
      this.bo.setCustomerId(customerId);
      // Lookup is scoped by the customer set just before.
      return bo.getDetailed(id);
   }

   /**
    * Saves (and creates if new) the given user.
    * @param smartManUser
    *           user to persist
    * @param savedBy who wants to save the user
    * @param customerId  ID of customer who can use the smartmanuser
    * @return the ID of the persisted user
    * @throws PersistenceException
    *             for internal errors while accessing the persistence
    * @throws UnknownException
    *             for internal errors, e.g. Runtimeexceptions
    */
   public Integer setDetailed(Integer customerId, SmartManUser smartManUser, String savedBy)
         throws PersistenceException, UnknownException, PropertyCheckException {
      this.bo.setCustomerId(customerId);
      // Can also throw PropertyCheckException, which the javadoc does not list. It comes from the
      // BO save.
      bo.setDetailed(smartManUser, savedBy);
      // Returns the id read from the user object after saving.
      return smartManUser.getId();
   }

   /**
    * Deletes the given users.
    * @param customerId  ID of customer who can use the smartmanuser 
    * @param smartManUser
    *           IDs of the users to be deleted
    * @param deletedBy who wants to delete the user
    * @throws PersistenceException
    *             for internal errors while accessing the persistence
    * @throws UnknownException
    *             for internal errors, e.g. Runtimeexceptions
    */
   public void remove(Integer customerId, 
         Integer[] smartManUser, 
         String deletedBy)
         throws PersistenceException, UnknownException {
      this.bo.setCustomerId(customerId);
      // Deletes all given ids for this customer in one BO call.
      bo.remove(smartManUser,deletedBy);
   }

   /**
    * Deletes the given user
    * @param customerId  ID of customer who can use the smartmanuser 
    * @param smartManUser
    *           ID of the user to be deleted
    * @param deletedBy who wants to delete the user
    * @throws PersistenceException
    *             for internal errors while accessing the persistence
    * @throws UnknownException
    *             for internal errors, e.g. Runtimeexceptions
    */
   public void remove(Integer customerId, 
         Integer smartManUser, 
         String deletedBy)
         throws PersistenceException, UnknownException {
      this.bo.setCustomerId(customerId);
      // Single-id form of the delete above.
      bo.remove(smartManUser,deletedBy);
   }
}
