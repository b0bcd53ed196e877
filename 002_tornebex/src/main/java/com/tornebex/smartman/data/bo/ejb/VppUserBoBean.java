/*
 * A stateful session bean that serves VPP user requests by passing each one on to a single
 * VppUserBO instance held in the bean. Every public method except importVppUsers first sets the
 * customer id on that instance and then calls the matching method, so each call replaces the
 * customer context left by the previous one. The instance is built in ejbCreate and ejbActivate
 * and dropped in ejbPassivate. The container's setSessionContext and ejbRemove hooks do nothing
 * here.
 */
package com.tornebex.smartman.data.bo.ejb;

import com.tornebex.smartman.data.bo.VppUser;
import com.tornebex.smartman.data.bo.VppUserBO;
import com.tornebex.smartman.data.bo.VppUserImportEntry;
import com.tornebex.smartman.data.bo.VppUserSortFilter;
import com.tornebex.smartman.data.bo.exception.ImportException;
import com.tornebex.smartman.data.bo.exception.ObjectNotFoundException;
import com.tornebex.smartman.data.bo.exception.OperationFailedException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.PropertyCheckException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class VppUserBoBean implements SessionBean {

    private static final long serialVersionUID = -1722918159972821729L;
    /**
     * Built again after each activation and set to null on passivation, so it is never serialized
     * with the bean; the methods below expect ejbCreate or ejbActivate to have run first.
     */
    private VppUserBO bo;

    @Override
    public void setSessionContext(SessionContext sc) throws EJBException, RemoteException {
    }

    @Override
    public void ejbRemove() throws EJBException, RemoteException {
    }

    @Override
    public void ejbActivate() throws EJBException, RemoteException {
        initializeVariables();
    }

    @Override
    public void ejbPassivate() throws EJBException, RemoteException {
        // Dropping the instance lets the container passivate the bean; ejbActivate builds a new
        // one, so no customer id survives passivation.
        bo = null;
    }

    public void ejbCreate() throws CreateException {
        initializeVariables();
    }

    /**
     * Shared by ejbCreate and ejbActivate so that both entry points leave the bean holding a fresh
     * VppUserBO.
     */
    private void initializeVariables() {
        bo = new VppUserBO();
    }

    public VppUser[] getList(final Integer customerId, VppUserSortFilter sortFilter) throws PersistenceException, UnknownException {
        // Must run before the query, because the VppUserBO call takes no customer id of its own
        // and uses whatever was set last.
        bo.setCustomerId(customerId);
        return bo.getList(sortFilter);
    }

    public long getCount(final Integer customerId, VppUserSortFilter filter) throws PersistenceException, UnknownException {
        bo.setCustomerId(customerId);
        return bo.getCount(filter);
    }

    public VppUser getDetailed(final Integer customerId, final Integer id) throws ObjectNotFoundException, PersistenceException, UnknownException {
        bo.setCustomerId(customerId);
        return bo.getDetailed(id);
    }

    public Integer setDetailed(final Integer customerId, final VppUser user, final String userName) throws PersistenceException, UnknownException, PropertyCheckException {
        bo.setCustomerId(customerId);
        bo.setDetailed(user, userName);
        // The id is read from the same user object after bo.setDetailed returns, so the result
        // reflects that object as it stands once the save finishes.
        return user.getId();
    }

    public void remove(Integer customerId, Integer[] ids, String userName) throws PersistenceException, UnknownException {
        bo.setCustomerId(customerId);
        bo.remove(ids, userName);
    }

    public void remove(Integer customerId, Integer id, String userName) throws PersistenceException, UnknownException {
        bo.setCustomerId(customerId);
        bo.remove(id, userName);
    }

    public void inviteUsersToVpp(Integer customerId, VppUser[] users, Boolean enforceInvitationMail) throws OperationFailedException {
        bo.setCustomerId(customerId);
        bo.inviteUsersToVpp(users, enforceInvitationMail);
    }

    public List<VppUserImportEntry> importVppUsers(Integer customerId, String createdBy, byte[] csv) throws ImportException, PropertyCheckException, PersistenceException, UnknownException, ObjectNotFoundException {
        // Unlike the other methods, this one passes the customer id as an argument and does not
        // call setCustomerId first.
        return bo.importVppUsers(customerId, createdBy, csv);
    }
}
