/*
 * Creates command bundle transfer transitions from the inherited target settings plus an RcsMo
 * supplied through setRcsMo. createTransitions runs the creation synchronously through the bean
 * returned by createBo and returns the ids of the new transitions. createAsyncTransition fills a
 * CommandBundleTransferCreationMessage with the same values and returns whatever sendAsyncMessage
 * reports. The RcsMo must be set before either method is called.
 */
package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.RcsMo;
import com.tornebex.smartman.data.bo.ejb.helper.CommandBundleTransferCreationMessage;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

public class CommandBundleTransferWizard extends TransitionWizard {

	/**
	 * Stays null if setRcsMo is never called; both creation paths forward whatever value it holds.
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
			return createBo().createCommandBundleTransferTransition(getCustomerId(), getPackageName(), getDeviceMap(), getDeviceGroups(), getScheduledDate(), isEnforce(), getMo(), getCreatedBy());
		} catch (RemoteException e) {
			// Turns the checked RemoteException into an unchecked IllegalStateException that keeps
			// the cause.
			throw new IllegalStateException(e);
		}
	}

	public TransitionWizardAsyncResult createAsyncTransition()
			throws CreateException {
		CommandBundleTransferCreationMessage msg = new CommandBundleTransferCreationMessage();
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
