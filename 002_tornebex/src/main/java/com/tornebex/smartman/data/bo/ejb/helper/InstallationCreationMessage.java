/*
 * A transition creation message of type TYPE_INSTALLATION that carries an RcsMo and three
 * installation flags.
 */
package com.tornebex.smartman.data.bo.ejb.helper;

import com.tornebex.smartman.data.bo.RcsMo;

public class InstallationCreationMessage extends TransitionCreationMessage {

	private static final long serialVersionUID = 2665077715158227865L;

	private RcsMo mo;
	/**
	 * All three flags default to false and are set one at a time, so a sender must turn each one
	 * on explicitly.
	 */
	private boolean silent;
	private boolean activateProcesses;
	private boolean configureOnly;

	public InstallationCreationMessage() {
		super(TYPE_INSTALLATION);
	}

	/**
	 * This method overrides the base getRcsMo even without the annotation, because the signature
	 * matches, so callers that hold the base type get the stored RcsMo and not null.
	 */
	public RcsMo getRcsMo() {
		return mo;
	}

	public void setRcsMo(RcsMo mo) {
		this.mo = mo;
	}

	public boolean isSilent() {
		return silent;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public boolean isActivateProcesses() {
		return activateProcesses;
	}

	public void setActivateProcesses(boolean activateProcesses) {
		this.activateProcesses = activateProcesses;
	}

	public boolean isConfigureOnly() {
		return configureOnly;
	}

	public void setConfigureOnly(boolean configureOnly) {
		this.configureOnly = configureOnly;
	}

}
