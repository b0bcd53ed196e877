/*
 * Restores a backup taken from one source device onto the target devices and groups kept in the
 * inherited TransitionWizard state. Both paths send the source device together with those targets.
 * createTransitions does this through a blocking call on the bean from createBo and returns the
 * new transition ids. createAsyncTransition does it through a BackupRestorationCreationMessage
 * handed to sendAsyncMessage. setSourceDevice must run before either method, since the field is
 * only read at call time.
 */
package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.Device;
import com.tornebex.smartman.data.bo.ejb.helper.BackupRestorationCreationMessage;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

public class BackupRestorationWizard extends TransitionWizard {

	/**
	 * The device whose backup is restored; null until set, and forwarded unchanged.
	 */
	private Device sourceDevice;
	
	public Device getSourceDevice() {
		return sourceDevice;
	}
	
	public void setSourceDevice(Device sourceDevice) {
		this.sourceDevice = sourceDevice;
	}
	
	public Integer[] createTransitions() throws PersistenceException, UnknownException, CreateException {
		try {
			// The source device goes third here, ahead of the device map, unlike the RcsMo in the
			// transfer calls. A RemoteException is wrapped in IllegalStateException.
			return createBo().createBackupRestorationTransition(getCustomerId(), getPackageName(),getSourceDevice(), getDeviceMap(), getDeviceGroups(), getScheduledDate(), isEnforce(), getCreatedBy());
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	public TransitionWizardAsyncResult createAsyncTransition()
			throws CreateException {
		BackupRestorationCreationMessage msg = new BackupRestorationCreationMessage();
		msg.setCustomerId(getCustomerId());
		msg.setPackageName(getPackageName());
		msg.setSourceDevice(getSourceDevice());
		msg.setDeviceMap(getDeviceMap());
		msg.setDeviceGroups(getDeviceGroups());
		msg.setScheduledDate(getScheduledDate());
		msg.setEnforce(isEnforce());
		msg.setCreatedBy(getCreatedBy());
		return sendAsyncMessage(msg);
	}
}
