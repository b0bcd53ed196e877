package com.tornebex.smartman.data.bo.ejb.helper;

import com.tornebex.smartman.data.bo.RcsMo;

/**
 * Creation message that carries the managed object for a task bundle transfer.
 */
public class TaskBundleTransferCreationMessage extends TransitionCreationMessage {

	private static final long serialVersionUID = -6697383320101574235L;
	private RcsMo mo;
	
	public TaskBundleTransferCreationMessage() {
		super(TYPE_TASKBUNDLE_TRANSFER);
	}
	
	@Override
	public RcsMo getRcsMo() {
		return mo;
	}

	public void setRcsMo(RcsMo mo) {
		this.mo = mo;
	}
	
}
