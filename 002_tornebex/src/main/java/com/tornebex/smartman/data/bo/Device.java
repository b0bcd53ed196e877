package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.bo.exception.ParseException;
import com.tornebex.smartman.data.bo.smsecresult.SmSecScanResult;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.DeviceGroupDTO;
import com.tornebex.smartman.data.dao.DeviceInformationDTO;
import com.tornebex.smartman.data.dao.DevicePropertyDTO;
import com.tornebex.smartman.data.dao.InstalledCertificateDTO;
import com.tornebex.smartman.data.dao.InstalledProfileDTO;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Business object of a single device in the smartMan database.
 *
 */
public class Device implements Serializable, Comparable<Device>
{
	static final long serialVersionUID = 1091246557928502739L;

	/**
	 * The encapsulated DTO.
	 */
	DeviceDTO dto;
	
	/**
	 * Copy constructor: shares the same DTO instead of copying it, so changes made through either
	 * object show up in both.
	 */
	public Device(Device original)
	{
		dto = original.dto; 
	}
	
	/**
	 * Instantiates a new device BO with a newly created DTO.
	 * 
	 */
	public Device() 
	{
		// The DTO comes from the core DTO factory held by BoUtil, so this constructor depends on
		// BoUtil being set up first.
		dto = BoUtil.getInstance().getCoreDtoFactory().createDeviceDTO();
	}

	/**
	 * Instantiates a new device BO
	 * 
	 */
	public Device(DeviceDTO dto) throws IllegalArgumentException 
	{
       	// Rejected here so that no later accessor has to check dto for null.
       	if (dto == null)
    		throw new IllegalArgumentException("DeviceDto cannot be null");

    	this.dto = dto;
   	}

   	/**
   	 * Returns the id 
   	 */
	public Integer getId() 
	{
		return dto.getId();
	}

	/**
	 * Returns the name
	 */
	public String getName() 
	{
		return dto.getName();
	}

	/**
	 * Returns the last sync date.
	 */
	public Date getLastSyncDate()
	{
		return dto.getLastSyncDate();
	}

	/**
	 * Returns the last phonebook date.
	 */
	public Date getPhonebookDate()
	{
		return dto.getPhonebookDate();
	}

	/**
	 * Returns the description
	 */
	public String getDescription() 
	{
		return dto.getDescription();
	}

	/**
	 * Returns the os name.
	 */
	public String getOsName()
	{
		// Throws NullPointerException if the DTO has no OS assigned; the same applies to
		// getOsPlatform and to every is...Device check built on it.
		return dto.getOsDTO().getName();
	}

	/**
	 * Returns the os platform.
	 */
	public String getOsPlatform()
	{
		return dto.getOsDTO().getPlatform();
	}

	/**
	 * Returns true or false depending on whether the managed flag is set.
	 */
	public Boolean getManaged()
	{
		return dto.getManaged();
	}

	/**
	 * Returns true or false depending on whether the compliant flag is set.
	 */
	public Boolean getCompliant()
	{
		return dto.getCompliant();
	}

	/**
	 * Returns an array of all device groups for which the device is a member.
	 */
	public DeviceGroup[] getGroups()
	{
		// A null set counts as "no groups" and gives an empty array. Each DeviceGroup returned
		// wraps the member DTO itself, so edits to it change this device's data.
		Set groupSet = dto.getGroup();
		if(groupSet == null)
			return new DeviceGroup[0];
		DeviceGroup[] result = new DeviceGroup[groupSet.size()];
		Iterator<DeviceGroupDTO> iter;

		int i = 0;
		// The array is sized from size() before the loop, so the set must not change while this
		// runs. The order follows the set's iteration order, which is not fixed.
		for(iter = groupSet.iterator(); iter.hasNext(); result[i++] = new DeviceGroup(iter.next()));
		return result;
	}

	/**
	 * Returns an array of all installed certificates
	 */
	public InstalledCertificate[] getInstalledCertificates()
	{
		Set certSet = dto.getInstalledCertificates();
		if(certSet == null)
			return new InstalledCertificate[0];
		InstalledCertificate[] result = new InstalledCertificate[certSet.size()];
		Iterator<InstalledCertificateDTO> iter;

		int i = 0;
		for(iter = certSet.iterator(); iter.hasNext(); result[i++] = new InstalledCertificate(iter.next()));
		return result;
	}

	/**
	 * Returns an array of all installed profiles
	 */
	public InstalledProfile[] getInstalledProfiles()
	{
		Set profileSet = dto.getInstalledProfiles();
		if(profileSet == null)
			return new InstalledProfile[0];
		InstalledProfile[] result = new InstalledProfile[profileSet.size()];
		Iterator<InstalledProfileDTO> iter;

		int i = 0;
		for(iter = profileSet.iterator(); iter.hasNext(); result[i++] = new InstalledProfile(iter.next()));
		return result;
	}

	/**
	 * Returns the property with the given name (case-insensitive), or null if not found.
	 */
	public DeviceProperty getPropertyByName(String propName)
	{
		// Like getProperties, this treats a missing property set as holding no properties
		// and returns null.
		Set<DevicePropertyDTO> propertySet = dto.getDeviceProperties();
		if(propertySet == null)
			return null;

		DevicePropertyDTO prop;
		for(Iterator iterator = propertySet.iterator(); iterator.hasNext();)
		{
			prop = (DevicePropertyDTO)iterator.next();
			// The first key that matches while ignoring case wins. If keys differ only by case,
			// which one is found depends on the set's iteration order.
			if(prop.getPropertyKey().equalsIgnoreCase(propName))
				return new DeviceProperty(prop);
		}

		return null;
	}
	
	/**
	 * Returns the value of a property (name compared case-insensitive). In case this
	 * property is not found, a null reference is returned.
	 * 
	 * @param propName The name of the property.
	 * @return The property value.
	 */
	public String getPropertyValue(String propName)
	{
		Set<DevicePropertyDTO> propertySet = dto.getDeviceProperties();
		if(propertySet == null)
			return null;

		DevicePropertyDTO prop;
		for(Iterator iterator = propertySet.iterator(); iterator.hasNext();)
		{
			prop = (DevicePropertyDTO)iterator.next();
			if(prop.getPropertyKey().equalsIgnoreCase(propName))
				return prop.getValue();
		}

		return null;
	}
	
	/**
	 * Adds a new property. No checks will be done whether a property with this 
	 * name already exists.
	 * 
	 * @param prop The property to add.
	 */
	public void addProperty(DeviceProperty prop)
	{
		// Rebuilds the whole property set from the current array plus the new entry. setProperties
		// clears the set before refilling it, so the old entries must be read out first.
		DeviceProperty[] oldProps = getProperties();

		// create an extended array
		DeviceProperty[] newProps = new DeviceProperty[oldProps.length + 1];
		System.arraycopy(oldProps, 0, newProps, 0, oldProps.length);
		newProps[newProps.length-1] = prop;
		setProperties(newProps);
	}

	/**
	 * Sets a new property or updates an existing one.
	 * 
	 * @param propName The name of the property to set or update.
	 * @param propValue The value of the property to set or update.
	 * @param type The type of the property to set or update.
	 */
	public void setProperty(String propName, String propValue, String type)
	{
    	// The lookup ignores case, so an existing "Foo" is updated when "foo" is set, and the key
    	// keeps its stored spelling.
    	DeviceProperty propToUpdate = 
    		getPropertyByName(propName);

    	// update value
    	if(propToUpdate != null)
    	{
    		// The returned DeviceProperty wraps the DTO that sits in the set, so setting values
    		// here changes the device directly without writing anything back.
    		propToUpdate.setValue(propValue);
    		propToUpdate.setType(type);
    	}

    	// set new property
    	else
    	{
    		DeviceProperty prop = new DeviceProperty();
    		prop.setPropertyKey(propName);
    		prop.setValue(propValue);
    		prop.setType(type);
   			addProperty(prop);
    	}
	}

	/**
	 * Returns the customer id 
	 */
	public Integer getCustomerId() 
	{
		return dto.getCustomerId();
	}

	/**
	 * Sets the name of the device. 
 	 */
	public void setName(String name) 
	{
		dto.setName(name);
	}

	/**
	 * Sets the description of the device. 
 	 */
	public void setDescription(String description)
	{
		dto.setDescription(description);
	}

	/**
	 * Sets the date of the last sync.
 	 */
	public void setLastSyncDate(Date lastSyncDate)
	{
		dto.setLastSyncDate(lastSyncDate);
	}

	/**
	 * Sets the date of the last phonebook update.
 	 */
	public void setPhonebookDate(Date phonebookDate)
	{
		dto.setPhonebookDate(phonebookDate);
	}

	/**
	 * Returns the operating system BO.
	 */
	public Os getOs()
    {
    	return new Os(dto.getOsDTO());
    }

	/**
	 * Sets the operating system BO.
 	 */
	public void setOs(Os os)
	{
		dto.setOsDTO(os.getOsDTO());
	}

	/**
	 * Sets the managed flag.
 	 */
	public void setManaged(Boolean managed)
	{
		dto.setManaged(managed);
	}

	/**
	 * Sets the compliant flag.
 	 */
	public void setCompliant(Boolean compliant)
	{
		dto.setCompliant(compliant);
	}

	/**
	 * Returns an array of all defined properties
	 */
	public DeviceProperty[] getProperties()
	{
		Set propertySet = dto.getDeviceProperties();
		if(propertySet == null)
			return new DeviceProperty[0];
		DeviceProperty[] result = new DeviceProperty[propertySet.size()];
		Iterator iter;

		int i = 0;
		for(iter = propertySet.iterator(); iter.hasNext(); result[i++] = new DeviceProperty((DevicePropertyDTO)iter.next()));
		return result;
	}
	
	/**
	 * Removes a property by its name. If this property is not found nothing will happen.
	 * 
	 * @param propName The name of the property to remove.
	 */
	public void removePropertyByName(String propName)
	{
		Set<DevicePropertyDTO> propertySet = dto.getDeviceProperties();
		if(propertySet == null)
			return;

		DevicePropertyDTO propToDelete = null;
		for(DevicePropertyDTO prop : propertySet)
		{
			// Here the key is matched exactly, case included, unlike getPropertyByName and
			// getPropertyValue, so "foo" will not remove "Foo". Only the first match is removed.
			if(prop.getPropertyKey().equals(propName))
			{
				propToDelete = prop;
				break;
			}
		}

		if(propToDelete != null)
			propertySet.remove(propToDelete);
	}

	/**
	 * Updates a property value by its name. If this property is not found nothing will happen.
	 * 
	 * @param propName The name of the property to update.
	 * @param propValue The new value of the property.
	 */
	public void updatePropertyValue(String propName, String propValue)
	{
		Set<DevicePropertyDTO> propertySet = dto.getDeviceProperties();
		if(propertySet == null)
			return;

		for(DevicePropertyDTO prop : propertySet)
		{
			// Exact, case-sensitive match, and only the first matching property is changed. An
			// unknown name is silently ignored.
			if(prop.getPropertyKey().equals(propName))
			{
				prop.setValue(propValue);
				break;
			}
		}
	}

	/**
	 * Sets all defined properties
	 */
	public void setProperties(DeviceProperty[] property)
	{
		// Reuses the existing set and refills it in place, so any other holder of that set sees
		// the new contents. A set is created only when none exists.
		Set propertySet = dto.getDeviceProperties();
		if(propertySet == null)
		{
			propertySet = new HashSet();
			dto.setDeviceProperties(propertySet);
		}
		else
			propertySet.clear();

		// Every element must be non-null; a null entry throws NullPointerException partway
		// through, leaving the set only partly filled.
		for(int i=0;i<property.length;i++)
			propertySet.add(property[i].getDevicePropertyDTO());
	}

	/**
	 * Sets all defined device groups
	 */
	public void setGroups(DeviceGroup[] group)
	{
		Set groupSet = dto.getGroup();
		if(groupSet == null)
		{
			groupSet = new HashSet();
			dto.setGroup(groupSet);
		}
		else
			groupSet.clear();

		for(int i=0;i<group.length;i++)
			groupSet.add(group[i].getDeviceGroupDTO());
	}

	/**
	 * Sets all installed certificates
	 */
	public void setInstalledCertificates(InstalledCertificate[] certs)
	{
		Set certSet = dto.getInstalledCertificates();
		if(certSet == null)
		{
			certSet = new HashSet();
			dto.setInstalledCertificates(certSet);
		}
		else
			certSet.clear();

		for(int i=0;i<certs.length;i++)
			certSet.add(certs[i].getInstalledCertificateDTO());
	}

	/**
	 * Sets all installed profiles
	 */
	public void setInstalledProfiles(InstalledProfile[] profiles)
	{
		Set profileSet = dto.getInstalledProfiles();
		if(profileSet == null)
		{
			profileSet = new HashSet();
			dto.setInstalledProfiles(profileSet);
		}
		else
			profileSet.clear();

		for(int i=0;i<profiles.length;i++)
			profileSet.add(profiles[i].getInstalledProfileDTO());
	}



	/**
	 * Returns the SmSecScanResult object (if any, else null), parsed from the first
	 * device information entry with the scan result key.
	 * 
	 * @return The object, or null if not possible.
	 * @throws ParseException
	 */
	public SmSecScanResult getSmSecScanResult() throws com.tornebex.smartman.data.bo.exception.ParseException
	{
		// search XML file result
		SmSecScanResult result = null;
		// build key
		String key = DeviceBO.PATH_DEVICE + "scanResult" + ".xml";
		
		// Only the first information entry with a matching key is parsed; any later duplicates are
		// ignored. If no entry matches, the result is null.
		if(dto != null && dto.getDeviceInformation() != null)
		{
			// loop over all device information properties 
			for(Object obj : dto.getDeviceInformation())
			{
				if(obj instanceof DeviceInformationDTO)
				{
					DeviceInformationDTO info = (DeviceInformationDTO)obj;
	
					// check for scan result key
					if(key.equals(info.getInformationKey()))
					{
						// parse object
						result = SmSecScanResult.fromXml(info.getValue());
						return result;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Returns the encapsuated DeviceDTO
	 * 
	 * @return The DTO.
	 */
	public DeviceDTO getDeviceDTO()
	{
		return this.dto;
	}
	
	@Override
	public int compareTo(Device o)
	{
		// Sorts by name while ignoring case. Throws NullPointerException if either device has no
		// name.
		return getName().toLowerCase().compareTo(o.getName().toLowerCase());
	}

	/**
	 * Returns true or false depending on whether the OMA bootstrapping 
	 * has been performed on this device or not.
	 */
	public boolean isOmaDmBootstrapped() 
	{
		DeviceProperty prop = getPropertyByName("OmaDmBootstrapped");
		// The flag counts as set only when the value is exactly "1". A property whose value is
		// null throws here instead of reading as false.
		if(prop != null && prop.getValue().equals("1"))
			return true;
		return false;
	}

	/**
	 * Returns true or false depending on whether OMA DM TARM has been established
	 * on this device or not.
	 */
	public boolean isOmaDmTarmEstablished() 
	{
		DeviceProperty prop = getPropertyByName("OmaDmTarmEstablished");
		if(prop != null && prop.getValue().equals("1"))
			return true;
		return false;
	}

	/**
	 * Returns true or false depending on whether the MDM agent has been installed
	 * on this device or not.
	 */
	public boolean isMdmAgentInstalled() 
	{
		DeviceProperty prop = getPropertyByName("MDM Agent");
		if(prop != null && prop.getValue().equals("1"))
			return true;
		return false;
	}

	/**
	 * Returns true or false depending on whether iOS MDM has been configured
	 * on this device or not.
	 */
	public boolean isIosMDMConfigured() 
	{
		DeviceProperty prop = getPropertyByName("iOS MDM configured");
		if(prop != null && prop.getValue().equals("1"))
			return true;
		return false;
	}

	/**
	 * Returns true or false depending on whether iOS MDM has been checked out
	 * on this device or not.
	 */
	public boolean isIosMDMCheckedOut() 
	{
		DeviceProperty prop = getPropertyByName("iOS MDM checked out");
		if(prop != null && prop.getValue().equals("1"))
			return true;
		return false;
	}

	/**
	 * Returns true or false depending on whether the smartMan device admin module
	 * is activate on this device or not.
	 */
	public boolean isAndroidDeviceAdminActive()
	{
		DeviceProperty prop = getPropertyByName("Device admin active");
		if(prop != null && prop.getValue().equals("1"))
			return true;
		return false;
	}

	/**
	 * Returns true or false depending on whether a non-empty BlackBerry user id 
	 * is set or not.
	 */
	public boolean isBlackBerryUserIdSet() 
	{
		DeviceProperty prop = getPropertyByName("BES User ID");
		// Any non-empty value counts as set, including whitespace.
		if(prop != null && prop.getValue().length() > 0)
			return true;
		return false;
	}

	/**
	 * Returns true for Symbian devices, else false.
	 */
	public boolean isSymbianDevice()
	{
		// Compares against lowercase platform identifiers exactly, and a null platform throws.
		return getOsPlatform().equals("symbian");
	}

	/**
	 * Returns true for windows mobile devices, else false.
	 */
	public boolean isWinmobileDevice() 
	{
		return getOsPlatform().equals("windowsmobile");
	}
	
	/**
	 * Returns true for Android devices, else false.
	 */
	public boolean isAndroidDevice() 
	{
		return getOsPlatform().equals("android");
	}

	/**
	 * Returns true for BlackBerry devices, else false.
	 */
	public boolean isBlackBerryDevice() 
	{
		return getOsPlatform().equals("blackberry");
	}

	/**
	 * Returns true for iOS devices, else false.
	 */
	public boolean isIosDevice() 
	{
		return getOsPlatform().equals("iphone");
	}

	/**
	 * Returns true for WinPhone devices, else false.
	 */
	public boolean isWinPhoneDevice()
	{
		return getOsPlatform().equals("windowsphone");
	}

	/**
	 * Returns true for other devices, else false.
	 */
	public boolean isOtherDevice()
	{
		return getOsPlatform().equals("other");
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();

		sb.append("id=" + getId());
		sb.append(", customerId=" + getCustomerId());
		sb.append(", name=" + getName());
		sb.append(", os=" + getOsName());

		return sb.toString();
	}
}
