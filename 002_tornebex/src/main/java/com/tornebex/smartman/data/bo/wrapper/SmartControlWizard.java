/*
 * Creates smart control transitions from the settings held by the TransitionWizard base class. It
 * either calls the bean returned by createBo directly and returns the ids that bean gives back, or
 * copies the same seven values into a SmartControlCreationMessage for sendAsyncMessage.
 */
package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.ejb.helper.SmartControlCreationMessage;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

/**
 * Transition wizard creating smart control transitions, either directly or
 * through an asynchronous message.
 * 
 */
public class SmartControlWizard extends TransitionWizard{

	@Override
	public Integer[] createTransitions() throws PersistenceException, UnknownException, CreateException {
		try {
			return createBo().createSmartControlTransition(
					getCustomerId(),
					getPackageName(),
					getDeviceMap(),
					getDeviceGroups(),
					getScheduledDate(),
					isEnforce(),
					getCreatedBy());
		} catch (RemoteException e) {
			// A RemoteException becomes unchecked, so only the declared exceptions remain checked.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public TransitionWizardAsyncResult createAsyncTransition()
			throws CreateException {
		SmartControlCreationMessage m = new SmartControlCreationMessage();
		m.setCustomerId(getCustomerId());
		m.setPackageName(getPackageName());
		m.setDeviceMap(getDeviceMap());
		m.setDeviceGroups(getDeviceGroups());
		m.setScheduledDate(getScheduledDate());
		m.setEnforce(isEnforce());
		m.setCreatedBy(getCreatedBy());
		// The message carries exactly the arguments the direct call passes, so both paths receive
		// the same input.
		return sendAsyncMessage(m);
	}
}
