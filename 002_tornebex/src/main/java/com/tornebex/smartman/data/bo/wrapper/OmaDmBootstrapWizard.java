/*
 * Holds the settings of one OMA DM bootstrap job and turns them into transitions in one of two
 * ways. The settings are the inherited customer, package name, device map, device groups,
 * scheduled date, enforce flag and creator, plus an RcsMo. createTransitions calls the bean from
 * the inherited createBo directly, returns its Integer array and rethrows a RemoteException as an
 * unchecked exception. createAsyncTransition copies the same eight values into a creation message
 * and passes it to the inherited sendAsyncMessage.
 */
package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.RcsMo;
import com.tornebex.smartman.data.bo.ejb.helper.OmaDmBootstrapCreationMessage;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

public class OmaDmBootstrapWizard extends TransitionWizard
{
    /**
     * Null until setRcsMo is called. Both creation paths pass it on as it is.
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
            return createBo().createOmaDmBootstrapTransition(getCustomerId(),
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
        // The message fields must stay in step with the createTransitions arguments, so both paths
        // carry the same values.
        OmaDmBootstrapCreationMessage msg = new OmaDmBootstrapCreationMessage();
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
