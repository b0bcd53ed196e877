/*
 * Creates update transitions either directly, through the remote object from the inherited
 * createBo, or by packing the same values into an UpdateDeviceCreationMessage for
 * sendAsyncMessage. Four extra flags join the inherited wizard state and are read when either
 * create method runs, so they must be set first. Both paths copy the same fields, so a new field
 * must be added to both.
 */
package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.ejb.helper.UpdateDeviceCreationMessage;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

public class DeviceDataUpdateWizard extends TransitionWizard {
	/**
	 * Because all four default to true, a fresh wizard passes true for each unless a caller sets
	 * some to false.
	 */
	private boolean updateInstalledFile = true;
	private boolean updateProcessFile = true;
	private boolean updateDeviceDataFile = true;
	private boolean updateSecurityStatusFile = true;

	public boolean isUpdateInstalledFile() {
		return this.updateInstalledFile;
	}

	public void setUpdateInstalledFile(boolean updateInstalledFile) {
		this.updateInstalledFile = updateInstalledFile;
	}

	public boolean isUpdateProcessFile() {
		return this.updateProcessFile;
	}

	public void setUpdateProcessFile(boolean updateProcessFile) {
		this.updateProcessFile = updateProcessFile;
	}

	public boolean isUpdateDeviceDataFile() {
		return this.updateDeviceDataFile;
	}

	public void setUpdateDeviceDataFile(boolean updateDeviceDataFile) {
		this.updateDeviceDataFile = updateDeviceDataFile;
	}

	public boolean isUpdateSecurityStatusFile() {
		return this.updateSecurityStatusFile;
	}

	public void setUpdateSecurityStatusFile(boolean updateSecurityStatusFile) {
		this.updateSecurityStatusFile = updateSecurityStatusFile;
	}

	@Override
	public Integer[] createTransitions() throws PersistenceException, UnknownException, CreateException {
		Integer[] transitionIds = null;
		try {
			transitionIds = createBo().createUpdateTransition(getCustomerId(), getPackageName(), getDeviceMap(), getDeviceGroups(),
					getScheduledDate(), isEnforce(), isUpdateInstalledFile(), isUpdateProcessFile(),
					isUpdateDeviceDataFile(), isUpdateSecurityStatusFile(), getCreatedBy());
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
		return transitionIds;
	}

	@Override
	public TransitionWizardAsyncResult createAsyncTransition() throws CreateException {
		UpdateDeviceCreationMessage message = new UpdateDeviceCreationMessage();

		message.setCustomerId(getCustomerId());
		message.setPackageName(getPackageName());
		message.setDeviceMap(getDeviceMap());
		message.setDeviceGroups(getDeviceGroups());
		message.setScheduledDate(getScheduledDate());
		message.setEnforce(isEnforce());

		message.setUpdateInstalledFile(isUpdateInstalledFile());
		message.setUpdateProcessFile(isUpdateProcessFile());
		message.setUpdateDeviceDataFile(isUpdateDeviceDataFile());
		message.setUpdateSecurityStatusFile(isUpdateSecurityStatusFile());
		message.setCreatedBy(getCreatedBy());

		return sendAsyncMessage(message);
	}
}
