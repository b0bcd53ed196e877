/*
 * A transition creation message of type TYPE_BACKUP_RESTORATION that carries a source Device
 * instead of an RcsMo.
 */
package com.tornebex.smartman.data.bo.ejb.helper;

import com.tornebex.smartman.data.bo.Device;

public class BackupRestorationCreationMessage extends TransitionCreationMessage {

	private static final long serialVersionUID = -1324105304109835254L;
	/**
	 * This class does not override getRcsMo, so the base getter still returns null for this type.
	 */
	private Device sourceDevice;
	
	public BackupRestorationCreationMessage() {
		super(TYPE_BACKUP_RESTORATION);
	}

	public Device getSourceDevice() {
		return sourceDevice;
	}
	public void setSourceDevice(Device sourceDevice) {
		this.sourceDevice = sourceDevice;
	}

}
