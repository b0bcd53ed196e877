/*
 * Builds an InstallProvisioningProfile request that carries the provisioning profile's raw bytes
 * under the ProvisioningProfile key of the Command dict, rendered as plist XML.
 */
package com.tornebex.smartman.iosmdm.commands;

import com.tornebex.plist.Dict;
import com.tornebex.plist.KeyObjectElement;
import com.tornebex.plist.Plist;

public class IOSMDMCommandInstallProvisioningProfile extends IOSMDMAbstractCommand {

	private static final String PARAM_PROVISIONGPROFILE = "ProvisioningProfile";

	private byte[] data;

	/**
	 * Leaves data null.
	 */
	protected IOSMDMCommandInstallProvisioningProfile(String commandUUID) {
		super(commandUUID);
	}

	public IOSMDMCommandInstallProvisioningProfile(String commandUUID, byte[] data) {
		this(commandUUID);
		this.data = data;
	}

	public String requestToPlistXml() {
		Plist plist = createPlistTemplate();

		Dict commandDict = new Dict("Command", null);

		KeyObjectElement requestTypeElement = new KeyObjectElement("RequestType", "InstallProvisioningProfile");
		commandDict.addChild(requestTypeElement);

		// Created without a value and given the bytes through setData, so the profile is written
		// as binary data.
		KeyObjectElement payloadElement = new KeyObjectElement(PARAM_PROVISIONGPROFILE, null);
		payloadElement.setData(data);
		commandDict.addChild(payloadElement);

		plist.getRootDict().addChild(commandDict);

		return plist.toXml();
	}

}
