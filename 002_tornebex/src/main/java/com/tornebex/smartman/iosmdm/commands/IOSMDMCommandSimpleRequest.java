/*
 * Builds the plist XML body of a command with no parameters: a Command dict holding only the
 * caller's RequestType, attached to the template's root dict.
 */
package com.tornebex.smartman.iosmdm.commands;

import com.tornebex.plist.Dict;
import com.tornebex.plist.KeyObjectElement;
import com.tornebex.plist.Plist;

public class IOSMDMCommandSimpleRequest extends IOSMDMAbstractCommand {

	private String requestType = null;
	
	public IOSMDMCommandSimpleRequest(String commandUUID, String requestType) {
		super(commandUUID);
		this.requestType = requestType;
	}

	@Override
	public String requestToPlistXml() {
		Plist plist = createPlistTemplate();
		
		Dict commandDict = new Dict("Command", null);
		// The request type is written exactly as given, with no check.
		KeyObjectElement requestTypeElement = new KeyObjectElement("RequestType", requestType);
		commandDict.addChild(requestTypeElement);
		
		plist.getRootDict().addChild(commandDict);
		
		return plist.toXml();
	}
	
}
