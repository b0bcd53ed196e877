/*
 * Parses an XML property list whose ProfileList key holds an array of dictionaries into
 * IOSMDMInstalledProfile objects, one per dictionary, kept in array order. fromPlist loads the
 * whole document with Apache Commons Configuration and copies each entry's flag, text and version
 * keys in through the package-private setters. For managed entries it also passes each
 * PayloadContent dictionary to fromXMLPropertyListConfiguration. Any failure ends the whole parse
 * with a ParseException, so a caller gets either a complete list or no list at all. Code outside
 * the package can only read the results, through the public getters.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.bo.exception.ParseException;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.plist.XMLPropertyListConfiguration;

/**
 * Data structure to access parsed data
 */
public class IOSMDMInstalledProfile implements Serializable
{
	private static final long serialVersionUID = 7731502946381025619L;
	/**
	 * Dictionary keys looked up in the plist; the payload keys are read both on each profile entry
	 * and on its nested PayloadContent entries.
	 */
	private static final String PARAM_PROFILELIST = "ProfileList"; //NOI18N
	private static final String PARAM_HASREMOVALPASSCODE = "HasRemovalPasscode"; //NOI18N
	private static final String PARAM_ISENCRYPTED = "IsEncrypted"; //NOI18N
	private static final String PARAM_PAYLOADDESCRIPTION = "PayloadDescription"; //NOI18N
	private static final String PARAM_PAYLOADDISPLAYNAME = "PayloadDisplayName"; //NOI18N
	private static final String PARAM_PAYLOADIDENTIFIER = "PayloadIdentifier"; //NOI18N
	private static final String PARAM_PAYLOADORGANIZATION = "PayloadOrganization"; //NOI18N
	private static final String PARAM_PAYLOADREMOVALDISALLOWED = "PayloadRemovalDisallowed"; //NOI18N
	private static final String PARAM_PAYLOADUUID = "PayloadUUID"; //NOI18N
	private static final String PARAM_PAYLOADVERSION = "PayloadVersion"; //NOI18N
	private static final String PARAM_SIGNERCERTIFICATES = "SignerCertificates"; //NOI18N
	private static final String PARAM_ISMANAGED = "IsManaged"; //NOI18N
	private static final String PARAM_PAYLOADCONTENT = "PayloadContent"; //NOI18N
	private static final String PARAM_PAYLOADTYPE = "PayloadType"; //NOI18N

	/**
	 * A flag whose key is missing from the entry stays false, because fromPlist reads every flag
	 * with a default of false.
	 */
	private boolean hasRemovalPasscode;
	private boolean isEncrypted;
	private boolean isManaged;
	private boolean payloadRemovalDisallowed;
	private String payloadDescription;
	private String payloadDisplayName;
	private String payloadIdentifier;
	private String payloadOrganization;
	private String payloadUUID;
	private String payloadVersion;
	/**
	 * Starts as an empty list, so the getter does not return null unless setSignerCertificates is
	 * given null.
	 */
	private List<SignerCertificate> signerCertificates = new ArrayList<SignerCertificate>();
	/**
	 * Replaced by fromPlist only for managed profiles; an unmanaged profile keeps this empty list.
	 */
	private List<PayloadContent> payloadContent = new ArrayList<PayloadContent>();
	
	/**
	 * Package-private, so outside code gets instances only from fromPlist.
	 */
	IOSMDMInstalledProfile()
	{
		
	}
	
	/**
	 * An empty ProfileList array yields an empty list; a missing key or a value that is not an
	 * array throws a ParseException.
	 */
	public static List<IOSMDMInstalledProfile> fromPlist(String string) throws ParseException
	{
		try
		{
			List<IOSMDMInstalledProfile> ret = new ArrayList<IOSMDMInstalledProfile>();
			// The text is encoded as UTF-8 bytes because load reads a stream; the checked encoding
			// exception this may declare is absorbed by the catch below.
			ByteArrayInputStream bais = new ByteArrayInputStream(string.getBytes("UTF-8"));
			XMLPropertyListConfiguration plist= new XMLPropertyListConfiguration();
			plist.load(bais);
			
			// getProperty returns null for a missing key, and null fails the instanceof test, so a
			// missing key is reported the same way as a wrong type.
			Object profileListObject = plist.getProperty(PARAM_PROFILELIST);
			if( profileListObject instanceof List)
			{
				// Unchecked cast: the elements are assumed to be nested dictionaries, and any
				// other element fails with a ClassCastException in the loop, which the catch below
				// wraps.
				@SuppressWarnings("unchecked")
				List<XMLPropertyListConfiguration> profileList = (List<XMLPropertyListConfiguration>) profileListObject;
				
				for(XMLPropertyListConfiguration config: profileList)
				{
					IOSMDMInstalledProfile profile = new IOSMDMInstalledProfile();
					
					// Missing boolean keys become false and missing string keys become an empty
					// string, so the getters never return null for parsed profiles.
					profile.setEncrypted(config.getBoolean(PARAM_ISENCRYPTED, false));
					profile.setManaged(config.getBoolean(PARAM_ISMANAGED, false));
					profile.setHasRemovalPasscode(config.getBoolean(PARAM_HASREMOVALPASSCODE, false));
					profile.setPayloadRemovalDisallowed(config.getBoolean(PARAM_PAYLOADREMOVALDISALLOWED, false));
					profile.setPayloadDescription(config.getString(PARAM_PAYLOADDESCRIPTION, ""));
					profile.setPayloadUUID(config.getString(PARAM_PAYLOADUUID, ""));
					profile.setPayloadDisplayName(config.getString(PARAM_PAYLOADDISPLAYNAME, ""));
					profile.setPayloadIdentifier(config.getString(PARAM_PAYLOADIDENTIFIER, ""));
					profile.setPayloadOrganization(config.getString(PARAM_PAYLOADORGANIZATION, ""));
					// The integer is stored as text: a value of 1 gives "1" and a missing key
					// gives "0"; a value that cannot be converted to an integer throws and aborts
					// the parse.
					Integer version = config.getInteger(PARAM_PAYLOADVERSION, 0);
					profile.setPayloadVersion(version.toString());
					
					// Payload content is read only when IsManaged is true, so the flag must be set
					// before this check.
					if(profile.isManaged() )
					{
						Object payloadContentObject = config.getProperty(PARAM_PAYLOADCONTENT);
						
						if(payloadContentObject instanceof List)
						{
							@SuppressWarnings("unchecked")
							List<XMLPropertyListConfiguration> payloadContentList = (List<XMLPropertyListConfiguration>) payloadContentObject;
							// Sized to the source list, since exactly one PayloadContent is added
							// per entry.
							List<PayloadContent> payloadContents = new ArrayList<PayloadContent>(payloadContentList.size());
							for(XMLPropertyListConfiguration payloadContent: payloadContentList)
							{
								payloadContents.add( fromXMLPropertyListConfiguration(payloadContent) );
							}
							profile.setPayloadContent(payloadContents);
						}
						else
						{
							// A managed profile without a PayloadContent array aborts the whole
							// parse instead of being skipped, so no profiles parsed so far are
							// returned.
							throw new ParseException("could not get list of payloadcontent");
						}
					}
					ret.add(profile);
				}
			}
			else
			{
				throw new ParseException("could not get list of installed profiles");
			}
			return ret;
		}
		catch(Exception e)
		{
			// This also catches the ParseExceptions thrown above, so callers always see this
			// message, with the specific reason available as the cause.
			throw new ParseException("could not parse installed profiles plist", e);
		}
	}
	/**
	 * Builds one PayloadContent from a nested dictionary with the same defaults as the profile
	 * fields: an empty string for missing text and "0" for a missing version.
	 */
	private static PayloadContent fromXMLPropertyListConfiguration(XMLPropertyListConfiguration config)
	{
		PayloadContent content = new PayloadContent();
		content.setDescription(config.getString(PARAM_PAYLOADDESCRIPTION, ""));
		content.setDisplayName(config.getString(PARAM_PAYLOADDISPLAYNAME, ""));
		content.setIdentifier(config.getString(PARAM_PAYLOADIDENTIFIER, ""));
		content.setOrganization(config.getString(PARAM_PAYLOADORGANIZATION, ""));
		// PayloadType is read only on the nested entries, not on the profile itself.
		content.setType(config.getString(PARAM_PAYLOADTYPE, ""));
		Integer version = config.getInteger(PARAM_PAYLOADVERSION, 0);
		content.setVersion(version.toString());
		return content;
	}
	
	/**
	 * @return the hasRemovalPasscode
	 */
	public boolean isHasRemovalPasscode()
	{
		return hasRemovalPasscode;
	}
	/**
	 * @param hasRemovalPasscode the hasRemovalPasscode to set
	 */
	void setHasRemovalPasscode(boolean hasRemovalPasscode)
	{
		this.hasRemovalPasscode = hasRemovalPasscode;
	}
	/**
	 * @return the isEncrypted
	 */
	public boolean isEncrypted()
	{
		return isEncrypted;
	}
	/**
	 * @param isEncrypted the isEncrypted to set
	 */
	void setEncrypted(boolean isEncrypted)
	{
		this.isEncrypted = isEncrypted;
	}
	/**
	 * @return the isManaged
	 */
	public boolean isManaged()
	{
		return isManaged;
	}
	/**
	 * @param isManaged the isManaged to set
	 */
	void setManaged(boolean isManaged)
	{
		this.isManaged = isManaged;
	}
	/**
	 * @return the payloadRemovalDisallowed
	 */
	public boolean isPayloadRemovalDisallowed()
	{
		return payloadRemovalDisallowed;
	}
	/**
	 * @param payloadRemovalDisallowed the payloadRemovalDisallowed to set
	 */
	void setPayloadRemovalDisallowed(boolean payloadRemovalDisallowed)
	{
		this.payloadRemovalDisallowed = payloadRemovalDisallowed;
	}
	/**
	 * @return the payloadDescription
	 */
	public String getPayloadDescription()
	{
		return payloadDescription;
	}
	/**
	 * @param payloadDescription the payloadDescription to set
	 */
	void setPayloadDescription(String payloadDescription)
	{
		this.payloadDescription = payloadDescription;
	}
	/**
	 * @return the payloadDisplayName
	 */
	public String getPayloadDisplayName()
	{
		return payloadDisplayName;
	}
	/**
	 * @param payloadDisplayName the payloadDisplayName to set
	 */
	void setPayloadDisplayName(String payloadDisplayName)
	{
		this.payloadDisplayName = payloadDisplayName;
	}
	/**
	 * @return the payloadIdentifier
	 */
	public String getPayloadIdentifier()
	{
		return payloadIdentifier;
	}
	/**
	 * @param payloadIdentifier the payloadIdentifier to set
	 */
	void setPayloadIdentifier(String payloadIdentifier)
	{
		this.payloadIdentifier = payloadIdentifier;
	}
	/**
	 * @return the payloadOrganization
	 */
	public String getPayloadOrganization()
	{
		return payloadOrganization;
	}
	/**
	 * @param payloadOrganization the payloadOrganization to set
	 */
	void setPayloadOrganization(String payloadOrganization)
	{
		this.payloadOrganization = payloadOrganization;
	}
	/**
	 * @return the payloadUUID
	 */
	public String getPayloadUUID()
	{
		return payloadUUID;
	}
	/**
	 * @param payloadUUID the payloadUUID to set
	 */
	void setPayloadUUID(String payloadUUID)
	{
		this.payloadUUID = payloadUUID;
	}
	/**
	 * @return the payloadVersion
	 */
	public String getPayloadVersion()
	{
		return payloadVersion;
	}
	/**
	 * @param payloadVersion the payloadVersion to set
	 */
	void setPayloadVersion(String payloadVersion)
	{
		this.payloadVersion = payloadVersion;
	}
	/**
	 * @return the signerCertificates
	 */
	public List<SignerCertificate> getSignerCertificates()
	{
		// Returns the stored list itself, so changes made by the caller change this profile.
		return signerCertificates;
	}
	/**
	 * @param signerCertificates the signerCertificates to set
	 */
	void setSignerCertificates(List<SignerCertificate> signerCertificates)
	{
		this.signerCertificates = signerCertificates;
	}
	/**
	 * @return the payloadContent
	 */
	public List<PayloadContent> getPayloadContent()
	{
		// Returns the stored list itself: the parsed entries for a managed profile, and an empty
		// list for an unmanaged one.
		return payloadContent;
	}
	/**
	 * @param payloadContent the payloadContent to set
	 */
	void setPayloadContent(List<PayloadContent> payloadContent)
	{
		this.payloadContent = payloadContent;
	}
	
	/**
	 * Holds one certificate as raw bytes; getData returns the stored array, not a copy.
	 */
	public class SignerCertificate implements Serializable
	{
		private static final long serialVersionUID = -4169203857712634058L;
		private byte[] data;
	
		/**
		 * @return the data
		 */
		public byte[] getData()
		{
			return data;
		}
	
		/**
		 * @param data
		 *            the data to set
		 */
		void setData(byte[] data)
		{
			this.data = data;
		}
	}
	/**
	 * One entry of a profile's PayloadContent array. Its fields are set only through
	 * package-private setters, in fromXMLPropertyListConfiguration.
	 */
	public static class PayloadContent implements Serializable
	{
		private static final long serialVersionUID = 5092817364458102937L;
		private String description;
		private String displayName;
		private String identifier;
		private String organization;
		private String type;
		private String version;
		/**
		 * @return the description
		 */
		public String getDescription()
		{
			return description;
		}
		/**
		 * @param description the description to set
		 */
		void setDescription(String description)
		{
			this.description = description;
		}
		/**
		 * @return the displayName
		 */
		public String getDisplayName()
		{
			return displayName;
		}
		/**
		 * @param displayName the displayName to set
		 */
		void setDisplayName(String displayName)
		{
			this.displayName = displayName;
		}
		/**
		 * @return the identifier
		 */
		public String getIdentifier()
		{
			return identifier;
		}
		/**
		 * @param identifier the identifier to set
		 */
		void setIdentifier(String identifier)
		{
			this.identifier = identifier;
		}
		/**
		 * @return the organization
		 */
		public String getOrganization()
		{
			return organization;
		}
		/**
		 * @param organization the organization to set
		 */
		void setOrganization(String organization)
		{
			this.organization = organization;
		}
		/**
		 * @return the type
		 */
		public String getType()
		{
			return type;
		}
		/**
		 * @param type the type to set
		 */
		void setType(String type)
		{
			this.type = type;
		}
		/**
		 * @return the version
		 */
		public String getVersion()
		{
			return version;
		}
		/**
		 * @param version the version to set
		 */
		void setVersion(String version)
		{
			this.version = version;
		}
	}
}
