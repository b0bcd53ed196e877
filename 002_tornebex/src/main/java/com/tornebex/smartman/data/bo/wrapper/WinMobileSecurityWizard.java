/*
 * Transition wizard for Windows Mobile security changes that carries an array of change properties
 * on top of the customer, package, devices, groups, schedule, enforce flag and creator held by
 * TransitionWizard. createTransitions sends all of them in one remote call and returns the Integer
 * array it gets back, wrapping RemoteException as IllegalStateException. createAsyncTransition
 * copies the same values into a creation message and hands it to sendAsyncMessage.
 */
package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.WinMobileSecurityChangeProperty;
import com.tornebex.smartman.data.bo.ejb.helper.WinMobileSecurityCreationMessage;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

public class WinMobileSecurityWizard extends TransitionWizard {

	private WinMobileSecurityChangeProperty[] properties;

	public WinMobileSecurityChangeProperty[] getWinMobileSecurityChangeProperties() {
		return properties;
	}

	public void setWinMobileSecurityChangeProperties(
			WinMobileSecurityChangeProperty[] items) {
		// Keeps the caller's array reference itself, so later changes to that array show up in
		// what either creation path sends.
		this.properties = items;
	}

	@Override
	public Integer[] createTransitions() throws PersistenceException,
			UnknownException, CreateException {
		try {
			return createBo().createWinMobileSecurityTransition(
					getCustomerId(), getPackageName(), getDeviceMap(),
					getDeviceGroups(), getScheduledDate(), isEnforce(),
					getWinMobileSecurityChangeProperties(), getCreatedBy());
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public TransitionWizardAsyncResult createAsyncTransition()
			throws CreateException {
		WinMobileSecurityCreationMessage message = new WinMobileSecurityCreationMessage();
		message.setCustomerId(getCustomerId());
		message.setPackageName(getPackageName());
		message.setDeviceMap(getDeviceMap());
		message.setDeviceGroups(getDeviceGroups());
		message.setScheduledDate(getScheduledDate());
		message.setEnforce(isEnforce());
		message.setSecurityItems(getWinMobileSecurityChangeProperties());
		message.setCreatedBy(getCreatedBy());
		
		return sendAsyncMessage(message);
	}

}
