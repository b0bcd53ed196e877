/*
 * Builds a RemoveApplication request that names the app by its Identifier in the Command dict,
 * rendered as plist XML.
 */
package com.tornebex.smartman.iosmdm.commands;

import com.tornebex.plist.Dict;
import com.tornebex.plist.KeyObjectElement;
import com.tornebex.plist.Plist;

public class IOSMDMCommandRemoveApplication extends IOSMDMAbstractCommand {

	private static String PARAM_IDENTIFIER = "Identifier";

	private String identifier;

	/**
	 * Leaves identifier null.
	 */
	protected IOSMDMCommandRemoveApplication(String commandUUID) {
		super(commandUUID);
	}

	public IOSMDMCommandRemoveApplication(String commandUUID, String identifier) {
		this(commandUUID);
		this.identifier = identifier;
	}

	public String requestToPlistXml() {
		Plist plist = createPlistTemplate();

		Dict commandDict = new Dict("Command", null);

		KeyObjectElement requestTypeElement = new KeyObjectElement("RequestType", "RemoveApplication");
		commandDict.addChild(requestTypeElement);

		// The identifier is written as given; nothing here checks it for null or empty.
		KeyObjectElement payloadElement = new KeyObjectElement(PARAM_IDENTIFIER, identifier);
		commandDict.addChild(payloadElement);

		plist.getRootDict().addChild(commandDict);

		return plist.toXml();
	}
}
