/*
 * Holds the keys that every configuration-profile payload shares (description, display name,
 * identifier, organization, UUID, type, version) and defines how a payload is read from and
 * written to a plist NSDictionary. Loading goes through fromDict, which checks PayloadType against
 * the subclass's getSupportedPayloadType, logs any key the class does not declare, copies the
 * shared keys and then hands the dictionary to the subclass's initFromDict. Writing starts in a
 * subclass's toDict, which calls appendBasicPropsToDict before adding its own keys. Values are
 * kept as plist objects, and the String and Integer accessors convert them at the edges.
 */
package com.tornebex.smartman.data.bo.iosmobileconfig;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class Payload
{
	private static Log logger = LogFactory.getLog(Payload.class);

	/**
	 * Static constants whose names start with KEY_ also serve as the list of accepted keys.
	 * getAllKnownKeys reads them by reflection from this class and from the runtime subclass, so a
	 * key constant without that prefix is reported as unknown on load.
	 */
	public final static String KEY_PAYLOAD_TYPE = "PayloadType";
	public final static String KEY_PAYLOAD_CONTENT = "PayloadContent";
	protected final static String KEY_PAYLOAD_DESCRIPTION = "PayloadDescription";
	private final static String KEY_PAYLOAD_DISPLAYNAME = "PayloadDisplayName";
	private final static String KEY_PAYLOAD_IDENTIFIER = "PayloadIdentifier";
	private final static String KEY_PAYLOAD_ORGANIZATION = "PayloadOrganization";
	private final static String KEY_PAYLOAD_UUID = "PayloadUUID";
	private final static String KEY_PAYLOAD_VERSION = "PayloadVersion";

	protected NSString payloadDescription;
	protected NSString payloadDisplayName;
	protected NSString payloadIdentifier;
	protected NSString payloadOrganization;
	protected NSString payloadUUID;
	protected NSString payloadType;
	protected NSNumber payloadVersion;

	protected abstract void initFromDict(NSDictionary dict) throws Exception;

	protected abstract String getSupportedPayloadType();

	protected abstract NSDictionary toDict();

	/**
	 * Order matters here. The type is read and checked first, so a dictionary of the wrong payload
	 * type fails with an Exception before anything else is copied. A missing PayloadType passes
	 * the check and leaves the type null, replacing what the constructor set. Unknown keys are
	 * only logged, not rejected. The shared keys are overwritten whether present or not, and the
	 * subclass's initFromDict runs last.
	 */
	public void fromDict(NSDictionary dict) throws Exception
	{
		setPayloadType((NSString) dict.objectForKey(KEY_PAYLOAD_TYPE));

		if (getPayloadType() != null && !getPayloadType().equals(getSupportedPayloadType()))
			throw new Exception("payload type incorrect, expected \"" + getSupportedPayloadType() + "\", but is \""
					+ getPayloadType() + "\"");

		checkForUnknownKeys(dict);

		setPayloadIdentifier((NSString) dict.objectForKey(KEY_PAYLOAD_IDENTIFIER));
		setPayloadDescription((NSString) dict.objectForKey(KEY_PAYLOAD_DESCRIPTION));
		setPayloadDisplayName((NSString) dict.objectForKey(KEY_PAYLOAD_DISPLAYNAME));
		setPayloadOrganization((NSString) dict.objectForKey(KEY_PAYLOAD_ORGANIZATION));
		setPayloadUUID((NSString) dict.objectForKey(KEY_PAYLOAD_UUID));
		setPayloadVersion((NSNumber) dict.objectForKey(KEY_PAYLOAD_VERSION));

		initFromDict(dict);
	}

	/**
	 * Checks every key in the dictionary against the KEY_ constants of this object's runtime class
	 * and its superclasses. It logs one error per key not found, and the load carries on either
	 * way.
	 */
	protected void checkForUnknownKeys(NSDictionary dict)
	{
		String[] otherKeys = dict.allKeys();

		List<String> ourFields = getAllKnownKeys(new LinkedList<String>(), this.getClass());

		for (String key : otherKeys)
		{
			if (!ourFields.contains(key))
				logger.error("key \"" + key + "\" is unknown for payload type \"" + getPayloadType() + "\"");
		}
	}

	/**
	 * Walks up from the given class until getSuperclass returns null, adding the value of each
	 * static field whose name starts with KEY_. get(this) on a static field ignores the instance.
	 * A reflection failure is printed and that key is skipped. For PasswordPolicy the list holds
	 * its ten setting keys plus the eight from this class. Repeated values do no harm, because
	 * only contains is used on the list.
	 */
	private List<String> getAllKnownKeys(List<String> fields, Class<?> type)
	{
		for (Field field : type.getDeclaredFields())
		{
			if (Modifier.isStatic(field.getModifiers()))
			{
				if (field.getName().startsWith("KEY_"))
				{
					try
					{
						fields.add((String) field.get(this));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}

		if (type.getSuperclass() != null)
		{
			fields = getAllKnownKeys(fields, type.getSuperclass());
		}

		return fields;
	}

	/**
	 * Writes the seven shared keys into dict. A null UUID is first replaced with a fresh
	 * upper-case random one that stays on the object, so later calls reuse it. The identifier is
	 * not regenerated along with it.
	 */
	protected void appendBasicPropsToDict(NSDictionary dict)
	{
		// ***** prepare *****
		if (payloadUUID == null)
			setPayloadUUID(UUID.randomUUID().toString().toUpperCase());

		dict.put(KEY_PAYLOAD_DESCRIPTION, payloadDescription);
		dict.put(KEY_PAYLOAD_DISPLAYNAME, payloadDisplayName);
		dict.put(KEY_PAYLOAD_IDENTIFIER, payloadIdentifier);
		dict.put(KEY_PAYLOAD_ORGANIZATION, payloadOrganization);
		dict.put(KEY_PAYLOAD_TYPE, payloadType);
		dict.put(KEY_PAYLOAD_UUID, payloadUUID);
		dict.put(KEY_PAYLOAD_VERSION, payloadVersion);
	}

	/**
	 * The String getters convert the stored NSString with toString and return null when it is
	 * unset. The String setters below wrap the value in a new NSString, or store null for null.
	 */
	public String getPayloadDescription()
	{
		String payloadDescriptionStr = null;
		if (payloadDescription != null)
			payloadDescriptionStr = payloadDescription.toString();
		return payloadDescriptionStr;
	}

	public void setPayloadDescription(String payloadDescription)
	{
		if (payloadDescription == null)
			this.payloadDescription = null;
		else
			this.payloadDescription = new NSString(payloadDescription);
	}

	public String getPayloadDisplayName()
	{
		String payloadDisplayNameStr = null;
		if (payloadDisplayName != null)
			payloadDisplayNameStr = payloadDisplayName.toString();
		return payloadDisplayNameStr;
	}

	public void setPayloadDisplayName(String payloadDisplayName)
	{
		if (payloadDisplayName == null)
			this.payloadDisplayName = null;
		else
			this.payloadDisplayName = new NSString(payloadDisplayName);
	}

	public String getPayloadIdentifier()
	{
		String payloadIdentifierStr = null;
		if (payloadIdentifier != null)
			payloadIdentifierStr = payloadIdentifier.toString();
		return payloadIdentifierStr;
	}

	public void setPayloadIdentifier(String payloadIdentifier)
	{
		if (payloadIdentifier == null)
			this.payloadIdentifier = null;
		else
			this.payloadIdentifier = new NSString(payloadIdentifier);
	}

	public String getPayloadOrganization()
	{
		String payloadOrganizationStr = null;
		if (payloadOrganization != null)
			payloadOrganizationStr = payloadOrganization.toString();
		return payloadOrganizationStr;
	}

	public void setPayloadOrganization(String payloadOrganization)
	{
		if (payloadOrganization == null)
			this.payloadOrganization = null;
		else
			this.payloadOrganization = new NSString(payloadOrganization);
	}

	public String getPayloadUUID()
	{
		String payloadUUIDStr = null;
		if (payloadUUID != null)
			payloadUUIDStr = payloadUUID.toString();
		return payloadUUIDStr;
	}

	public void setPayloadUUID(String payloadUUID)
	{
		if (payloadUUID == null)
			this.payloadUUID = null;
		else
			this.payloadUUID = new NSString(payloadUUID);
	}

	/**
	 * Type accessors are protected: each subclass constructor sets the type, and fromDict reads
	 * and checks it.
	 */
	protected String getPayloadType()
	{
		String payloadTypeStr = null;
		if (payloadType != null)
			payloadTypeStr = payloadType.toString();
		return payloadTypeStr;
	}

	protected void setPayloadType(String payloadType)
	{
		if (payloadType == null)
			this.payloadType = null;
		else
			this.payloadType = new NSString(payloadType);
	}

	public Integer getPayloadVersion()
	{
		Integer ret = null;
		if (payloadVersion != null)
			ret = payloadVersion.intValue();
		return ret;
	}

	/**
	 * The argument is unboxed, so passing null throws NullPointerException here; the NSNumber
	 * overload below accepts null.
	 */
	public void setPayloadVersion(Integer payloadVersion)
	{
		this.payloadVersion = new NSNumber(payloadVersion.intValue());
	}

	/**
	 * The NSString and NSNumber overloads store the plist object as given; fromDict uses them.
	 */
	protected void setPayloadDescription(NSString payloadDescription)
	{
		this.payloadDescription = payloadDescription;
	}

	protected void setPayloadDisplayName(NSString payloadDisplayName)
	{
		this.payloadDisplayName = payloadDisplayName;
	}

	protected void setPayloadIdentifier(NSString payloadIdentifier)
	{
		this.payloadIdentifier = payloadIdentifier;
	}

	protected void setPayloadOrganization(NSString payloadOrganization)
	{
		this.payloadOrganization = payloadOrganization;
	}

	protected void setPayloadUUID(NSString payloadUUID)
	{
		this.payloadUUID = payloadUUID;
	}

	protected void setPayloadType(NSString payloadType)
	{
		this.payloadType = payloadType;
	}

	protected void setPayloadVersion(NSNumber payloadVersion)
	{
		this.payloadVersion = payloadVersion;
	}
}
