/*
 * Describes one process transition. Beyond the inherited customer, package name, device map,
 * device groups, scheduled date, enforce flag and creator, it holds two ProcessItem arrays and two
 * String arrays of system processes, each pair split into activate and deactivate.
 * createTransitions sends all eleven values to the bean's createProcessTransition via createBo,
 * returns its Integer array and rethrows a RemoteException as an IllegalStateException.
 * createAsyncTransition copies the same values into a ProcessCreationMessage and returns the
 * result of sendAsyncMessage.
 */
package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.ProcessItem;
import com.tornebex.smartman.data.bo.ejb.helper.ProcessCreationMessage;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

public class ProcessWizard extends TransitionWizard
{
    /**
     * All four arrays start as null and are stored by reference, not copied, so a caller's later
     * edits to an array are seen by the next create call.
     */
    private ProcessItem[]   activateItems;
    private ProcessItem[]   deactivateItems;
    private String[]        activateSystemProcesses;
    private String[]        deactivateSystemProcesses;


    /**
     * The getter and setter names say ProcessItems while the fields are activateItems and
     * deactivateItems. Both create methods read the values through these getters.
     */
    public ProcessItem[] getActivateProcessItems()
    {
        return activateItems;
    }


    public void setActivateProcessItems(ProcessItem[] activateItems)
    {
        this.activateItems = activateItems;
    }


    public ProcessItem[] getDeactivateProcessItems()
    {
        return deactivateItems;
    }


    public void setDeactivateProcessItems(ProcessItem[] deactivateItems)
    {
        this.deactivateItems = deactivateItems;
    }


    public String[] getActivateSystemProcesses()
    {
        return activateSystemProcesses;
    }


    public void setActivateSystemProcesses(String[] activateSystemProcesses)
    {
        this.activateSystemProcesses = activateSystemProcesses;
    }


    public String[] getDeactivateSystemProcesses()
    {
        return deactivateSystemProcesses;
    }


    public void setDeactivateSystemProcesses(String[] deactivateSystemProcesses)
    {
        this.deactivateSystemProcesses = deactivateSystemProcesses;
    }


    @Override
    public Integer[] createTransitions() throws PersistenceException,
            UnknownException, CreateException
    {
        try
        {
            // Argument order matters: activate items, deactivate items, activate system processes,
            // then deactivate system processes. The arrays come in pairs of the same type, so
            // swapping two would compile but reverse the request.
            return createBo().createProcessTransition(getCustomerId(),
                    getPackageName(), getDeviceMap(), getDeviceGroups(),
                    getScheduledDate(), isEnforce(),
                    getActivateProcessItems(), getDeactivateProcessItems(),
                    getActivateSystemProcesses(), getDeactivateSystemProcesses(),
                    getCreatedBy());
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
        ProcessCreationMessage msg = new ProcessCreationMessage();
        msg.setCustomerId(getCustomerId());
        msg.setPackageName(getPackageName());
        msg.setDeviceMap(getDeviceMap());
        msg.setDeviceGroups(getDeviceGroups());
        msg.setScheduledDate(getScheduledDate());
        msg.setEnforce(isEnforce());
        // The same four arrays as in createTransitions, set here by name, so the message path does
        // not depend on parameter order.
        msg.setActivateProcessItems(getActivateProcessItems());
        msg.setDeactivateProcessItems(getDeactivateProcessItems());
        msg.setActivateSystemProcesses(getActivateSystemProcesses());
        msg.setDeactivateSystemProcesses(getDeactivateSystemProcesses());
        msg.setCreatedBy(getCreatedBy());
        return sendAsyncMessage(msg);
    }
}
