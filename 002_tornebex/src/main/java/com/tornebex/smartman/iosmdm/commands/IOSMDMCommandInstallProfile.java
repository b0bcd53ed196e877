/*
 * Builds an InstallProfile request that carries a profile's raw bytes as the Payload entry of the
 * Command dict, rendered as plist XML.
 */
package com.tornebex.smartman.iosmdm.commands;

import com.tornebex.plist.Dict;
import com.tornebex.plist.KeyObjectElement;
import com.tornebex.plist.Plist;

public class IOSMDMCommandInstallProfile extends IOSMDMAbstractCommand {

	private static final String PARAM_PAYLOAD = "Payload";

	private byte[] data;

	/**
	 * Leaves data null.
	 */
	protected IOSMDMCommandInstallProfile(String commandUUID) {
		super(commandUUID);
	}

	public IOSMDMCommandInstallProfile(String commandUUID, byte[] data) {
		this(commandUUID);
		this.data = data;
	}

	public String requestToPlistXml() {
		Plist plist = createPlistTemplate();

		Dict commandDict = new Dict("Command", null);

		KeyObjectElement requestTypeElement = new KeyObjectElement("RequestType", "InstallProfile");
		commandDict.addChild(requestTypeElement);

		// Created without a value and given the bytes through setData, so the profile is written
		// as binary data rather than as a string.
		KeyObjectElement payloadElement = new KeyObjectElement(PARAM_PAYLOAD, null);
		payloadElement.setData(data);
		commandDict.addChild(payloadElement);

		plist.getRootDict().addChild(commandDict);

		return plist.toXml();
	}

}
