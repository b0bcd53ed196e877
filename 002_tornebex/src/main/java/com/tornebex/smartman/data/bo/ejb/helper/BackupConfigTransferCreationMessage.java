/*
 * A transition creation message of type TYPE_BACKUPCONFIG_TRANSFER that carries an RcsMo set
 * through setRcsMo.
 */
package com.tornebex.smartman.data.bo.ejb.helper;

import com.tornebex.smartman.data.bo.RcsMo;

public class BackupConfigTransferCreationMessage extends TransitionCreationMessage {

	private static final long serialVersionUID = 501036323512502146L;
	private RcsMo mo;
	
	public BackupConfigTransferCreationMessage() {
		super(TYPE_BACKUPCONFIG_TRANSFER);
	}

	/**
	 * Replaces the base getter, which returns null, with the stored RcsMo.
	 */
	@Override
	public RcsMo getRcsMo() {
		return this.mo;
	}
	public void setRcsMo(RcsMo mo) {
		this.mo = mo;
	}

}
