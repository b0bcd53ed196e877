/*
 * Models an App Lock configuration-profile payload as a set of optional values and converts it to
 * and from a property-list dictionary. The constructor fills the payload header, initFromDict
 * reads the nested App dictionary into fields, and toDict rebuilds the same nesting, so each value
 * read in is written back under the same key. Every option field has three states: null means
 * absent, and an absent value is neither read as false nor written out. Public setters take plain
 * Java values, while the private NSNumber and NSString overloads let the parser store raw plist
 * objects, nulls included.
 */
package com.tornebex.smartman.data.bo.iosmobileconfig;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;

import java.util.UUID;

/**
 * Keeps the App subtree as separate fields rather than as one dictionary, so callers change single
 * options and toDict alone decides the layout.
 */
public class AppLock extends Payload {

	/**
	 * Used both as the type stamped by the constructor and as the value getSupportedPayloadType
	 * reports.
	 */
	public static final String PAYLOAD_TYPE							= "com.apple.app.lock";

	/**
	 * The key layout is App at the top, holding Identifier, an Options dictionary and a
	 * UserEnabledOptions dictionary.
	 */
	public static final String KEY_APP								= "App";
	public static final String KEY_IDENTIFIER						= "Identifier";
	
	public static final String KEY_OPTIONS_DICT						= "Options";
	public static final String KEY_USERENABLEDOPTIONS_DICT			= "UserEnabledOptions";
	
	/**
	 * Keys inside the Options dictionary; initFromDict and toDict both use these constants, so
	 * renaming one changes reading and writing together.
	 */
	public static final String KEY_OPTIONS_DISABLETOUCH				= "DisableTouch";
	public static final String KEY_OPTIONS_DISABLEDEVICEROTATION	= "DisableDeviceRotation";
	public static final String KEY_OPTIONS_DISABLEVOLUMEBUTTONS		= "DisableVolumeButtons";
	public static final String KEY_OPTIONS_DISABLERINGERSWITCH		= "DisableRingerSwitch";
	public static final String KEY_OPTIONS_DISABLESLEEPWAKEBUTTON	= "DisableSleepWakeButton";
	public static final String KEY_OPTIONS_DISABLEAUTOLOCK			= "DisableAutoLock";
	public static final String KEY_OPTIONS_ENABLEVOICEOVER			= "EnableVoiceOver";
	public static final String KEY_OPTIONS_ENABLEZOOM				= "EnableZoom";
	public static final String KEY_OPTIONS_ENABLEINVERTCOLORS		= "EnableInvertColors";
	public static final String KEY_OPTIONS_ENABLEASSISTIVETOUCH		= "EnableAssistiveTouch";
	public static final String KEY_OPTIONS_ENABLESPEAKSELECTION		= "EnableSpeakSelection";
	public static final String KEY_OPTIONS_ENABLEMONOAUDIO			= "EnableMonoAudio";

	/**
	 * Keys inside UserEnabledOptions differ from their Options counterparts, for example
	 * "VoiceOver" here against "EnableVoiceOver" there, so the two sets must not be swapped.
	 */
	public static final String KEY_USERENABLEDOPTIONS_VOICEOVER		= "VoiceOver";
	public static final String KEY_USERENABLEDOPTIONS_ZOOM			= "Zoom";
	public static final String KEY_USERENABLEDOPTIONS_INVERTCOLORS	= "InvertColors";
	public static final String KEY_USERENABLEDOPTIONS_ASSISTIVETOUCH= "AssistiveTouch";
	
	
	/**
	 * Null means no identifier is set, and toDict then leaves the Identifier key out of the App
	 * dictionary.
	 */
	private NSString	identifier							= null;
	
	/**
	 * Raw NSNumber values, so a value parsed from a dictionary is written back as the same object
	 * without conversion.
	 */
	private NSNumber	optionsDisableTouch					= null;
	private NSNumber	optionsDisableDeviceRotation		= null;
	private NSNumber	optionsDisableVolumeButtons			= null;
	private NSNumber	optionsDisableRingerSwitch			= null;
	private NSNumber	optionsDisableSleepWakeButton		= null;
	private NSNumber	optionsDisableAutoLock				= null;
	private NSNumber	optionsEnableVoiceOver				= null;
	private NSNumber	optionsEnableZoom					= null;
	private NSNumber	optionsEnableInvertColors			= null;
	private NSNumber	optionsEnableAssistiveTouch			= null;
	private NSNumber	optionsEnableSpeakSelection			= null;
	private NSNumber	optionsEnableMonoAudio				= null;
	
	private NSNumber	userEnabledOptionsVoiceOver			= null;
	private NSNumber	userEnabledOptionsZoom				= null;
	private NSNumber	userEnabledOptionsInvertColors		= null;
	private NSNumber	userEnabledOptionsAssistiveTouch	= null;
	
	
	public AppLock() {
		super();
		// Type and version are set first; the remaining header values are defaults that callers
		// may overwrite.
		setPayloadType(PAYLOAD_TYPE);
		setPayloadVersion(1);
		
		setPayloadDescription("Provides single app lock configuration.");
		// The organization is the empty string rather than null.
		setPayloadOrganization("");
		setPayloadDisplayName("App Lock");
		
		// A fresh random UUID per instance, upper-cased; for example
		// 1b4e28ba-2fa1-11d2-883f-0016d3cca427 becomes 1B4E28BA-2FA1-11D2-883F-0016D3CCA427.
		String uuid = UUID.randomUUID().toString().toUpperCase();
		setPayloadUUID(uuid);
		// The identifier reuses the UUID with dashes turned into dots, so the example above gives
		// 1B4E28BA.2FA1.11D2.883F.0016D3CCA427; in the regex "-" matches only a literal dash.
		setPayloadIdentifier(uuid.replaceAll("-", "."));
	}
	
	
	@Override
	protected void initFromDict( NSDictionary dict ) throws Exception {
		
		// The App entry is expected to be present and to be a dictionary, because appDict is
		// dereferenced directly on the next line.
		NSDictionary	appDict = (NSDictionary)dict.objectForKey(KEY_APP);
		setIdentifier((NSString)(appDict.objectForKey(KEY_IDENTIFIER)));
		
		// Every field below is assigned, so loading replaces earlier values, and a key missing
		// from the input sets its field back to null.
		NSDictionary	optionsDict = (NSDictionary)appDict.objectForKey(KEY_OPTIONS_DICT);
		// A missing Options dictionary is replaced by an empty one, so each lookup returns null
		// and all twelve option fields become unset instead of failing.
		if(optionsDict == null) { optionsDict = new NSDictionary(); }
		// Each cast throws ClassCastException if the key holds something other than a number,
		// which escapes through the method's throws clause.
		setOptionsDisableTouch((NSNumber)(optionsDict.objectForKey(KEY_OPTIONS_DISABLETOUCH)));
		setOptionsDisableDeviceRotation((NSNumber)(optionsDict.objectForKey(KEY_OPTIONS_DISABLEDEVICEROTATION)));
		setOptionsDisableVolumeButtons((NSNumber)(optionsDict.objectForKey(KEY_OPTIONS_DISABLEVOLUMEBUTTONS)));
		setOptionsDisableRingerSwitch((NSNumber)(optionsDict.objectForKey(KEY_OPTIONS_DISABLERINGERSWITCH)));
		setOptionsDisableSleepWakeButton((NSNumber)(optionsDict.objectForKey(KEY_OPTIONS_DISABLESLEEPWAKEBUTTON)));
		setOptionsDisableAutoLock((NSNumber)(optionsDict.objectForKey(KEY_OPTIONS_DISABLEAUTOLOCK)));
		setOptionsEnableVoiceOver((NSNumber)(optionsDict.objectForKey(KEY_OPTIONS_ENABLEVOICEOVER)));
		setOptionsEnableZoom((NSNumber)(optionsDict.objectForKey(KEY_OPTIONS_ENABLEZOOM)));
		setOptionsEnableInvertColors((NSNumber)(optionsDict.objectForKey(KEY_OPTIONS_ENABLEINVERTCOLORS)));
		setOptionsEnableAssistiveTouch((NSNumber)(optionsDict.objectForKey(KEY_OPTIONS_ENABLEASSISTIVETOUCH)));
		setOptionsEnableSpeakSelection((NSNumber)(optionsDict.objectForKey(KEY_OPTIONS_ENABLESPEAKSELECTION)));
		setOptionsEnableMonoAudio((NSNumber)(optionsDict.objectForKey(KEY_OPTIONS_ENABLEMONOAUDIO)));
		
		NSDictionary	userEnabledOptionsDict = (NSDictionary)appDict.objectForKey(KEY_USERENABLEDOPTIONS_DICT);
		// Same fallback as for Options: with no UserEnabledOptions dictionary, all four
		// user-enabled fields become null.
		if(userEnabledOptionsDict == null) { userEnabledOptionsDict = new NSDictionary(); }
		setUserEnabledOptionsVoiceOver((NSNumber)(userEnabledOptionsDict.objectForKey(KEY_USERENABLEDOPTIONS_VOICEOVER)));
		setUserEnabledOptionsZoom((NSNumber)(userEnabledOptionsDict.objectForKey(KEY_USERENABLEDOPTIONS_ZOOM)));
		setUserEnabledOptionsInvertColors((NSNumber)(userEnabledOptionsDict.objectForKey(KEY_USERENABLEDOPTIONS_INVERTCOLORS)));
		setUserEnabledOptionsAssistiveTouch((NSNumber)(userEnabledOptionsDict.objectForKey(KEY_USERENABLEDOPTIONS_ASSISTIVETOUCH)));
		
	}

	
	@Override
	protected String getSupportedPayloadType() {
		// Returns the same constant the constructor sets as the payload type.
		return PAYLOAD_TYPE;
	}
	
	@Override
	protected NSDictionary toDict() {
		NSDictionary payloadDict = new NSDictionary();

		// The inherited helper runs first on the fresh dictionary, and the App subtree is added
		// afterwards under its own key.
		appendBasicPropsToDict(payloadDict);
		
		NSDictionary	appDict = new NSDictionary();
		// Only set values are written, so a payload read without an identifier is written back
		// without one.
		if(identifier != null) {
			appDict.put(KEY_IDENTIFIER, identifier);
		}
		
		// Options entries are added one by one and only when non-null, so an unset option never
		// shows up as false.
		NSDictionary	optionsDict = new NSDictionary();
		if(optionsDisableTouch != null) {
			optionsDict.put(KEY_OPTIONS_DISABLETOUCH, optionsDisableTouch);
		}
		if(optionsDisableDeviceRotation != null) {
			optionsDict.put(KEY_OPTIONS_DISABLEDEVICEROTATION, optionsDisableDeviceRotation);
		}
		if(optionsDisableVolumeButtons != null) {
			optionsDict.put(KEY_OPTIONS_DISABLEVOLUMEBUTTONS, optionsDisableVolumeButtons);
		}
		if(optionsDisableRingerSwitch != null) {
			optionsDict.put(KEY_OPTIONS_DISABLERINGERSWITCH, optionsDisableRingerSwitch);
		}
		if(optionsDisableSleepWakeButton != null) {
			optionsDict.put(KEY_OPTIONS_DISABLESLEEPWAKEBUTTON, optionsDisableSleepWakeButton);
		}
		if(optionsDisableAutoLock != null) {
			optionsDict.put(KEY_OPTIONS_DISABLEAUTOLOCK, optionsDisableAutoLock);
		}
		if(optionsEnableVoiceOver != null) {
			optionsDict.put(KEY_OPTIONS_ENABLEVOICEOVER, optionsEnableVoiceOver);
		}
		if(optionsEnableZoom != null) {
			optionsDict.put(KEY_OPTIONS_ENABLEZOOM, optionsEnableZoom);
		}
		if(optionsEnableInvertColors != null) {
			optionsDict.put(KEY_OPTIONS_ENABLEINVERTCOLORS, optionsEnableInvertColors);
		}
		if(optionsEnableAssistiveTouch != null) {
			optionsDict.put(KEY_OPTIONS_ENABLEASSISTIVETOUCH, optionsEnableAssistiveTouch);
		}
		if(optionsEnableSpeakSelection != null) {
			optionsDict.put(KEY_OPTIONS_ENABLESPEAKSELECTION, optionsEnableSpeakSelection);
		}
		if(optionsEnableMonoAudio != null) {
			optionsDict.put(KEY_OPTIONS_ENABLEMONOAUDIO, optionsEnableMonoAudio);
		}
		
		// The Options dictionary is always attached, even when empty, so the output has an Options
		// key even if the input had none.
		appDict.put(KEY_OPTIONS_DICT, optionsDict);
		
		NSDictionary	userEnabledOptionsDict = new NSDictionary();
		if(userEnabledOptionsVoiceOver != null) {
			userEnabledOptionsDict.put(KEY_USERENABLEDOPTIONS_VOICEOVER, userEnabledOptionsVoiceOver);
		}
		if(userEnabledOptionsZoom != null) {
			userEnabledOptionsDict.put(KEY_USERENABLEDOPTIONS_ZOOM, userEnabledOptionsZoom);
		}
		if(userEnabledOptionsInvertColors != null) {
			userEnabledOptionsDict.put(KEY_USERENABLEDOPTIONS_INVERTCOLORS, userEnabledOptionsInvertColors);
		}
		if(userEnabledOptionsAssistiveTouch != null) {
			userEnabledOptionsDict.put(KEY_USERENABLEDOPTIONS_ASSISTIVETOUCH, userEnabledOptionsAssistiveTouch);
		}
		
		// UserEnabledOptions is likewise always present in the output, possibly as an empty
		// dictionary.
		appDict.put(KEY_USERENABLEDOPTIONS_DICT, userEnabledOptionsDict);
		
		// App is the only key this method adds to payloadDict itself.
		payloadDict.put(KEY_APP, appDict);
		
		return payloadDict;
	}

	/**
	 * Private raw overload used by initFromDict; it accepts null, which clears the identifier.
	 */
	private void setIdentifier(NSString identifier) {
		this.identifier = identifier;
	}
	/**
	 * The public overload wraps the string in an NSString; passing null clears the value, so
	 * toDict omits Identifier.
	 */
	public void setIdentifier(String identifier) {
		if(identifier == null) {
			this.identifier = null;
		} else {
			this.identifier = new NSString(identifier);
		}
	}
	/**
	 * Returns the stored string, or null when unset, so callers can tell "not set" from an empty
	 * identifier.
	 */
	public String getIdentifier() {
		if(identifier != null) {
			return identifier.toString();
		}
		return null;
	}
	
	/**
	 * Private raw overload used only by initFromDict; unlike the public boolean setter it can
	 * store null and so mark the option absent.
	 */
	private void setOptionsDisableTouch(NSNumber optionsDisableTouch) {
		this.optionsDisableTouch = optionsDisableTouch;
	}
	/**
	 * The public boolean setter always stores a value, so after a call the option is always
	 * written by toDict; there is no public way back to unset.
	 */
	public void setOptionsDisableTouch(boolean optionsDisableTouch) {
		this.optionsDisableTouch = new NSNumber(optionsDisableTouch);
	}
	/**
	 * The boxed Boolean return carries three states: true, false, or null when the option was
	 * never set or was missing from the parsed dictionary.
	 */
	public Boolean getOptionsDisableTouch() {
		if(optionsDisableTouch != null) {
			return optionsDisableTouch.boolValue();
		}
		return null;
	}
	
	/**
	 * The remaining Options fields follow the same pattern: private NSNumber setter for parsing,
	 * public boolean setter that always sets, Boolean getter that returns null when absent.
	 */
	private void setOptionsDisableDeviceRotation(NSNumber optionsDisableDeviceRotation) {
		this.optionsDisableDeviceRotation = optionsDisableDeviceRotation;
	}
	public void setOptionsDisableDeviceRotation(boolean optionsDisableDeviceRotation) {
		this.optionsDisableDeviceRotation = new NSNumber(optionsDisableDeviceRotation);
	}
	public Boolean getOptionsDisableDeviceRotation() {
		if(optionsDisableDeviceRotation != null) {
			return optionsDisableDeviceRotation.boolValue();
		}
		return null;
	}
	
	private void setOptionsDisableVolumeButtons(NSNumber optionsDisableVolumeButtons) {
		this.optionsDisableVolumeButtons = optionsDisableVolumeButtons;
	}
	public void setOptionsDisableVolumeButtons(boolean optionsDisableVolumeButtons) {
		this.optionsDisableVolumeButtons = new NSNumber(optionsDisableVolumeButtons);
	}
	public Boolean getOptionsDisableVolumeButtons() {
		if(optionsDisableVolumeButtons != null) {
			return optionsDisableVolumeButtons.boolValue();
		}
		return null;
	}
	
	private void setOptionsDisableRingerSwitch(NSNumber optionsDisableRingerSwitch) {
		this.optionsDisableRingerSwitch = optionsDisableRingerSwitch;
	}
	public void setOptionsDisableRingerSwitch(boolean optionsDisableRingerSwitch) {
		this.optionsDisableRingerSwitch = new NSNumber(optionsDisableRingerSwitch);
	}
	public Boolean getOptionsDisableRingerSwitch() {
		if(optionsDisableRingerSwitch != null) {
			return optionsDisableRingerSwitch.boolValue();
		}
		return null;
	}
	
	private void setOptionsDisableSleepWakeButton(NSNumber optionsDisableSleepWakeButton) {
		this.optionsDisableSleepWakeButton = optionsDisableSleepWakeButton;
	}
	public void setOptionsDisableSleepWakeButton(boolean optionsDisableSleepWakeButton) {
		this.optionsDisableSleepWakeButton = new NSNumber(optionsDisableSleepWakeButton);
	}
	public Boolean getOptionsDisableSleepWakeButton() {
		if(optionsDisableSleepWakeButton != null) {
			return optionsDisableSleepWakeButton.boolValue();
		}
		return null;
	}
	
	private void setOptionsDisableAutoLock(NSNumber optionsDisableAutoLock) {
		this.optionsDisableAutoLock = optionsDisableAutoLock;
	}
	public void setOptionsDisableAutoLock(boolean optionsDisableAutoLock) {
		this.optionsDisableAutoLock = new NSNumber(optionsDisableAutoLock);
	}
	public Boolean getOptionsDisableAutoLock() {
		if(optionsDisableAutoLock != null) {
			return optionsDisableAutoLock.boolValue();
		}
		return null;
	}
	
	private void setOptionsEnableVoiceOver(NSNumber optionsEnableVoiceOver) {
		this.optionsEnableVoiceOver = optionsEnableVoiceOver;
	}
	/**
	 * Sets the EnableVoiceOver entry in Options, which is separate from the UserEnabledOptions
	 * VoiceOver field further down; each is written under its own dictionary.
	 */
	public void setOptionsEnableVoiceOver(boolean optionsEnableVoiceOver) {
		this.optionsEnableVoiceOver = new NSNumber(optionsEnableVoiceOver);
	}
	public Boolean getOptionsEnableVoiceOver() {
		if(optionsEnableVoiceOver != null) {
			return optionsEnableVoiceOver.boolValue();
		}
		return null;
	}
	
	private void setOptionsEnableZoom(NSNumber optionsEnableZoom) {
		this.optionsEnableZoom = optionsEnableZoom;
	}
	public void setOptionsEnableZoom(boolean optionsEnableZoom) {
		this.optionsEnableZoom = new NSNumber(optionsEnableZoom);
	}
	public Boolean getOptionsEnableZoom() {
		if(optionsEnableZoom != null) {
			return optionsEnableZoom.boolValue();
		}
		return null;
	}
	
	private void setOptionsEnableInvertColors(NSNumber optionsEnableInvertColors) {
		this.optionsEnableInvertColors = optionsEnableInvertColors;
	}
	public void setOptionsEnableInvertColors(boolean optionsEnableInvertColors) {
		this.optionsEnableInvertColors = new NSNumber(optionsEnableInvertColors);
	}
	public Boolean getOptionsEnableInvertColors() {
		if(optionsEnableInvertColors != null) {
			return optionsEnableInvertColors.boolValue();
		}
		return null;
	}
	
	private void setOptionsEnableAssistiveTouch(NSNumber optionsEnableAssistiveTouch) {
		this.optionsEnableAssistiveTouch = optionsEnableAssistiveTouch;
	}
	public void setOptionsEnableAssistiveTouch(boolean optionsEnableAssistiveTouch) {
		this.optionsEnableAssistiveTouch = new NSNumber(optionsEnableAssistiveTouch);
	}
	public Boolean getOptionsEnableAssistiveTouch() {
		if(optionsEnableAssistiveTouch != null) {
			return optionsEnableAssistiveTouch.boolValue();
		}
		return null;
	}
	
	private void setOptionsEnableSpeakSelection(NSNumber optionsEnableSpeakSelection) {
		this.optionsEnableSpeakSelection = optionsEnableSpeakSelection;
	}
	public void setOptionsEnableSpeakSelection(boolean optionsEnableSpeakSelection) {
		this.optionsEnableSpeakSelection = new NSNumber(optionsEnableSpeakSelection);
	}
	public Boolean getOptionsEnableSpeakSelection() {
		if(optionsEnableSpeakSelection != null) {
			return optionsEnableSpeakSelection.boolValue();
		}
		return null;
	}
	
	private void setOptionsEnableMonoAudio(NSNumber optionsEnableMonoAudio) {
		this.optionsEnableMonoAudio = optionsEnableMonoAudio;
	}
	public void setOptionsEnableMonoAudio(boolean optionsEnableMonoAudio) {
		this.optionsEnableMonoAudio = new NSNumber(optionsEnableMonoAudio);
	}
	/**
	 * Like the other getters, calls boolValue only on a non-null number and otherwise returns null
	 * rather than false.
	 */
	public Boolean getOptionsEnableMonoAudio() {
		if(optionsEnableMonoAudio != null) {
			return optionsEnableMonoAudio.boolValue();
		}
		return null;
	}
	
	/**
	 * The four UserEnabledOptions fields use the same three overloads but are written into the
	 * UserEnabledOptions dictionary, not Options.
	 */
	private void setUserEnabledOptionsVoiceOver(NSNumber userEnabledOptionsVoiceOver) {
		this.userEnabledOptionsVoiceOver = userEnabledOptionsVoiceOver;
	}
	public void setUserEnabledOptionsVoiceOver(boolean userEnabledOptionsVoiceOver) {
		this.userEnabledOptionsVoiceOver = new NSNumber(userEnabledOptionsVoiceOver);
	}
	public Boolean getUserEnabledOptionsVoiceOver() {
		if(userEnabledOptionsVoiceOver != null) {
			return userEnabledOptionsVoiceOver.boolValue();
		}
		return null;
	}
	
	private void setUserEnabledOptionsZoom(NSNumber userEnabledOptionsZoom) {
		this.userEnabledOptionsZoom = userEnabledOptionsZoom;
	}
	public void setUserEnabledOptionsZoom(boolean userEnabledOptionsZoom) {
		this.userEnabledOptionsZoom = new NSNumber(userEnabledOptionsZoom);
	}
	public Boolean getUserEnabledOptionsZoom() {
		if(userEnabledOptionsZoom != null) {
			return userEnabledOptionsZoom.boolValue();
		}
		return null;
	}
	
	private void setUserEnabledOptionsInvertColors(NSNumber userEnabledOptionsInvertColors) {
		this.userEnabledOptionsInvertColors = userEnabledOptionsInvertColors;
	}
	public void setUserEnabledOptionsInvertColors(boolean userEnabledOptionsInvertColors) {
		this.userEnabledOptionsInvertColors = new NSNumber(userEnabledOptionsInvertColors);
	}
	public Boolean getUserEnabledOptionsInvertColors() {
		if(userEnabledOptionsInvertColors != null) {
			return userEnabledOptionsInvertColors.boolValue();
		}
		return null;
	}
	
	private void setUserEnabledOptionsAssistiveTouch(NSNumber userEnabledOptionsAssistiveTouch) {
		this.userEnabledOptionsAssistiveTouch = userEnabledOptionsAssistiveTouch;
	}
	/**
	 * Always stores a number, so AssistiveTouch then appears in UserEnabledOptions on the next
	 * toDict call.
	 */
	public void setUserEnabledOptionsAssistiveTouch(boolean userEnabledOptionsAssistiveTouch) {
		this.userEnabledOptionsAssistiveTouch = new NSNumber(userEnabledOptionsAssistiveTouch);
	}
	/**
	 * Returns null when the key was absent or never set, otherwise the number's boolean value.
	 */
	public Boolean getUserEnabledOptionsAssistiveTouch() {
		if(userEnabledOptionsAssistiveTouch != null) {
			return userEnabledOptionsAssistiveTouch.boolValue();
		}
		return null;
	}
	
}
