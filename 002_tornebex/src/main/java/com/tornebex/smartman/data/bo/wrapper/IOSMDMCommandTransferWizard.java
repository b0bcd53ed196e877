/*
 * Creates iOS MDM command transfer transitions from the inherited wizard settings together with an
 * RcsMo. createTransitions sends everything directly to the remote business object and returns the
 * created ids, while createAsyncTransition copies the same values into a creation message for the
 * inherited asynchronous path. mo stays null until setRcsMo is called, and null is then passed on
 * as is.
 */
package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.RcsMo;
import com.tornebex.smartman.data.bo.ejb.helper.IOSMDMCommandTransferCreationMessage;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

public class IOSMDMCommandTransferWizard extends TransitionWizard
{
	private RcsMo mo;

	public RcsMo getMo()
	{
		return this.mo;
	}
	
	public void setRcsMo(RcsMo mo)
	{
		this.mo = mo;
	}
	
	public Integer[] createTransitions() throws PersistenceException, UnknownException, CreateException
	{
		try
		{
			// Values are read from the wizard at call time, so any setter used after this call has
			// no effect on these transitions.
			return createBo().createIOSMDMCommandTransferTransition(getCustomerId(), getPackageName(), getDeviceMap(), getDeviceGroups(), getScheduledDate(), isEnforce(), getMo(), getCreatedBy());
		}
		catch (RemoteException e)
		{
			throw new IllegalStateException(e);
		}
	}
	
	public TransitionWizardAsyncResult createAsyncTransition() throws CreateException
	{
		// Every field given to the synchronous call is also set on the message; a field added to
		// one path needs adding to the other.
		final IOSMDMCommandTransferCreationMessage message = new IOSMDMCommandTransferCreationMessage();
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
