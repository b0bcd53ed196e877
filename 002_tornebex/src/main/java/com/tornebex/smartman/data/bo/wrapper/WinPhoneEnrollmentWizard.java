/*
 * Transition wizard for Windows Phone enrollment that carries one RcsMo on top of the inherited
 * transition settings. The synchronous path passes everything to the remote creation method and
 * returns its ids, turning RemoteException into IllegalStateException. The asynchronous path fills
 * a WinPhoneEnrollmentCreationMessage with the same eight values and sends it.
 */
package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.RcsMo;
import com.tornebex.smartman.data.bo.ejb.helper.WinPhoneEnrollmentCreationMessage;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

public class WinPhoneEnrollmentWizard extends TransitionWizard {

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
			return createBo().createWinPhoneEnrollmentTransition(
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
		// Each setter below mirrors one argument of the synchronous call; dropping one leaves that
		// value out of the asynchronous message.
		WinPhoneEnrollmentCreationMessage message = new WinPhoneEnrollmentCreationMessage();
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
