package com.tornebex.smartman.data.bo.ejb;

import com.tornebex.smartman.data.bo.SmartManSystemBO;
import com.tornebex.smartman.data.bo.SmartManSystemParam;
import com.tornebex.smartman.data.bo.SmartManSystemParamSortFilter;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.SmartManSystemParamNotFoundException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Session bean for system parameters. Unlike the other beans, it sets no customer, so every call
 * works on the BO without customer scoping.
 */
public class SmartManSystemParamBoBean implements SessionBean {

   private static final long serialVersionUID = 7148685146843694407L;

   private SmartManSystemBO bo;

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
      // Rebuilds the BO after activation. Without it, every method would throw a
      // NullPointerException.
      initializeVariables();
   }

   /*
    * (non-Javadoc)
    * 
    * @see javax.ejb.SessionBean#ejbPassivate()
    */
   public void ejbPassivate() throws EJBException, RemoteException {
      // Released on passivation and recreated in ejbActivate.
      bo = null;
   }

   /**
    * EJB MethodBeanFactory for creation
    * 
    * @throws CreateException
    */
   public void ejbCreate() throws CreateException {
      // Creates the BO before the first business call.
      initializeVariables();
   }

   /**
    * Initializes all local variables
    */
   private void initializeVariables() {
      // This BO holds no customer state in this bean, so a new instance needs no further setup.
      bo = new SmartManSystemBO();
   }

   /**
    * Returns list of system params
    * @param filter allows the client to sort, query, and filter the list which is returned.
    *  @return SmartManSystemParam[] list of system parameters
    * @throws PersistenceException
    *             for internal errors while accessing the persistence
    * @throws UnknownException
    *             for internal errors, e.g. Runtimeexceptions
    */
   public SmartManSystemParam[] getList(SmartManSystemParamSortFilter filter)
         throws PersistenceException, UnknownException {
      return bo.getList(filter);
   }

   /**
    * Number of system params matching filter
    * @param filter allows the client to sort, query, and filter the list of parameters which is returned.
    * @return count of system parameters in the database
    * @throws PersistenceException
    *             for internal errors while accessing the persistence
    * @throws UnknownException
    *             for internal errors, e.g. Runtimeexceptions
    */
   public long getCount(SmartManSystemParamSortFilter filter)
         throws PersistenceException, UnknownException {
      // Uses the same filter as getList, so the count matches the list for paging.
      return bo.getCount(filter);
   }

   /**
    * Gets a system parameter from the database.
    * @param id
    *           parameter's id
    * @return the parameter found
    * @throws SmartManSystemParamNotFoundException
    *             for a parameter which can no longer be found
    * @throws PersistenceException
    *             for internal errors while accessing the persistence
    * @throws UnknownException
    *             for internal errors, e.g. Runtimeexceptions
    */
   public SmartManSystemParam getDetailed(Integer id)
         throws SmartManSystemParamNotFoundException, PersistenceException,
         UnknownException {
      return bo.getDetailed(id);
   }

   /**
    * Saves (and creates if new) the given system parameter.
    * @param param
    *           parameter to persist
    * @return the ID of the persisted parameter
    * @throws PersistenceException
    *             for internal errors while accessing the persistence
    * @throws UnknownException
    *             for internal errors, e.g. Runtimeexceptions
    */
   public Integer setDetailed(SmartManSystemParam param, String savedBy)
         throws PersistenceException, UnknownException {
      bo.setDetailed(param, savedBy);
      // The returned id comes from the param object after the save, so it depends on the BO
      // filling it in for a new parameter.
      return param.getId();
   }

   /**
    * Deletes the given system parameters.
    * @param param
    *           IDs of the parameters to be deleted
    * @throws PersistenceException
    *             for internal errors while accessing the persistence
    * @throws UnknownException
    *             for internal errors, e.g. Runtimeexceptions
    */
   public void remove(Integer[] param, String deletedBy)
         throws PersistenceException, UnknownException {
      // Deletes all given ids in one BO call, recording deletedBy.
      bo.remove(param, deletedBy);
   }

   /**
    * Deletes the given system parameter
    * @param param
    *           ID of the parameter to be deleted
    * @throws PersistenceException
    *             for internal errors while accessing the persistence
    * @throws UnknownException
    *             for internal errors, e.g. Runtimeexceptions
    */
   public void remove(Integer param, String deletedBy) throws PersistenceException,
         UnknownException {
      bo.remove(param, deletedBy);
   }
}
