package com.tornebex.smartman.data.bo.ejb;

import com.tornebex.smartman.data.bo.File;
import com.tornebex.smartman.data.bo.InstallationLink;
import com.tornebex.smartman.data.bo.RcsMo;
import com.tornebex.smartman.data.bo.RcsMoBO;
import com.tornebex.smartman.data.bo.RcsMoFile;
import com.tornebex.smartman.data.bo.RcsMoSortFilter;
import com.tornebex.smartman.data.bo.exception.MtaRcsMoReferenceException;
import com.tornebex.smartman.data.bo.exception.PackageReferenceExistException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.RcsMoNotFoundException;
import com.tornebex.smartman.data.bo.exception.ReferencedFromComplianceViolationActionException;
import com.tornebex.smartman.data.bo.exception.ReferencedFromSSPException;
import com.tornebex.smartman.data.bo.exception.TaskBundleInvalidForComplianceViolationActionException;
import com.tornebex.smartman.data.bo.exception.TaskBundleInvalidForSSPException;
import com.tornebex.smartman.data.bo.exception.TransitionExistException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.bo.exception.WrongRcsMoTypeException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Session bean that passes each call to one RcsMoBO instance. Every call sets the customer, and
 * for list and count calls the two mode flags, on that shared instance before delegating. The
 * settings stay on the instance between calls, so a new method must set each value its BO call
 * relies on, or it will run with whatever the previous caller left there.
 */
public class RcsMoBoBean implements SessionBean {

   private static final long serialVersionUID = -4544647289594260537L;

   /**
    * Marked transient, so it is left out if the bean is serialized. It is dropped on passivation
    * and rebuilt on activation, so it is null only while the bean is passivated.
    */
   private transient RcsMoBO bo;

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
      // Rebuilds the BO that ejbPassivate cleared. Without this, the first call after activation
      // would throw a NullPointerException on bo.
      initializeVariables();
   }

   /*
    * (non-Javadoc)
    * 
    * @see javax.ejb.SessionBean#ejbPassivate()
    */
   public void ejbPassivate() throws EJBException, RemoteException {
      // Drops the BO before passivation. ejbActivate creates a fresh one, so no customer or mode
      // setting from before passivation survives it.
      bo = null;
   }

   /**
    * EJB MethodBeanFactory for creation
    * 
    * @throws CreateException
    */
   public void ejbCreate() throws CreateException {
      // Creates the BO. Every business method dereferences bo, so it must exist before the first
      // call.
      initializeVariables();
   }

   /**
    * Initializes all local variables
    */
   private void initializeVariables() {
      // Each call makes a new BO with default settings, so any customer or mode state the old one
      // held is lost.
      bo = new RcsMoBO();
   }

   /**
    * Get count of RcsMos in the database.
    * 
    * @param filter
    *           allows the client to sort, query, and filter the list which is returned.
    * @param customerId
    *           ID of customer which can get access to the RCS-MOs
    * @param clientMode
    *           true, if the rcsmos are loaded for client, in case of wrong configuration,
    *           no rcsmo is returned
    * @param commandBundleMode
    *           true, if the rcsmos are loaded for a commandBundle. This means wrong
    *           configured Guest RCS-MOs are also returned, then the normal check in
    *           Client mode is executed.
    * @return count of RCS-MOs in the database
    * @throws PersistenceException
    *            for internal errors while accessing the persistence
    * @throws UnknownException
    *            for internal errors, e.g. Runtimeexceptions
    */
   public long getCount(Integer customerId, RcsMoSortFilter filter,
         boolean clientMode, boolean commandBundleMode)
         throws PersistenceException, UnknownException {
      // All three settings are written on every call, because the BO keeps them between calls.
      // Leaving one out would reuse the previous caller's flag.
      this.bo.setClientMode(clientMode);
      this.bo.setCommandBundleMode(commandBundleMode);
      this.bo.setCustomerId(customerId);
      // The count uses the same filter and mode flags as getList. Paging totals only match the
      // list when both calls get the same arguments.
      return this.bo.getCount(filter);
   }

   /**
    * Get list of RcsMos from the database .
    * 
    * @param filter
    *           allows the client to sort, query, and filter the list which is returned.
    * @param customerId
    *           ID of customer which can get access to the RCS-MOs
    * @param clientMode
    *           true, if the rcsmos are loaded for client, in case of wrong configuration,
    *           no rcsmo is returned
    * @param commandBundleMode
    *           true, if the rcsmos are loaded for a commandBundle. This means wrong
    *           configured Guest RCS-MOs are also returned, then the normal check in
    *           Client mode is executed.
    * @return list of RCS-MOs in the database
    * @throws PersistenceException
    *            for internal errors while accessing the persistence
    * @throws UnknownException
    *            for internal errors, e.g. Runtimeexceptions
    */
   public RcsMo[] getList(Integer customerId, RcsMoSortFilter filter,
         boolean clientMode, boolean commandBundleMode)
         throws PersistenceException, UnknownException {
      // Sets the same three values as getCount, so a list and its count taken with equal arguments
      // are filtered alike.
      this.bo.setClientMode(clientMode);
      this.bo.setCommandBundleMode(commandBundleMode);
      this.bo.setCustomerId(customerId);
      return this.bo.getList(filter);
   }

   /**
    * Gets a RCS-MO from the database.
    * 
    * @param id
    *           RCS-MO's id
    * @param customerId
    *           ID of customer which can get access to the RCS-MOs
    * @return rcsmo from the database
    * @throws PersistenceException
    *            for internal errors while accessing the persistence
    * @throws RcsMoNotFoundException
    *            for a RcsMo which can no longer be found
    * @throws UnknownException
    *            for internal errors, e.g. Runtimeexceptions
    * @throws WrongRcsMoTypeException
    *            if rcs-mo has no type
    */
   public RcsMo getDetailed(Integer customerId, Integer id)
         throws WrongRcsMoTypeException, RcsMoNotFoundException,
         PersistenceException, UnknownException {
      // Only the customer is set here. The client mode and command bundle mode flags keep whatever
      // value the last list or count call on this instance set.
      this.bo.setCustomerId(customerId);
      return this.bo.getDetailed(id);
   }

   /**
    * Saves RCS-MO details.
    * 
    * @param rcsMo
    *           RcsMo to save
    * @param savedBy
    *           who wants to safe the rcsmo
    * @param customerId
    *           ID of customer which can get access to the RCS-MOs
    * @return returns the ID of the RCS-MO
    * @throws PersistenceException
    *            for internal errors while accessing the persistence
    * @throws WrongRcsMoTypeException
    *            if type is not correct.
    * @throws UnknownException
    *            for internal errors, e.g. Runtimeexceptions
    * @throws IOException
    * @throws TaskBundleInvalidForComplianceViolationActionException
    * @throws MtaRcsMoReferenceException
    * @throws TaskBundleInvalidForSSPException
    *            if commandbundle is invalid for SSP
    */
   public Integer setDetailed(Integer customerId, RcsMo rcsMo, String savedBy)
         throws WrongRcsMoTypeException, PersistenceException,
         UnknownException, IOException, TaskBundleInvalidForSSPException,
         MtaRcsMoReferenceException,
         TaskBundleInvalidForComplianceViolationActionException {
      // The customer must be set before saving, because the BO checks and stores the object under
      // that customer.
      this.bo.setCustomerId(customerId);
      this.bo.setDetailed(rcsMo, savedBy);
      // Returns the id read from the object after the save. For a new object this is only the new
      // id if the BO writes it back into rcsMo.
      return rcsMo.getId();
   }

   /**
    * Deletes a list of RcsMos from the database.
    * 
    * @param id
    *           the ids of the rcsmos which should be deleted
    * @param deletedBy
    *           who wants to delete the rcsmos
    * @param customerId
    *           ID of customer which can get access to the RCS-MOs
    * @throws PackageReferenceExistException
    * @throws WrongRcsMoTypeException
    * @throws TransitionExistException
    *            if there is a transition which references the rcsmo
    * @throws IOException
    * @throws PersistenceException
    *            for internal errors while accessing the persistence
    * @throws UnknownException
    *            for internal errors, e.g. Runtimeexceptions
    * @throws MtaRcsMoReferenceException
    * @throws ReferencedFromSSPException
    * @throws ReferencedFromComplianceViolationActionException
    */
   public void remove(Integer customerId, Integer[] id, String deletedBy)
         throws PackageReferenceExistException, WrongRcsMoTypeException,
         TransitionExistException, PersistenceException, UnknownException,
         ReferencedFromSSPException,
         ReferencedFromComplianceViolationActionException,
         MtaRcsMoReferenceException, IOException {
      // The customer is set first, so the delete works on this customer's data. Reference checks
      // surface as the declared exceptions.
      this.bo.setCustomerId(customerId);
      this.bo.remove(id, deletedBy);
   }

   /**
    * Deletes a RcsMo from the database .
    * 
    * @param ids
    *           the id of the rcsmo which should be deleted
    * @param deletedBy
    *           who wants to delete the rcsmo
    * @param customerId
    *           ID of customer which can get access to the RCS-MOs
    * @throws PackageReferenceExistException
    * @throws ReferencedFromComplianceViolationActionException
    * @throws ReferencedFromSSPException
    * @throws TransitionExistException
    *            if there is a transition which references the rcsmo
    * @throws IOException
    * @throws PersistenceException
    *            for internal errors while accessing the persistence
    * @throws UnknownException
    *            for internal errors, e.g. Runtimeexceptions
    * @throws MtaRcsMoReferenceException
    * @throws WrongRcsMoTypeException
    */
   public void remove(Integer customerId, Integer ids, String deletedBy)
         throws PackageReferenceExistException, WrongRcsMoTypeException,
         TransitionExistException, PersistenceException, UnknownException,
         ReferencedFromSSPException,
         ReferencedFromComplianceViolationActionException,
         MtaRcsMoReferenceException, IOException {
      // Same as the array form, but for a single id.
      this.bo.setCustomerId(customerId);
      this.bo.remove(ids, deletedBy);

   }

   /**
    * Return associated Link object that points to associated package
    * object which implements the rcsmo
    * 
    * @param customerId
    *           ID of customer which can access the link
    * @param mo
    *           RcsMoFile to search link for
    */
   public InstallationLink getInstallationLinkFromRcsMo(Integer customerId,
         RcsMoFile mo) {
      // Uses the customer set here. The mode flags may still hold values from an earlier call.
      this.bo.setCustomerId(customerId);
      return this.bo.getInstallationLinkFromRcsMo(mo);
   }

   /**
    * @param customerId
    *           ID of customer which can access the file
    * @param rcsMo
    *           The RCS-MO object which holds this file as attribute
    * @param file
    *           File which holds parameters like relative, absolute filename, mime type,
    *           disposition
    * @return InputStream for this file.
    * @throws FileNotFoundException
    *            if file cannot be retrieved
    */
   public InputStream getFileInputStream(Integer customerId, RcsMo rcsMo,
         File file) throws FileNotFoundException {
      // The caller receives the stream returned by the BO and is responsible for closing it.
      this.bo.setCustomerId(customerId);
      return this.bo.getFileInputStream(rcsMo, file);
   }

   /**
    * @param vpnUUID
    *           whose rcsmo's are returned
    * @return list of rcms which references vpnUUID
    * @throws PersistenceException
    *            if persistence issuses detected
    */
   public List<RcsMo> getRcsMosWithReferencedVpnUuid(String vpnUUID)
         throws PersistenceException {
      // The customer is not set here, so the BO keeps whatever customer the last call on this
      // instance left. This method does not scope the result to a customer itself.
      return this.bo.getRcsMosWithReferencedVpnUuid(vpnUUID);
   }
}
