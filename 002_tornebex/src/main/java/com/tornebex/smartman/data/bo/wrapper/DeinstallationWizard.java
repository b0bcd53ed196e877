/*
 * Holds the state for uninstalling a package and turns it into transitions, either at once through
 * the bean from createBo or later by putting the same values into a DeinstallationCreationMessage
 * for sendAsyncMessage. Both paths read the inherited getters and this class's properties, so all
 * of them must be set before either create method is called.
 */
package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.DeinstallationProperty;
import com.tornebex.smartman.data.bo.ejb.helper.DeinstallationCreationMessage;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

public class DeinstallationWizard extends TransitionWizard {
    private DeinstallationProperty[] properties;

    public DeinstallationProperty[] getProperties() {
        return properties;
    }

    public void setProperties(DeinstallationProperty[] properties) {
        this.properties = properties;
    }
    
    @Override
    public Integer[] createTransitions() throws PersistenceException, UnknownException, CreateException {
        try {
            // The call returns the bean's Integer array of transitions, and a remote failure
            // becomes IllegalStateException.
            return createBo().createUninstallTransition(getCustomerId(), getPackageName(), getDeviceMap(), getDeviceGroups(), getScheduledDate(), isEnforce(), getProperties(), getCreatedBy());
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
    
    @Override
    public TransitionWizardAsyncResult createAsyncTransition() throws CreateException {
        // Each field is copied one at a time, so a value added to the direct call above must also
        // be set here, or the async path will drop it.
        DeinstallationCreationMessage message = new DeinstallationCreationMessage();
        message.setCustomerId(getCustomerId());
        message.setPackageName(getPackageName());
        message.setDeviceMap(getDeviceMap());
        message.setDeviceGroups(getDeviceGroups());
        message.setScheduledDate(getScheduledDate());
        message.setEnforce(isEnforce());
        message.setProperties(getProperties());
        message.setCreatedBy(getCreatedBy());
        return sendAsyncMessage(message);
    }

}
