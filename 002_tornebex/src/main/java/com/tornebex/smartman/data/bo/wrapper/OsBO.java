/*
 * Fronts a remote Os bean for local callers. The constructor finds its home in JNDI under
 * "ejb/OsBo", narrows it and creates one bean that all calls then share. Each method is scoped by
 * customerId and forwards its arguments unchanged: listing and counting with an OsSortFilter,
 * reading one Os, saving one, and removing one or many. A RemoteException becomes an unchecked
 * IllegalStateException, while the persistence, unknown and not-found exceptions pass through as
 * checked ones.
 */
package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.Os;
import com.tornebex.smartman.data.bo.OsSortFilter;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.OsNotFoundException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.bo.interfaces.OsBo;
import com.tornebex.smartman.data.bo.interfaces.OsBoHome;

import java.rmi.RemoteException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class OsBO
{
    /**
     * Set in the constructor. If the lookup or create step fails, the constructor throws
     * CreateException instead of returning an instance.
     */
    private OsBo    bo;


    public OsBO() throws CreateException
    {
        try
        {
            // Naming, remote and EJB creation failures are all reported as the project's
            // CreateException with the same message.
            Context ctx = new InitialContext();
            Object o = ctx.lookup("ejb/OsBo");
            OsBoHome boHome =
                    (OsBoHome)PortableRemoteObject.narrow(o, OsBoHome.class);
            bo = boHome.create();
        } catch(RemoteException e) {
            throw new CreateException("Could not create os bo", e);
        } catch(javax.ejb.CreateException e) {
            throw new CreateException("Could not create os bo", e);
        } catch(NamingException e) {
            throw new CreateException("Could not create os bo", e);
        }
    }


    public Os[] getList(Integer customerId, OsSortFilter sf)
    throws PersistenceException, UnknownException
    {
        try
        {
            return bo.getList(customerId, sf);
        } catch (RemoteException e) {
            // Should never happen
            throw new IllegalStateException(e);
        }
    }


    /**
     * Takes the same arguments as getList, so both can be asked about one customer and one filter.
     */
    public long getCount(Integer customerId, OsSortFilter sf)
    throws PersistenceException, UnknownException
    {
        try
        {
            return bo.getCount(customerId, sf);
        } catch (RemoteException e) {
            // Should never happen
            throw new IllegalStateException(e);
        }
    }


    /**
     * This overload takes an array of ids and the next one takes a single id. Both pass removedBy
     * along to the bean's matching overload.
     */
    public void remove(Integer customerId, Integer[] ids, String removedBy)
    throws PersistenceException, UnknownException
    {
        try
        {
            bo.remove(customerId, ids, removedBy);
        } catch(RemoteException e) {
            // Should never happen
            throw new IllegalStateException(e);
        }
    }


    public void remove(Integer customerId, Integer id, String removedBy)
    throws PersistenceException, UnknownException
    {
        try
        {
            bo.remove(customerId, id, removedBy);
        } catch(RemoteException e) {
            // Should never happen
            throw new IllegalStateException(e);
        }
    }


    public Os getDetailed(Integer customerId, Integer id)
    throws OsNotFoundException, PersistenceException, UnknownException
    {
        try
        {
            return bo.getDetailed(customerId, id);
        } catch(RemoteException e) {
            // Should never happen
            throw new IllegalStateException(e);
        }
    }


    /**
     * Returns the bean's Integer for the saved Os. The wrapper does not inspect os or savedBy
     * before sending them.
     */
    public Integer setDetailed(Integer customerId, Os os,
            String savedBy)
    throws PersistenceException, UnknownException
    {
        try
        {
            return bo.setDetailed(customerId, os, savedBy);
        } catch(RemoteException e) {
            // Should never happen
            throw new IllegalStateException(e);
        }
    }
}
