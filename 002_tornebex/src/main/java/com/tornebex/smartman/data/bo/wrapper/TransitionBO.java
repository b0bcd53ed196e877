/*
 * Thin client-side delegate over the TransitionBo enterprise bean for one customer's transitions.
 * It covers listing and counting with a sort filter, loading and saving one transition, removal,
 * file download, history and command results. One bean reference is obtained in the constructor
 * and shared by every method. Each method passes its arguments straight through, lets the bean's
 * checked exceptions propagate and converts a RemoteException into an unchecked
 * IllegalStateException that carries it as cause.
 */
package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.ClientCommandResult;
import com.tornebex.smartman.data.bo.Transition;
import com.tornebex.smartman.data.bo.TransitionHistory;
import com.tornebex.smartman.data.bo.TransitionSortFilter;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.DeviceGroupNotFoundException;
import com.tornebex.smartman.data.bo.exception.DeviceNotFoundException;
import com.tornebex.smartman.data.bo.exception.ObjectNotFoundException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.TransitionNotFoundException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.bo.exception.WrongRcsMoTypeException;
import com.tornebex.smartman.data.bo.interfaces.TransitionBo;
import com.tornebex.smartman.data.bo.interfaces.TransitionBoHome;

import java.io.File;
import java.io.FileNotFoundException;
import java.rmi.RemoteException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Hold business logic for the wrapper object Transition. Invokes its
 * enterprise bean method in the end.
 *
 */
public class TransitionBO
{

    private static final Log logger = LogFactory.getLog(TransitionBO.class.getPackage().getName());

    /**
     * Assigned once, in the constructor, which throws rather than return without it.
     */
    private TransitionBo bo;


    /**
     * Looks up ejb/TransitionBo, narrows the home for RMI-IIOP and creates a bean. Each of the
     * three failure types is wrapped in the project's CreateException.
     */
    public TransitionBO() throws CreateException
    {
        try
        {
            final Context context = new InitialContext();
            Object obj = context.lookup("ejb/TransitionBo");
            final TransitionBoHome home = (TransitionBoHome) PortableRemoteObject.narrow(obj,
                    TransitionBoHome.class);
            bo = home.create();
        }
        catch (RemoteException e)
        {
            throw new CreateException("Could not create transition bo", e);
        }
        catch (javax.ejb.CreateException e)
        {
            throw new CreateException("Could not create transition bo", e);
        }
        catch (NamingException e)
        {
            throw new CreateException("Could not create transition bo", e);
        }
    }


    public Transition[] getList(Integer customerId, TransitionSortFilter filter) throws PersistenceException,
    UnknownException
    {
        try
        {
            return bo.getList(customerId, filter);
        }
        catch (RemoteException e)
        {
            throw new IllegalStateException(e);
        }
    }


    public long getCount(Integer customerId, TransitionSortFilter filter) throws PersistenceException, UnknownException
    {
        try
        {
            return bo.getCount(customerId, filter);
        }
        catch (RemoteException e)
        {
            throw new IllegalStateException(e);
        }
    }


    public Transition getDetailed(Integer customerId, Integer id) throws TransitionNotFoundException, PersistenceException, UnknownException
    {
        try
        {
            return bo.getDetailed(customerId, id);
        }
        catch (RemoteException e)
        {
            throw new IllegalStateException(e);
        }
    }


    /**
     * Returns whatever Integer the bean produces for the saved transition, and savedBy is
     * forwarded unchanged.
     */
    public Integer setDetailed(Integer customerId, Transition transition, String savedBy)
    throws PersistenceException, UnknownException
    {
        try
        {
            return bo.setDetailed(customerId, transition, savedBy);
        }
        catch (RemoteException e)
        {
            throw new IllegalStateException(e);
        }
    }


    /**
     * Array overload: all ids go to the bean in one remote call, rather than the one call per id
     * that looping over the single-id overload would need.
     */
    public void remove(Integer customerId, Integer[] id, String deletedBy) throws PersistenceException, UnknownException
    {
        try
        {
            bo.remove(customerId, id, deletedBy);
        }
        catch (RemoteException e)
        {
            throw new IllegalStateException(e);
        }
    }


    /**
     * Single-id variant of remove, with the same exceptions.
     */
    public void remove(Integer customerId, Integer id, String deletedBy) throws PersistenceException, UnknownException
    {
        try
        {
            bo.remove(customerId, id, deletedBy);
        }
        catch (RemoteException e)
        {
            throw new IllegalStateException(e);
        }
    }


    /**
     * The returned File is whatever the bean resolves for the transition id and fileName.
     * WrongRcsMoTypeException, FileNotFoundException and ObjectNotFoundException come from the
     * bean and reach the caller unchanged.
     */
    public File getDownloadFile(Integer customerId, Integer id, String fileName) throws WrongRcsMoTypeException,
    PersistenceException, FileNotFoundException, ObjectNotFoundException, UnknownException
    {
        try
        {
            return bo.getDownloadFile(customerId, id, fileName);
        }
        catch (RemoteException e)
        {
            throw new IllegalStateException(e);
        }
    }


    /**
     * Besides persistence errors, the history lookup can report a device or device group that is
     * not found, as the bean declares.
     */
    public TransitionHistory[] getTransitionHistory(final Integer customerId, final Integer id)
    throws PersistenceException, UnknownException,
        DeviceNotFoundException, DeviceGroupNotFoundException
    {
        try
        {
            return bo.getTransitionHistory(customerId, id);
        }
        catch (RemoteException e)
        {
            throw new IllegalStateException(e);
        }
    }


    /**
     * Only RemoteException is translated, and the array is returned as the bean gives it.
     */
    public ClientCommandResult[] getResult(final Integer customerId, final Integer id) throws PersistenceException, UnknownException
    {
        try
        {
            return bo.getResult(customerId, id);
        }
        catch (RemoteException e)
        {
            // IllegalStateException is unchecked, so callers that catch only the declared
            // exceptions will not catch remote failures.
            throw new IllegalStateException(e);
        }
    }
}
