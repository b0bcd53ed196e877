package com.tornebex.smartman.data.bo.ejb;

import com.tornebex.smartman.data.bo.SmartManRole;
import com.tornebex.smartman.data.bo.SmartManRoleBO;
import com.tornebex.smartman.data.bo.SmartManRoleSortFilter;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.SmartManRoleNotFoundException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Session bean that delegates to one SmartManRoleBO. Each business call sets the customer on that
 * shared BO first, because the BO keeps the value between calls.
 */
public class SmartManRoleBoBean implements SessionBean {

   private static final long serialVersionUID = -8030710583463999412L;

   private SmartManRoleBO bo;

   /*
    * (non-Javadoc)
    * 
    * @see javax.ejb.SessionBean#setSessionContext(javax.ejb.SessionContext)
    */
   public void setSessionContext(SessionContext ctx) throws EJBException,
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
      // Rebuilds the BO that was released on passivation, so calls after activation do not hit a
      // null reference.
      initializeVariables();
   }

   /*
    * (non-Javadoc)
    * 
    * @see javax.ejb.SessionBean#ejbPassivate()
    */
   public void ejbPassivate() throws EJBException, RemoteException {
      // Releases the BO before passivation. A fresh one is created on activation.
      bo = null;
   }

   /**
    * EJB MethodBeanFactory for creation
    * 
    * @throws CreateException
    */
   public void ejbCreate() throws CreateException {
      // The BO must exist before any business method is called.
      initializeVariables();
   }

   /**
    * Initializes all local variables
    */
   private void initializeVariables() {
      // A new BO starts with no customer set. Every method sets the customer before use.
      bo = new SmartManRoleBO();
   }

   /**
    * Returns list of roles from database.
    * @param filter allows the client to sort, query, and filter the list which is returned.
    * @param customerId   ID of the customer who uses the SmartManRoles
    * @return SmartManRole[] list of roles in the database
    * @throws PersistenceException
    *             for internal errors while accessing the persistence
    * @throws UnknownException
    *             for internal errors, e.g. Runtimeexceptions
    */
   public SmartManRole[] getList(Integer customerId,
         SmartManRoleSortFilter filter) throws PersistenceException,
         UnknownException {
      // The customer must be set before querying, or the BO would use the value left by an earlier
      // call.
      this.bo.setCustomerId(customerId);
      return bo.getList(filter);
   }

   /**
    * Count of roles which match filter 
    * @param filter allows the client to sort, query, and filter the list which is returned.
    * @param customerId   ID of the customer who uses the SmartManRoles
    * @return count of roles in the database
    * @throws PersistenceException
    *             for internal errors while accessing the persistence
    * @throws UnknownException
    *             for internal errors, e.g. Runtimeexceptions
    */
   public long getCount(Integer customerId,SmartManRoleSortFilter filter)
         throws PersistenceException, UnknownException {
      this.bo.setCustomerId(customerId);
      // Takes the same filter as getList, so a count and a list taken with the same arguments
      // correspond.
      return bo.getCount(filter);
   }

   /**
    * Gets a role from the database.
    * @param customerId   ID of the customer who uses the SmartManRoles
    * @param id
    *           role's id
    * @return the role found
    * @throws SmartManRoleNotFoundException
    *             for a role which can no longer be found
    * @throws PersistenceException
    *             for internal errors while accessing the persistence
    * @throws UnknownException
    *             for internal errors, e.g. Runtimeexceptions
    */
   public SmartManRole getDetailed(Integer customerId, Integer id)
         throws SmartManRoleNotFoundException, PersistenceException,
         UnknownException {
      this.bo.setCustomerId(customerId);
      // A role outside this customer's scope is expected to surface as
      // SmartManRoleNotFoundException.
      return bo.getDetailed(id);
   }

   /**
    * Saves (and creates if new) the given role.
    * @param customerId   ID of the customer who uses the SmartManRoles
    * @param role
    *           role to persist
    * @return the ID of the persisted role
    * @throws PersistenceException
    *             for internal errors while accessing the persistence
    * @throws UnknownException
    *             for internal errors, e.g. Runtimeexceptions
    */
   public Integer setDetailed(Integer customerId, SmartManRole role, String savedBy)
         throws PersistenceException, UnknownException {
      this.bo.setCustomerId(customerId);
      bo.setDetailed(role, savedBy);
      // Returns the id read from the role after saving, which depends on the BO setting it for a
      // new role.
      return role.getId();
   }

   /**
    * Deletes the given roles
    * @param customerId   ID of the customer who uses the SmartManRoles
    * @param role
    *           IDs of the roles to be deleted
    * @throws PersistenceException
    *             for internal errors while accessing the persistence
    * @throws UnknownException
    *             for internal errors, e.g. Runtimeexceptions
    */
   public void remove(Integer customerId, Integer[] role, String deletedBy)
         throws PersistenceException, UnknownException {
      this.bo.setCustomerId(customerId);
      // The array form deletes all of the given ids in one BO call.
      bo.remove(role, deletedBy);
   }

   /**
    * Deletes the given role
    * @param customerId   ID of the customer who uses the SmartManRoles
    * @param role
    *           ID of the role to be deleted
    * @throws PersistenceException
    *             for internal errors while accessing the persistence
    * @throws UnknownException
    *             for internal errors, e.g. Runtimeexceptions
    */
   public void remove(Integer customerId, Integer role, String deletedBy)
         throws PersistenceException, UnknownException {
      this.bo.setCustomerId(customerId);
      bo.remove(role, deletedBy);
   }
}
