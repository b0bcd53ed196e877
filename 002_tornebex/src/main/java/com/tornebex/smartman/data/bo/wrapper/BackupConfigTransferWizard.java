/*
 * Builds backup configuration transfer transitions for the devices and groups held in the
 * inherited TransitionWizard state, plus one RcsMo set by the caller. createTransitions asks the
 * remote bean from createBo to do the work at once and returns the new ids. createAsyncTransition
 * copies the same values into a creation message for sendAsyncMessage. Call setRcsMo first,
 * because both methods read the field when they run.
 */
package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.RcsMo;
import com.tornebex.smartman.data.bo.ejb.helper.BackupConfigTransferCreationMessage;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

public class BackupConfigTransferWizard extends TransitionWizard {

	/**
	 * Null unless setRcsMo was called; the value is forwarded unchanged to the bean or the
	 * message.
	 */
	private RcsMo mo;
	
	public RcsMo getMo() {
		return mo;
	}
	
	public void setRcsMo(RcsMo mo) {
		this.mo = mo;
	}
	
	public Integer[] createTransitions() throws PersistenceException, UnknownException, CreateException {
		try {
			// A remote failure becomes an unchecked IllegalStateException wrapping the
			// RemoteException; persistence, unknown and create errors are rethrown as declared.
			return createBo().createBackupConfigTransferTransition(getCustomerId(), getPackageName(), getDeviceMap(), getDeviceGroups(), getScheduledDate(), isEnforce(), getMo(), getCreatedBy());
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	public TransitionWizardAsyncResult createAsyncTransition()
			throws CreateException {
		BackupConfigTransferCreationMessage msg = new BackupConfigTransferCreationMessage();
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
