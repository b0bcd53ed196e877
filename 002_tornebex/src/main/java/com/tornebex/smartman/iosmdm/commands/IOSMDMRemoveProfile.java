/*
 * Renders a RemoveProfile command as plist XML, with the profile identifier given at construction.
 * The result is a "Command" dict, holding "RequestType" and "Identifier", added to the root of the
 * template from the superclass.
 */
package com.tornebex.smartman.iosmdm.commands;

import com.tornebex.plist.Dict;
import com.tornebex.plist.KeyObjectElement;
import com.tornebex.plist.Plist;

public class IOSMDMRemoveProfile extends IOSMDMAbstractCommand {
	/**
	 * Key under which the identifier is written.
	 */
	private static String PARAM_IDENTIFIER  = "Identifier";
	
	private String identifier;
	
	/**
	 * Sets only the command UUID, so identifier stays null unless the public constructor is used.
	 */
	protected IOSMDMRemoveProfile(String commandUUID) {
		super(commandUUID);
	}
	
	public IOSMDMRemoveProfile(String commandUUID, String identifier) {
		this(commandUUID);
		this.identifier = identifier;
	}
	
	@Override
	public String requestToPlistXml() {
		// A fresh template is built on every call, so repeated calls do not add duplicate Command
		// dicts.
		Plist plist = createPlistTemplate();
		Dict commandDict = new Dict("Command", null);
		KeyObjectElement requestTypeElement = new KeyObjectElement("RequestType", "RemoveProfile");
		commandDict.addChild(requestTypeElement);
		
		// The identifier is written as given; no check is made for null or empty.
		KeyObjectElement payloadElement = new KeyObjectElement(PARAM_IDENTIFIER, this.identifier);
		commandDict.addChild(payloadElement);
		
		plist.getRootDict().addChild(commandDict);
		return plist.toXml();
	}
}
