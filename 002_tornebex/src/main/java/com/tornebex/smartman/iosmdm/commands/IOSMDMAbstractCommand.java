/*
 * Base for commands sent to iOS devices: each subclass renders its request as plist XML, starting
 * from a template whose root dict already carries this command's UUID.
 */
package com.tornebex.smartman.iosmdm.commands;

import com.tornebex.plist.KeyObjectElement;
import com.tornebex.plist.Plist;

public abstract class IOSMDMAbstractCommand {

	protected String commandUUID;

	public IOSMDMAbstractCommand(String commandUUID) {
		this.commandUUID = commandUUID;
	}

	public abstract String requestToPlistXml();

	/**
	 * Subclasses call this first, then add their own Command dict to the same root dict.
	 */
	protected Plist createPlistTemplate() {
		Plist plist = new Plist();
		KeyObjectElement commandUUIDElement = new KeyObjectElement("CommandUUID", commandUUID);
		plist.getRootDict().addChild(commandUUIDElement);
		return plist;
	}
}
