/*
 * Builds an ApplyRedemptionCode request as plist XML. The template root gets a Command dict that
 * holds the RequestType, the app Identifier and the RedemptionCode.
 */
package com.tornebex.smartman.iosmdm.commands;

import com.tornebex.plist.Dict;
import com.tornebex.plist.KeyObjectElement;
import com.tornebex.plist.Plist;

public class IOSMDMCommandApplyRedemptionCode extends IOSMDMAbstractCommand {

	private static String PARAM_IDENTIFIER = "Identifier";
	private static String PARAM_REDEMPTIONCODE = "RedemptionCode";

	private String identifier;
	private String redemptionCode;

	/**
	 * Leaves identifier and redemptionCode null; only subclasses and this package can call it.
	 */
	protected IOSMDMCommandApplyRedemptionCode(String commandUUID) {
		super(commandUUID);
	}

	public IOSMDMCommandApplyRedemptionCode(String commandUUID, String identifier, String redemptionCode) {
		this(commandUUID);
		this.identifier = identifier;
		this.redemptionCode = redemptionCode;
	}

	public String requestToPlistXml() {
		Plist plist = createPlistTemplate();

		// The Dict is keyed "Command", so its children appear under that key once it is added to
		// the root.
		Dict commandDict = new Dict("Command", null);

		KeyObjectElement requestTypeElement = new KeyObjectElement("RequestType", "ApplyRedemptionCode");
		commandDict.addChild(requestTypeElement);

		// The identifier and the code are written as given; nothing here checks them for null or
		// empty.
		KeyObjectElement identifierElement = new KeyObjectElement(PARAM_IDENTIFIER, identifier);
		commandDict.addChild(identifierElement);

		KeyObjectElement codeElement = new KeyObjectElement(PARAM_REDEMPTIONCODE, redemptionCode);
		commandDict.addChild(codeElement);

		plist.getRootDict().addChild(commandDict);

		return plist.toXml();
	}

}
