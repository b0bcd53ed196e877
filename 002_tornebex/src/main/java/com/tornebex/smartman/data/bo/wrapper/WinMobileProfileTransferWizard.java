/*
 * Transition wizard for Windows Mobile profile transfers that adds one RcsMo to the settings
 * inherited from TransitionWizard. createTransitions creates the transitions directly through a
 * remote call that returns their ids. createAsyncTransition packs the same eight values into a
 * creation message for asynchronous handling, so a value added to one path must be added to the
 * other.
 */
package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.RcsMo;
import com.tornebex.smartman.data.bo.ejb.helper.WinMobileProfileTransferCreationMessage;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

public class WinMobileProfileTransferWizard extends TransitionWizard {

	/**
	 * Null until setRcsMo is called, and passed on unchanged, null included, to both creation
	 * paths.
	 */
	private RcsMo mo;

	public RcsMo getMo() {
		return mo;
	}

	public void setRcsMo(RcsMo mo) {
		this.mo = mo;
	}

	@Override
	public Integer[] createTransitions() throws PersistenceException,
			UnknownException, CreateException {
		try {
			return createBo().createWinMobileProfileTransferTransition(
					getCustomerId(), getPackageName(), getDeviceMap(),
					getDeviceGroups(), getScheduledDate(), isEnforce(),
					getMo(), getCreatedBy());
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public TransitionWizardAsyncResult createAsyncTransition()
			throws CreateException {
		WinMobileProfileTransferCreationMessage message = new WinMobileProfileTransferCreationMessage();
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
