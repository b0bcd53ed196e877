package com.tornebex.smartman.data.bo.ejb;

import com.tornebex.smartman.data.bo.ClientCommandResult;
import com.tornebex.smartman.data.bo.Transition;
import com.tornebex.smartman.data.bo.TransitionBO;
import com.tornebex.smartman.data.bo.TransitionHistory;
import com.tornebex.smartman.data.bo.TransitionSortFilter;
import com.tornebex.smartman.data.bo.exception.DeviceGroupNotFoundException;
import com.tornebex.smartman.data.bo.exception.DeviceNotFoundException;
import com.tornebex.smartman.data.bo.exception.ObjectNotFoundException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.TransitionNotFoundException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.bo.exception.WrongRcsMoTypeException;

import java.io.File;
import java.io.FileNotFoundException;
import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Session bean giving access to the transitions.
 */
public class TransitionBoBean implements SessionBean {

   /**
    * Serial version id kept with the class.
    */
   private static final long serialVersionUID = 8420417432279790183L;

   /**
    * One BO per bean instance. Each business call overwrites the customer on it.
    */
   private TransitionBO bo;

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
      // Recreates the BO after activation so calls do not hit a null reference.
      initializeVariables();
   }

   /*
    * (non-Javadoc)
    * 
    * @see javax.ejb.SessionBean#ejbPassivate()
    */
   public void ejbPassivate() throws EJBException, RemoteException {
      // Released on passivation and rebuilt in ejbActivate.
      bo = null;
   }

   /**
    * EJB MethodBeanFactory for creation
    * 
    * @throws CreateException
    */
   public void ejbCreate() throws CreateException {
      // Creates the BO before the first call.
      initializeVariables();
   }

   /**
    * Initializes all local variables
    */
   private void initializeVariables() {
      // A new BO has no customer set. Each method sets one.
      bo = new TransitionBO();
   }

   /**
    * Returns list of transitions from database .
    * 
    * @param filter
    *           allows the client to sort, query, and filter the list which is
    *           returned.
    * @param customerId
    *           customer who created the transition
    * @return Transition[] list of transitions in the database
    * @throws PersistenceException
    *            for internal errors while accessing the persistence
    * @throws UnknownException
    *            for internal errors, e.g. Runtimeexceptions
    */
   public Transition[] getList(Integer customerId, TransitionSortFilter filter)
         throws PersistenceException, UnknownException {
      // The customer is set before querying, so results are scoped to it.
      this.bo.setCustomerId(customerId);
      return bo.getList(filter);
   }

   /**
    * Returns count of transitions in the database.
    * 
    * @param customerId
    *           customer who created the transition
    * @param filter
    *           allows the client to sort, query, and filter the list which is
    *           returned.
    * @return long count of transitions in the database
    * @throws PersistenceException
    *            for internal errors while accessing the persistence
    * @throws UnknownException
    *            for internal errors, e.g. Runtimeexceptions
    */
   public long getCount(Integer customerId, TransitionSortFilter filter)
         throws PersistenceException, UnknownException {
      this.bo.setCustomerId(customerId);
      // Uses the same filter as getList, so the count matches the list for paging.
      return bo.getCount(filter);
   }

   /**
    * Gets a transition from the database.
    * 
    * @param id
    *           transition's id
    * @param customerId
    *           customer who created the transition
    * @return the transition found
    * @throws TransitionNotFoundException
    *            for a transition which can no longer be found
    * @throws PersistenceException
    *            for internal errors while accessing the persistence
    * @throws UnknownException
    *            for internal errors, e.g. Runtimeexceptions
    */
   public Transition getDetailed(Integer customerId, Integer id)
         throws TransitionNotFoundException, PersistenceException,
         UnknownException {
      this.bo.setCustomerId(customerId);
      // Lookup is scoped by the customer set just before.
      return bo.getDetailed(id);
   }

   /**
    * Saves the given transition.
    * 
    * @param transition
    *           Transition to persist
    * @param customerId
    *           customer who created the transition
    * @param savedBy
    *           who wants to save the transition
    * @return the ID of the persisted transition
    * @throws PersistenceException
    *            for internal errors while accessing the persistence
    * @throws UnknownException
    *            for internal errors, e.g. Runtimeexceptions
    */
   public Integer setDetailed(Integer customerId, Transition transition,
         String savedBy) throws PersistenceException, UnknownException {
      this.bo.setCustomerId(customerId);
      bo.setDetailed(transition, savedBy);
      // Returns the id read from the transition after saving, which depends on the BO setting it
      // for a new transition.
      return transition.getId();
   }

   /**
    * Deletes the given list of transitions.
    * 
    * @param id
    *           transitions to be deleted
    * @param deletedBy
    *           who wants to delete the transition
    * @param customerId
    *           customer who created the transition
    * @throws PersistenceException
    *            for internal errors while accessing the persistence
    * @throws UnknownException
    *            for internal errors, e.g. Runtimeexceptions
    */
   public void remove(Integer customerId, Integer[] id, String deletedBy)
         throws PersistenceException, UnknownException {
      this.bo.setCustomerId(customerId);
      // Deletes all given ids for this customer in one BO call.
      bo.remove(id, deletedBy);
   }

   /**
    * Deletes the given transition.
    * 
    * @param id
    *           transition to be deleted
    * @param customerId
    *           customer who created the transition
    * @param deletedBy
    *           who wants to delete the transition
    * @throws PersistenceException
    *            for internal errors while accessing the persistence
    * @throws UnknownException
    *            for internal errors, e.g. Runtimeexceptions
    */
   public void remove(Integer customerId, Integer id, String deletedBy)
         throws PersistenceException, UnknownException {
      this.bo.setCustomerId(customerId);
      // Single-id form of the delete above.
      bo.remove(id, deletedBy);
   }

   /**
    * @param customerId
    *           customer who created the transition
    * @param id
    *           ID of transition which holds the t-command.
    * @param fileName
    *           only the file-name (without any path) which should be found
    * @return File object which can be used to determine the filesize, name or
    *         mimetype of the file.
    * @throws WrongRcsMoTypeException
    *            if the rcs-mo type does not support this method.
    * @throws PersistenceException
    *            if persistence issuses detected
    * @throws FileNotFoundException
    *            if physical file is not found
    * @throws ObjectNotFoundException
    *            if rcs-mo is not found in database
    * @throws UnknownException
    *            for unknown issues
    */
   public File getDownloadFile(Integer customerId, Integer id, String fileName)
         throws WrongRcsMoTypeException, PersistenceException,
         FileNotFoundException, ObjectNotFoundException, UnknownException {
      this.bo.setCustomerId(customerId);
      // fileName is just a name with no path. The customer is set first, so the lookup is scoped
      // to that customer's transition.
      return bo.getDownloadFile(id, fileName);
   }

   /**
    * Fetches the transition hostory from a specified transition
    * 
    * @param id
    *           Identification of transition to fetch history from
    * @return Transition history if it is available
    * @throws PersistenceException
    *            internal error while accessing persistence instance
    * @throws UnknownException
    *            for unknown errors
    * @throws DeviceNotFoundException
    *            for a device which no longer exists in the database
    * @throws DeviceGroupNotFoundException
    *            for a device group which no longer exists in the database
    * @param customerId
    *           customer whose transition history is fetched
    */
   public TransitionHistory[] getTransitionHistory(Integer customerId, Integer id)
         throws PersistenceException, UnknownException,
         DeviceNotFoundException, DeviceGroupNotFoundException {
      this.bo.setCustomerId(customerId);
      // Device and device group exceptions are raised while resolving the history entries.
      return this.bo.getTransitionHistory(id);
   }

   /**
    * Returns the query result for a specified t-command
    * 
    * @param id
    *           ID of the query t-command
    * @return query result
    * @throws PersistenceException
    *            if persistence issuess detected
    * @throws UnknownException
    *            if unknown issues detected
    * @param customerId
    *           ID of the customer who executed the query
    */
   public ClientCommandResult[] getResult(Integer customerId, Integer id)
         throws PersistenceException, UnknownException {
      this.bo.setCustomerId(customerId);
      // Returns the results recorded for the given transition id, scoped to this customer.
      return bo.getResult(id);
   }
}
