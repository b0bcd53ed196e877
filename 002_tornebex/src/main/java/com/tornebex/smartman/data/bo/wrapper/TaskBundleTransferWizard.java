/*
 * Configures and launches a task bundle transfer for the devices and groups held by the
 * TransitionWizard base, adding one RcsMo. Callers set the inherited fields and the mo first. They
 * then call either createTransitions, which blocks on the remote bean, or createAsyncTransition,
 * which queues a message and returns a listener for the outcome.
 */
package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.RcsMo;
import com.tornebex.smartman.data.bo.ejb.helper.TaskBundleTransferCreationMessage;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

public class TaskBundleTransferWizard extends TransitionWizard
{

    /**
     * Passed unchanged to both creation paths, and nothing here checks it for null.
     */
    private RcsMo mo;


    public RcsMo getMo()
    {

        return mo;
    }


    public void setRcsMo(RcsMo mo)
    {

        this.mo = mo;
    }


    public Integer[] createTransitions() throws PersistenceException, UnknownException, CreateException
    {

        try
        {
            return createBo().createTaskBundleTransferTransition(getCustomerId(), getPackageName(), getDeviceMap(),
                    getDeviceGroups(), getScheduledDate(), isEnforce(), getMo(), getCreatedBy());
        }
        catch (RemoteException e)
        {
            // RemoteException is rethrown unchecked, so callers see only the checked exceptions
            // declared by the bean.
            throw new IllegalStateException(e);
        }
    }


    public TransitionWizardAsyncResult createAsyncTransition() throws CreateException
    {
        TaskBundleTransferCreationMessage message = new TaskBundleTransferCreationMessage();
        message.setCustomerId(getCustomerId());
        message.setPackageName(getPackageName());
        message.setDeviceMap(getDeviceMap());
        message.setDeviceGroups(getDeviceGroups());
        message.setScheduledDate(getScheduledDate());
        message.setEnforce(isEnforce());
        message.setRcsMo(getMo());
        message.setCreatedBy(getCreatedBy());
        return sendAsyncMessage(message);
    }
}
