/*
 * Models the passcode-policy payload of a configuration profile as a set of optional number and
 * boolean settings, each held as a plist NSNumber. Payload.fromDict checks the type and the shared
 * keys, then calls initFromDict here to copy each setting out of a parsed NSDictionary. toDict
 * goes the other way: it writes the shared keys and then only the settings that are set. Public
 * setters take plain int or boolean values and wrap them. Getters unwrap to Integer or Boolean and
 * return null for anything unset, and the NSNumber overloads stay private for the dictionary path.
 */
package com.tornebex.smartman.data.bo.iosmobileconfig;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;

import java.util.UUID;

/*
 * obligatory: PayloadDescription, PayloadDisplayName, PayloadOrganization,
 * PayloadVersion
 */
public class PasswordPolicy extends Payload
{
	/**
	 * Returned by getSupportedPayloadType, so fromDict rejects a dictionary whose PayloadType is
	 * present and different. It lacks the KEY_ prefix, so Payload's reflective key scan does not
	 * count it as a settings key.
	 */
	public static String PAYLOAD_TYPE = "com.apple.mobiledevice.passwordpolicy";

	/**
	 * Every dictionary key constant must keep its static KEY_ name prefix. Payload.getAllKnownKeys
	 * finds the keys by reflection, and a renamed constant makes checkForUnknownKeys log that key
	 * as unknown on every load.
	 */
	protected static String KEY_FORCEPIN = "forcePIN";
	protected static String KEY_MAXFAILEDATTEMPTS = "maxFailedAttempts";
	protected static String KEY_MAXGRACEPERIOD = "maxGracePeriod";
	protected static String KEY_MAXINACTIVITY = "maxInactivity";
	protected static String KEY_ALLOWSIMPLE = "allowSimple";
	protected static String KEY_MINLENGTH = "minLength";
	protected static String KEY_MINCOMPLEXCHARS = "minComplexChars";
	protected static String KEY_MAXPINAGEINDAYS = "maxPINAgeInDays";
	protected static String KEY_REQUIREALPHANUMERIC = "requireAlphanumeric";
	protected static String KEY_PINHISTORY = "pinHistory";

	/**
	 * Each setting is null until set. toDict leaves out null settings, so a field left null drops
	 * its key from the output rather than writing a default.
	 */
	private NSNumber forcePin;
	private NSNumber maxFailedAttempts;
	private NSNumber maxGracePeriod;
	private NSNumber maxInactivity;
	private NSNumber allowSimple;
	private NSNumber minLength;
	private NSNumber minComplexChars;
	private NSNumber maxPinAgeInDays;
	private NSNumber requireAlphanumeric;
	private NSNumber pinHistory;

	/**
	 * Fills in the shared keys and a random upper-case UUID. The identifier is that UUID with
	 * hyphens turned into dots, e.g. XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX becomes
	 * XXXXXXXX.XXXX.XXXX.XXXX.XXXXXXXXXXXX.
	 */
	public PasswordPolicy()
	{
		setPayloadType(PAYLOAD_TYPE);
		setPayloadVersion(1);
		setPayloadDescription("Configures security-related items.");
		setPayloadOrganization("");
		setPayloadDisplayName("Passcode");
		String uuid = UUID.randomUUID().toString().toUpperCase();
		setPayloadUUID(uuid);
		setPayloadIdentifier(uuid.replaceAll("-", "."));

		// forcePIN starts as true and has no public setter, so it can change only through
		// initFromDict.
		setForcePin(new NSNumber(true));
	}

	/**
	 * Called last by Payload.fromDict, after the shared keys. Every setting is overwritten from
	 * the dictionary, including the true forcePIN set by the constructor, so keys absent from the
	 * dictionary come back null. A value of another plist type fails its cast with
	 * ClassCastException, which passes out of fromDict.
	 */
	@Override
	protected void initFromDict(NSDictionary dict) throws Exception
	{
		setForcePin((NSNumber) dict.objectForKey(KEY_FORCEPIN));
		setMaxFailedAttempts((NSNumber) dict.objectForKey(KEY_MAXFAILEDATTEMPTS));
		setMaxGracePeriod((NSNumber) dict.objectForKey(KEY_MAXGRACEPERIOD));
		setMaxInactivity((NSNumber) dict.objectForKey(KEY_MAXINACTIVITY));
		setMaxPinAgeInDays((NSNumber) dict.objectForKey(KEY_MAXPINAGEINDAYS));
		setAllowSimple((NSNumber) dict.objectForKey(KEY_ALLOWSIMPLE));
		setMinComplexChars((NSNumber) dict.objectForKey(KEY_MINCOMPLEXCHARS));
		setMinLength((NSNumber) dict.objectForKey(KEY_MINLENGTH));
		setPinHistory((NSNumber) dict.objectForKey(KEY_PINHISTORY));
		setRequireAlphanumeric((NSNumber) dict.objectForKey(KEY_REQUIREALPHANUMERIC));
	}

	/**
	 * Starts with appendBasicPropsToDict, which also assigns a UUID if none is set, then adds each
	 * non-null setting.
	 */
	@Override
	protected NSDictionary toDict()
	{
		NSDictionary dict = new NSDictionary();
		appendBasicPropsToDict(dict);

		if (forcePin != null)
			dict.put(KEY_FORCEPIN, forcePin);
		if (allowSimple != null)
			dict.put(KEY_ALLOWSIMPLE, allowSimple);
		if (maxFailedAttempts != null)
			dict.put(KEY_MAXFAILEDATTEMPTS, maxFailedAttempts);
		if (maxGracePeriod != null)
			dict.put(KEY_MAXGRACEPERIOD, maxGracePeriod);
		if (maxInactivity != null)
			dict.put(KEY_MAXINACTIVITY, maxInactivity);
		if (maxPinAgeInDays != null)
			dict.put(KEY_MAXPINAGEINDAYS, maxPinAgeInDays);
		if (minComplexChars != null)
			dict.put(KEY_MINCOMPLEXCHARS, minComplexChars);
		if (minLength != null)
			dict.put(KEY_MINLENGTH, minLength);
		if (pinHistory != null)
			dict.put(KEY_PINHISTORY, pinHistory);
		if (requireAlphanumeric != null)
			dict.put(KEY_REQUIREALPHANUMERIC, requireAlphanumeric);

		return dict;
	}

	@Override
	protected String getSupportedPayloadType()
	{
		return PAYLOAD_TYPE;
	}

	/**
	 * The NSNumber overloads are private and used only by initFromDict. Outside callers use the
	 * int or boolean setters, which wrap the value in a new NSNumber.
	 */
	private void setForcePin(NSNumber forcePin)
	{
		this.forcePin = forcePin;
	}

	private void setMaxFailedAttempts(NSNumber maxFailedAttempts)
	{
		this.maxFailedAttempts = maxFailedAttempts;
	}

	public void setMaxFailedAttempts(int maxFailedAttempts)
	{
		this.maxFailedAttempts = new NSNumber(maxFailedAttempts);
	}

	/**
	 * Unwraps with intValue, so null means the setting is not set; every numeric getter below
	 * follows the same pattern.
	 */
	public Integer getMaxFailedAttempts()
	{
		Integer ret = null;
		if (this.maxFailedAttempts != null)
			ret = this.maxFailedAttempts.intValue();
		return ret;
	}

	private void setMaxGracePeriod(NSNumber maxGracePeriod)
	{
		this.maxGracePeriod = maxGracePeriod;
	}

	public void setMaxGracePeriod(int maxGracePeriod)
	{
		this.maxGracePeriod = new NSNumber(maxGracePeriod);
	}

	public Integer getMaxGracePeriod()
	{
		Integer ret = null;
		if (this.maxGracePeriod != null)
			ret = this.maxGracePeriod.intValue();
		return ret;
	}

	private void setMaxInactivity(NSNumber maxInactivity)
	{
		this.maxInactivity = maxInactivity;
	}

	public void setMaxInactivity(int maxInactivity)
	{
		this.maxInactivity = new NSNumber(maxInactivity);
	}

	public Integer getMaxInactivity()
	{
		Integer ret = null;
		if (this.maxInactivity != null)
			ret = this.maxInactivity.intValue();
		return ret;
	}

	private void setAllowSimple(NSNumber allowSimple)
	{
		this.allowSimple = allowSimple;
	}

	public void setAllowSimple(boolean allowSimple)
	{
		this.allowSimple = new NSNumber(allowSimple);
	}

	/**
	 * Boolean getters unwrap with boolValue the same way and also return null when the setting is
	 * unset.
	 */
	public Boolean getAllowSimple()
	{
		Boolean ret = null;
		if (this.allowSimple != null)
			ret = this.allowSimple.boolValue();
		return ret;
	}

	private void setMinLength(NSNumber minLength)
	{
		this.minLength = minLength;
	}

	public void setMinLength(int minLength)
	{
		this.minLength = new NSNumber(minLength);
	}

	public Integer getMinLength()
	{
		Integer ret = null;
		if (this.minLength != null)
			ret = this.minLength.intValue();
		return ret;
	}

	private void setMinComplexChars(NSNumber minComplexChars)
	{
		this.minComplexChars = minComplexChars;
	}

	public void setMinComplexChars(int minComplexChars)
	{
		this.minComplexChars = new NSNumber(minComplexChars);
	}

	public Integer getMinComplexChars()
	{
		Integer ret = null;
		if (this.minComplexChars != null)
			ret = this.minComplexChars.intValue();
		return ret;
	}

	private void setMaxPinAgeInDays(NSNumber maxPinAgeInDays)
	{
		this.maxPinAgeInDays = maxPinAgeInDays;
	}

	public void setMaxPinAgeInDays(int maxPinAgeInDays)
	{
		this.maxPinAgeInDays = new NSNumber(maxPinAgeInDays);
	}

	public Integer getMaxPinAgeInDays()
	{
		Integer ret = null;
		if (this.maxPinAgeInDays != null)
			ret = this.maxPinAgeInDays.intValue();
		return ret;
	}

	private void setRequireAlphanumeric(NSNumber requireAlphanumeric)
	{
		this.requireAlphanumeric = requireAlphanumeric;
	}

	public void setRequireAlphanumeric(boolean requireAlphanumeric)
	{
		this.requireAlphanumeric = new NSNumber(requireAlphanumeric);
	}

	public Boolean getRequireAlphanumeric()
	{
		Boolean ret = null;
		if (this.requireAlphanumeric != null)
			ret = this.requireAlphanumeric.boolValue();
		return ret;
	}

	private void setPinHistory(NSNumber pinHistory)
	{
		this.pinHistory = pinHistory;
	}

	public void setPinHistory(int pinHistory)
	{
		this.pinHistory = new NSNumber(pinHistory);
	}

	public Integer getPinHistory()
	{
		Integer ret = null;
		if (this.pinHistory != null)
			ret = this.pinHistory.intValue();
		return ret;
	}
}
