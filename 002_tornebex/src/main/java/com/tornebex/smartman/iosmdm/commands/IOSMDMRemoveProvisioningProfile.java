/*
 * Renders a RemoveProvisioningProfile command as plist XML. It names the provisioning profile to
 * remove by UUID, which is separate from the command's own UUID. The output is a "Command" dict
 * with "RequestType" and "UUID", added to the root of a fresh template.
 */
package com.tornebex.smartman.iosmdm.commands;

import com.tornebex.plist.Dict;
import com.tornebex.plist.KeyObjectElement;
import com.tornebex.plist.Plist;

public class IOSMDMRemoveProvisioningProfile extends IOSMDMAbstractCommand {
	private static String PARAM_UUID  = "UUID";
	
	/**
	 * UUID of the provisioning profile to remove, not the command UUID held by the superclass.
	 */
	private String uuidToRemove;
	
	/**
	 * Leaves uuidToRemove null; the public constructor sets it.
	 */
	protected IOSMDMRemoveProvisioningProfile(String commandUUID) {
		super(commandUUID);
	}
	
	public IOSMDMRemoveProvisioningProfile(String commandUUID, String uuidToRemove) {
		this(commandUUID);
		this.uuidToRemove = uuidToRemove;
	}
	
	@Override
	public String requestToPlistXml() {
		Plist plist = createPlistTemplate();
		Dict commandDict = new Dict("Command", null);
		KeyObjectElement requestTypeElement = new KeyObjectElement("RequestType", "RemoveProvisioningProfile");
		commandDict.addChild(requestTypeElement);
		
		// Written under the "UUID" key exactly as stored, with no validation.
		KeyObjectElement payloadElement = new KeyObjectElement(PARAM_UUID, this.uuidToRemove);
		commandDict.addChild(payloadElement);
		
		plist.getRootDict().addChild(commandDict);
		return plist.toXml();
	}
}
