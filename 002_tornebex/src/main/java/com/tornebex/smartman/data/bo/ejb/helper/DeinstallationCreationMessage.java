/*
 * A transition creation message of type TYPE_DEINSTALLATION that carries an array of
 * DeinstallationProperty entries.
 */
package com.tornebex.smartman.data.bo.ejb.helper;

import com.tornebex.smartman.data.bo.DeinstallationProperty;

public class DeinstallationCreationMessage extends TransitionCreationMessage {

	private static final long serialVersionUID = -6932783697547450423L;
	/**
	 * Stored by reference as given and null until setProperties is called; getRcsMo is not
	 * overridden, so it returns null.
	 */
	DeinstallationProperty[] properties;
	
	public DeinstallationCreationMessage() {
		super(TYPE_DEINSTALLATION);
	}

	public DeinstallationProperty[] getProperties() {
		return properties;
	}
	
	public void setProperties(DeinstallationProperty[] properties) {
		this.properties = properties;
	}
	
}
