/*
 * Parses an XML property list whose ProvisioningProfileList key holds an array of dictionaries
 * into IOSMDMInstalledProvisioningProfile objects holding a name, a UUID and an expiry date.
 * fromPlist reads each entry in order and stores the expiry date as text rather than as a Date.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.bo.exception.ParseException;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.configuration.plist.XMLPropertyListConfiguration;

/**
 * Data structure to access parsed data
 */
public class IOSMDMInstalledProvisioningProfile implements Serializable
{
	private static final long serialVersionUID = -6310942587120493376L;
	private static final String PARAM_PROFILELIST = "ProvisioningProfileList"; //NOI18N
	private static final String PARAM_NAME = "Name"; //NOI18N
	private static final String PARAM_UUID = "UUID"; //NOI18N
	private static final String PARAM_EXPIRYDATE = "ExpiryDate"; //NOI18N
	/**
	 * Used to format ExpiryDate with a 24-hour clock, in the form year-month-day
	 * hour:minute:second.
	 */
	private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss"; //NOI18N
	
	private String name;
	private String uuid;
	/**
	 * Kept as formatted text, so the original Date is not retained.
	 */
	private String expiryDate;
	
	IOSMDMInstalledProvisioningProfile()
	{
		
	}
	
	/**
	 * An empty array gives an empty list; a missing or non-array ProvisioningProfileList, or any
	 * failing entry, throws a ParseException.
	 */
	public static List<IOSMDMInstalledProvisioningProfile> fromPlist(String string) throws ParseException
	{
		try
		{
			List<IOSMDMInstalledProvisioningProfile> ret = new ArrayList<IOSMDMInstalledProvisioningProfile>();
			ByteArrayInputStream bais = new ByteArrayInputStream(string.getBytes("UTF-8"));
			XMLPropertyListConfiguration plist= new XMLPropertyListConfiguration();
			plist.load(bais);
			
			Object profileListObject = plist.getProperty(PARAM_PROFILELIST);
			if( profileListObject instanceof List)
			{
				@SuppressWarnings("unchecked")
				List<XMLPropertyListConfiguration> profileList = (List<XMLPropertyListConfiguration>) profileListObject;
				
				for(XMLPropertyListConfiguration config: profileList)
				{
					IOSMDMInstalledProvisioningProfile profile = new IOSMDMInstalledProvisioningProfile();
					
					profile.setName(config.getString(PARAM_NAME, ""));
					profile.setUuid(config.getString(PARAM_UUID, ""));
					// Casts the value to a Date; a missing key gives null, which makes format
					// throw, so an entry without ExpiryDate aborts the whole parse.
					Date date = (Date)config.getProperty(PARAM_EXPIRYDATE);
					// A new formatter is made for each entry, so no SimpleDateFormat instance is
					// shared; it uses the JVM default time zone.
					profile.setExpiryDate(new SimpleDateFormat(DATE_PATTERN).format(date));
					
					ret.add(profile);
				}
			}
			else
			{
				throw new ParseException("could not get list of installed provisioning profiles");
			}
			return ret;
		}
		catch(Exception e)
		{
			// Also wraps the ParseException thrown above, whose message becomes the cause.
			throw new ParseException("could not parse installed provisioning profiles plist", e);
		}
	}
	
	/**
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * @return the uuid
	 */
	public String getUuid()
	{
		return uuid;
	}

	/**
	 * @param uuid the uuid to set
	 */
	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}

	/**
	 * @return the expiryDate
	 */
	public String getExpiryDate()
	{
		return expiryDate;
	}

	/**
	 * @param expiryDate the expiryDate to set
	 */
	public void setExpiryDate(String expiryDate)
	{
		this.expiryDate = expiryDate;
	}



	
}
