/*
 * Creates iPhone profile transfer transitions from the inherited TransitionWizard settings plus an
 * RcsMo. The synchronous method hands all values to the remote business object and returns the
 * created ids. The asynchronous method puts the same values into a creation message and passes it
 * to the inherited sender. Without a call to setRcsMo, mo is null and is forwarded as null.
 */
package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.RcsMo;
import com.tornebex.smartman.data.bo.ejb.helper.IphoneProfileTransferCreationMessage;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

public class IphoneProfileTransferWizard extends TransitionWizard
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
			// Argument order follows the remote method; customerId through createdBy are read from
			// inherited wizard state at call time.
			return createBo().createIphoneProfileTransferTransition(getCustomerId(), getPackageName(), getDeviceMap(), getDeviceGroups(), getScheduledDate(), isEnforce(), getMo(), getCreatedBy());
		}
		catch (RemoteException e)
		{
			throw new IllegalStateException(e);
		}
	}
	
	public TransitionWizardAsyncResult createAsyncTransition() throws CreateException
	{
		// The message mirrors the synchronous argument list field for field, so both paths act on
		// the same input.
		final IphoneProfileTransferCreationMessage message = new IphoneProfileTransferCreationMessage();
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
