/*
 * Builds a ClearPasscode request whose Command dict carries the RequestType and the device's
 * unlock token, rendered as plist XML.
 */
package com.tornebex.smartman.iosmdm.commands;

import com.tornebex.plist.Dict;
import com.tornebex.plist.KeyObjectElement;
import com.tornebex.plist.Plist;

public class IOSMDMCommandClearPasscode extends IOSMDMAbstractCommand {

	private static final String PARAM_UNLOCKTOKEN = "UnlockToken";

	private byte[] unlockToken;

	/**
	 * Leaves unlockToken null.
	 */
	protected IOSMDMCommandClearPasscode(String commandUUID) {
		super(commandUUID);
	}

	public IOSMDMCommandClearPasscode(String commandUUID, byte[] unlockToken) {
		this(commandUUID);
		this.unlockToken = unlockToken;
	}

	public String requestToPlistXml() {
		Plist plist = createPlistTemplate();

		Dict commandDict = new Dict("Command", null);

		KeyObjectElement requestTypeElement = new KeyObjectElement("RequestType", "ClearPasscode");
		commandDict.addChild(requestTypeElement);

		// The token is binary, so the element is created without a value and the bytes are
		// attached through setData, as is done for profile payloads.
		KeyObjectElement payloadElement = new KeyObjectElement(PARAM_UNLOCKTOKEN, null);
		payloadElement.setData(unlockToken);
		commandDict.addChild(payloadElement);

		plist.getRootDict().addChild(commandDict);

		return plist.toXml();
	}

}
