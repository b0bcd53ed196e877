package com.tornebex.smartman.data.bo.ejb;

import com.tornebex.smartman.data.bo.TrafficCounter;
import com.tornebex.smartman.data.bo.TrafficCounterBO;
import com.tornebex.smartman.data.bo.TrafficCounterSortFilter;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.TrafficCounterNotFoundException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Session bean giving access to the traffic counters.
 */
public class TrafficCounterBoBean implements SessionBean {

   /**
    * Serial version id kept with the class.
    */
   private static final long serialVersionUID = -4944426955642094924L;

   /**
    * One BO per bean instance. The customer set on it is replaced on every call.
    */
   private TrafficCounterBO bo;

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
      // Recreates the BO after activation.
      initializeVariables();
   }

   /*
    * (non-Javadoc)
    * 
    * @see javax.ejb.SessionBean#ejbPassivate()
    */
   public void ejbPassivate() throws EJBException, RemoteException {
      // Released on passivation and recreated on activation.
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
      // A new BO with no customer set. Each method sets one.
      bo = new TrafficCounterBO();
   }

   /**
    * Returns list of traffic counters from database.
    * 
    * @param filter
    *           allows the client to sort, query, and filter the list which is
    *           returned.
    * @param customerId
    *           customer who created the traffic counter
    * @return TrafficCounter[] list of traffic counters in the database
    * @throws PersistenceException
    *            for internal errors while accessing the persistence
    * @throws UnknownException
    *            for internal errors, e.g. Runtimeexceptions
    */
   public TrafficCounter[] getList(Integer customerId,
         TrafficCounterSortFilter filter) throws PersistenceException,
         UnknownException {
      // The customer is set first, so the list is scoped to it.
      this.bo.setCustomerId(customerId);
      return bo.getList(filter);
   }

   /**
    * Returns count of traffic counters in the database.
    * 
    * @param filter
    *           allows the client to sort, query, and filter the list which is
    *           returned.
    * @param customerId
    *           customer who created the traffic counters
    * @return long count of traffic counters in the database
    * @throws PersistenceException
    *            for internal errors while accessing the persistence
    * @throws UnknownException
    *            for internal errors, e.g. Runtimeexceptions
    */
   public long getCount(Integer customerId, TrafficCounterSortFilter filter)
         throws PersistenceException, UnknownException {
      this.bo.setCustomerId(customerId);
      // Uses the same arguments as getList, so the count matches the list.
      return bo.getCount(filter);
   }

   /**
    * Gets a traffic counter from the database.
    * 
    * @param id
    *           traffic counter's id
    * @param customerId
    *           customer who created the traffic counter
    * @return the traffic counter found
    * @throws TrafficCounterNotFoundException
    *            for a traffic counter which can no longer be found
    * @throws PersistenceException
    *            for internal errors while accessing the persistence
    * @throws UnknownException
    *            for internal errors, e.g. Runtimeexceptions
    */
   public TrafficCounter getDetailed(Integer customerId, Integer id)
         throws TrafficCounterNotFoundException, PersistenceException,
         UnknownException {
      this.bo.setCustomerId(customerId);
      // Lookup is scoped by the customer set just before.
      return bo.getDetailed(id);
   }
}
