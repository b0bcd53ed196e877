/*
 * Builds iOS MDM bootstrap transitions from the settings collected by the inherited
 * TransitionWizard plus an RcsMo. The same fields can go two ways: synchronously through the
 * remote business object, returning the new ids, or packed into a creation message and handed to
 * the inherited asynchronous sender. setRcsMo should be called before either create method, since
 * mo is otherwise null.
 */
package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.RcsMo;
import com.tornebex.smartman.data.bo.ejb.helper.IOSMDMBootstrapCreationMessage;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

public class IOSMDMBootstrapWizard extends TransitionWizard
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
			// Argument order must match the remote method; customerId through createdBy are read
			// from the inherited wizard state at call time.
			return createBo().createIOSMDMBootstrapTransition(getCustomerId(), getPackageName(), getDeviceMap(), getDeviceGroups(), getScheduledDate(), isEnforce(), getMo(), getCreatedBy());
		}
		catch (RemoteException e)
		{
			throw new IllegalStateException(e);
		}
	}
	
	public TransitionWizardAsyncResult createAsyncTransition() throws CreateException
	{
		// Carries the same fields as the synchronous call, so both paths create transitions from
		// identical input.
		final IOSMDMBootstrapCreationMessage message = new IOSMDMBootstrapCreationMessage();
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
