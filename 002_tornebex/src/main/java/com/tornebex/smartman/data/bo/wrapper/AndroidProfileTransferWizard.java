/*
 * Lets a caller schedule an Android profile transfer to devices, either at once or asynchronously,
 * using the target data inherited from TransitionWizard plus one RcsMo. createTransitions makes a
 * blocking remote call and returns the created ids. createAsyncTransition packs the same fields
 * into a creation message and passes it to sendAsyncMessage. Set the RcsMo before calling either
 * method, because both read it at the moment they run.
 */
package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.RcsMo;
import com.tornebex.smartman.data.bo.ejb.helper.AndroidProfileTransferCreationMessage;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

public class AndroidProfileTransferWizard extends TransitionWizard {

	/**
	 * Read only when a transition is created; it stays null until setRcsMo is called, and a null
	 * value is passed on as is.
	 */
	private RcsMo mo;
	
	public RcsMo getMo() {
		return mo;
	}
	
	public void setRcsMo(RcsMo mo) {
		this.mo = mo;
	}
	
	public Integer[] createTransitions() throws PersistenceException,
			UnknownException, CreateException {
		try {
			// RemoteException is checked, so it is rethrown unchecked as IllegalStateException
			// with the cause kept; the declared exceptions pass through unchanged.
			return createBo().createAndroidProfileTransferTransition(getCustomerId(), getPackageName(), getDeviceMap(), getDeviceGroups(), getScheduledDate(), isEnforce(), getMo(), getCreatedBy());
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	public TransitionWizardAsyncResult createAsyncTransition()
			throws CreateException {
		// Carries the same eight values as the blocking call, in message form, so both paths see
		// the same targets.
		AndroidProfileTransferCreationMessage msg = new AndroidProfileTransferCreationMessage();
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
