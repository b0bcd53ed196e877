/*
 * Turns wizard settings into installation transitions, adding an RcsMo and three flags to what
 * TransitionWizard already holds. The flags start as silent and activating processes, not
 * configure-only, unless a setter changes them. Both create methods read the same state. The
 * synchronous one calls the remote business object and returns the new ids, and the asynchronous
 * one fills an InstallationCreationMessage for the inherited sender.
 */
package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.RcsMo;
import com.tornebex.smartman.data.bo.ejb.helper.InstallationCreationMessage;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

public class InstallationWizard extends TransitionWizard
{
	private RcsMo mo;
	/**
	 * Default true, so installs are silent unless setSilent(false) is called.
	 */
	private boolean silent = true;
	private boolean activateProcesses = true;
	/**
	 * Default false; only an explicit setConfigureOnly(true) changes it.
	 */
	private boolean configureOnly = false;

	public RcsMo getMo()
	{
		return this.mo;
	}
	
	public void setRcsMo(RcsMo mo)
	{
		this.mo = mo;
	}
	
	public boolean isSilent()
	{
		return this.silent;
	}
	
	public void setSilent(boolean silent)
	{
		this.silent = silent;
	}
	
	public boolean isActivateProcesses()
	{
		return this.activateProcesses;
	}
	
	public void setActivateProcesses(boolean activate)
	{
		this.activateProcesses = activate;
	}
	
	public boolean isConfigureOnly()
	{
		return this.configureOnly;
	}
	
	public void setConfigureOnly(boolean configureOnly)
	{
		this.configureOnly = configureOnly;
	}
	
	public Integer[] createTransitions() throws PersistenceException, UnknownException, CreateException
	{
		try
		{
			// Several booleans sit next to each other here (enforce, activateProcesses, silent,
			// then configureOnly last); swapping two still compiles, so the order must follow the
			// remote signature exactly.
			return createBo().createInstallTransition(getCustomerId(), getPackageName(), getDeviceMap(), getDeviceGroups(), getScheduledDate(), isEnforce(), isActivateProcesses(), isSilent(), getMo(), getCreatedBy(), isConfigureOnly());
		}
		catch (RemoteException e)
		{
			throw new IllegalStateException(e);
		}
	}
	
	public TransitionWizardAsyncResult createAsyncTransition() throws CreateException
	{
		// Sets the same eleven values as the synchronous call, including all three flags, so the
		// async path keeps the same defaults.
		final InstallationCreationMessage message = new InstallationCreationMessage();
		message.setCustomerId(getCustomerId());
		message.setPackageName(getPackageName());
		message.setDeviceMap(getDeviceMap());
		message.setDeviceGroups(getDeviceGroups());
		message.setScheduledDate(getScheduledDate());
		message.setEnforce(isEnforce());
		message.setRcsMo(getMo());
		message.setActivateProcesses(isActivateProcesses());
		message.setSilent(isSilent());
		message.setCreatedBy(getCreatedBy());
		message.setConfigureOnly(isConfigureOnly());
		return sendAsyncMessage(message);
	}
}
