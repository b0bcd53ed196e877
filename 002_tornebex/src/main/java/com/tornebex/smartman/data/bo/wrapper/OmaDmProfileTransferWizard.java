/*
 * Carries the inherited transition settings plus an RcsMo for an OMA DM profile transfer and
 * creates the transition either synchronously or through a message. The synchronous path calls
 * createOmaDmProfileTransferTransition on the bean from createBo and wraps a RemoteException as an
 * IllegalStateException. The asynchronous path fills an OmaDmProfileTransferCreationMessage with
 * the same eight values and returns the result of sendAsyncMessage.
 */
package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.RcsMo;
import com.tornebex.smartman.data.bo.ejb.helper.OmaDmProfileTransferCreationMessage;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

public class OmaDmProfileTransferWizard extends TransitionWizard
{
    /**
     * Written through setRcsMo and read through getMo. It is null until set and is passed
     * unchanged to both paths.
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
            return createBo().createOmaDmProfileTransferTransition(
                    getCustomerId(), getPackageName(), getDeviceMap(),
                    getDeviceGroups(), getScheduledDate(), isEnforce(),
                    getMo(), getCreatedBy());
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
        // No remote call is made here, so there is no RemoteException handling. The only checked
        // exception this method declares is CreateException.
        OmaDmProfileTransferCreationMessage msg = new OmaDmProfileTransferCreationMessage();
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
