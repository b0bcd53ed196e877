/*
 * Builds the plist XML body of a Settings command that always carries three items: data roaming,
 * voice roaming and personal hotspot. Each item is an unnamed dict with an Item name and an
 * Enabled flag. The three dicts go, in that order, into a list stored under Settings in the
 * Command dict, which is attached to the template's root.
 */
package com.tornebex.smartman.iosmdm.commands;

import com.tornebex.plist.Dict;
import com.tornebex.plist.KeyObjectElement;
import com.tornebex.plist.Plist;

import java.util.ArrayList;
import java.util.List;

public class IOSMDMCommandSettings extends IOSMDMAbstractCommand {
	private final static String PARAM_SETTINGS = "Settings";
	private final static String PARAM_ITEM = "Item";
	private final static String PARAM_ITEM_VALUE_DATAROAMING = "DataRoaming";
	private final static String PARAM_ITEM_VALUE_VOICEROAMING = "VoiceRoaming";
	private final static String PARAM_ITEM_VALUE_PERSONALHOTSPOT = "PersonalHotspot";
	private final static String PARAM_ENABLED = "Enabled";
	
	private Boolean enableDataRoaming;
	private Boolean enableVoiceRoaming;
	private Boolean enablePersonalHotspot;
	
	/**
	 * Leaves all three flags null; requestToPlistXml still writes an Enabled entry for each, since
	 * it checks none of them.
	 */
	public IOSMDMCommandSettings(String commandUUID) {
		super(commandUUID);
	}
	
	/**
	 * A null flag is passed through to its Enabled entry as it is, so a caller cannot leave out a
	 * single item.
	 */
	public IOSMDMCommandSettings(String commandUUID, Boolean enableDataRoaming, Boolean enableVoiceRoaming, Boolean enablePersonalHotspot) {
		super(commandUUID);
		this.enableDataRoaming = enableDataRoaming;
		this.enableVoiceRoaming = enableVoiceRoaming;
		this.enablePersonalHotspot = enablePersonalHotspot;
	}

	@Override
	public String requestToPlistXml() {
		Plist plist = createPlistTemplate();
		
		Dict commandDict = new Dict("Command", null);
		KeyObjectElement requestTypeElement = new KeyObjectElement("RequestType", "Settings");
		commandDict.addChild(requestTypeElement);
		
		List<Dict> settingsArray = new ArrayList<Dict>();
		// The dicts in the list are created without a key because they are array elements, not
		// values under a key.
		Dict dataRoaming = new Dict(null, null);
		KeyObjectElement itemDataRoamingElement = new KeyObjectElement("Item", "DataRoaming");
		dataRoaming.addChild(itemDataRoamingElement);
		KeyObjectElement enableDataRoamingElement = new KeyObjectElement("Enabled", enableDataRoaming);
		dataRoaming.addChild(enableDataRoamingElement);
		settingsArray.add(dataRoaming);
		
		Dict voiceRoaming = new Dict(null, null);
		KeyObjectElement itemVoiceRoamingElement = new KeyObjectElement("Item", "VoiceRoaming");
		voiceRoaming.addChild(itemVoiceRoamingElement);
		KeyObjectElement enableVoiceRoamingElement = new KeyObjectElement("Enabled", enableVoiceRoaming);
		voiceRoaming.addChild(enableVoiceRoamingElement);
		settingsArray.add(voiceRoaming);
		
		Dict personalHotspot = new Dict(null, null);
		KeyObjectElement itemPersonalHotspotElement = new KeyObjectElement("Item", "PersonalHotspot");
		personalHotspot.addChild(itemPersonalHotspotElement);
		KeyObjectElement enablePersonalHotspotElement = new KeyObjectElement("Enabled", enablePersonalHotspot);
		personalHotspot.addChild(enablePersonalHotspotElement);
		settingsArray.add(personalHotspot);
		
		// The list becomes the value of Settings and holds exactly the three dicts built above.
		KeyObjectElement settings = new KeyObjectElement("Settings", settingsArray);
		commandDict.addChild(settings);
		
		plist.getRootDict().addChild(commandDict);
		return plist.toXml();
	}
}
