/*
 * Collects the inherited transition settings plus an RcsMo for an OMA DM command job and offers
 * two ways to store it. createTransitions hands the eight values to the bean's
 * createOmaDmCommandTransition through createBo and returns its Integer array, turning a
 * RemoteException into an IllegalStateException. createAsyncTransition packs the same values into
 * an OmaDmCommandCreationMessage and returns what sendAsyncMessage gives back.
 */
package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.RcsMo;
import com.tornebex.smartman.data.bo.ejb.helper.OmaDmCommandCreationMessage;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

public class OmaDmCommandWizard extends TransitionWizard
{
    public static final String  PACKAGENAME_TARM = "Establish TARM";

    /**
     * Stays null unless setRcsMo is called before either create method.
     */
    private RcsMo   mo;


    public RcsMo getMo()
    {
        return mo;
    }


    public void setRcsMo(RcsMo mo)
    {
        this.mo = mo;
    }


    @Override
    public Integer[] createTransitions() throws PersistenceException,
            UnknownException, CreateException
    {
        try
        {
            return createBo().createOmaDmCommandTransition(getCustomerId(),
                    getPackageName(), getDeviceMap(), getDeviceGroups(),
                    getScheduledDate(), isEnforce(), getMo(), getCreatedBy());
        } catch(RemoteException e) {
            // Should never happen
            throw new IllegalStateException(e);
        }
    }


    /**
     * Insert the transition asynchronously into the database.
     * @see com.tornebex.smartman.data.bo.wrapper.TransitionWizard#createAsyncTransition()
     */
    @Override
    public TransitionWizardAsyncResult createAsyncTransition()
    throws CreateException
    {
        // The setters mirror the argument order of createTransitions. A value added to one path
        // must be added to the other as well.
        OmaDmCommandCreationMessage msg = new OmaDmCommandCreationMessage();
        msg.setCustomerId(getCustomerId());
        msg.setPackageName(getPackageName());
        msg.setDeviceMap(getDeviceMap());
        msg.setDeviceGroups(getDeviceGroups());
        msg.setScheduledDate(getScheduledDate());
        msg.setEnforce(isEnforce());
        msg.setRcsMo(getMo());
        msg.setCreatedBy(getCreatedBy());
        return sendAsyncMessage(msg);
    }
}
