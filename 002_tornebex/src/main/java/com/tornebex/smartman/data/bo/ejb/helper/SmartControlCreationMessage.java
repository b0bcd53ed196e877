/*
 * A transition creation message of type TYPE_SMARTCONTROL with no fields beyond the base ones.
 */
package com.tornebex.smartman.data.bo.ejb.helper;

public class SmartControlCreationMessage extends TransitionCreationMessage {

	private static final long serialVersionUID = -1175513358870931178L;

	public SmartControlCreationMessage() {
		super(TYPE_SMARTCONTROL);
	}
	
}
