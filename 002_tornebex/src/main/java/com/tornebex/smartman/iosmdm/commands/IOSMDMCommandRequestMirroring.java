/*
 * Builds the plist XML body of a RequestMirroring command. requestToPlistXml takes the template
 * from createPlistTemplate and fills a Command dict with the fixed RequestType and whichever of
 * the four string parameters are non-null. It then attaches that dict to the template's root dict
 * and serializes the result.
 */
package com.tornebex.smartman.iosmdm.commands;

import com.tornebex.plist.Dict;
import com.tornebex.plist.KeyObjectElement;
import com.tornebex.plist.Plist;

public class IOSMDMCommandRequestMirroring extends IOSMDMAbstractCommand {
	private static String PARAM_DESTINATIONNAME = "DestinationName";
	private static String PARAM_DESTINATIONDEVICEID = "DestinationDeviceID";
	private static String PARAM_SCANTIME = "ScanTime";
	private static String PARAM_PASSWORD = "Password";
	
	private String destinationName;
	private String destinationDeviceId;
	private String scanTime;
	private String password;
	
	/**
	 * Sets only the command UUID and leaves all four parameters null, so a request built this way
	 * carries only RequestType.
	 */
	protected IOSMDMCommandRequestMirroring(String commandUUID) {
		super(commandUUID);
	}
		
	/**
	 * Takes password before scanTime in its argument list; the fields are assigned by name, so
	 * this order does not change the output.
	 */
	public IOSMDMCommandRequestMirroring(String commandUUID, String destinationName, String destinationDeviceId, String password, String scanTime) {
		this(commandUUID);
		this.destinationDeviceId = destinationDeviceId;
		this.destinationName = destinationName;
		this.password = password;
		this.scanTime = scanTime;
	}

	@Override
	public String requestToPlistXml() {
		Plist plist = createPlistTemplate();
		
		Dict commandDict = new Dict("Command", null);
		KeyObjectElement requestTypeElement = new KeyObjectElement("RequestType", "RequestMirroring");
		commandDict.addChild(requestTypeElement);
		
		// A null parameter adds no key at all; the ones present appear in the order device ID,
		// name, password, scan time.
		if (destinationDeviceId != null) {
			KeyObjectElement payloadElement = new KeyObjectElement(PARAM_DESTINATIONDEVICEID, destinationDeviceId);
			commandDict.addChild(payloadElement);
		}
		if (destinationName != null) {
			KeyObjectElement payloadElement = new KeyObjectElement(PARAM_DESTINATIONNAME, destinationName);
			commandDict.addChild(payloadElement);
		}
		if (password != null) {
			KeyObjectElement payloadElement = new KeyObjectElement(PARAM_PASSWORD, password);
			commandDict.addChild(payloadElement);
		}
		if (scanTime != null) {
			KeyObjectElement payloadElement = new KeyObjectElement(PARAM_SCANTIME, scanTime);
			commandDict.addChild(payloadElement);
		}
		
		plist.getRootDict().addChild(commandDict);
		
		return plist.toXml();
	}
}
