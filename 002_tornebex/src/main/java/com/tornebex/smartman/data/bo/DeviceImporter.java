/*
 * Checks a byte array of device import rows against the customer's existing devices, templates,
 * groups and LDAP servers, then creates devices from rows that pass. previewData parses the data
 * and loads the lookup data. It opens one LDAP lookup per configured server and gives each entry a
 * negative error code on its first failed check. It then closes those connections and applies the
 * transition-state limit. importData runs previewData again and stops before writing anything if
 * any entry has a nonzero code; otherwise it builds each device from its template and stores it.
 * customerId must be set before either call, because every business object here is scoped by it.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.bo.exception.ImportException;
import com.tornebex.smartman.data.bo.exception.LdapLookupException;
import com.tornebex.smartman.data.bo.exception.NoMoreDevicesAllowedException;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.tools.DeviceUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DeviceImporter {
	/**
	 * The logger is keyed by the package name, not by the class name.
	 */
	private static final Log logger = LogFactory.getLog(DeviceImporter.class.getPackage().getName());
	
	/**
	 * Customer that all template, group, device and customer lookups are scoped to; it stays null
	 * until setCustomerId is called.
	 */
	private Integer customerId;

	/**
	 * Returns the list produced by the parser, with error codes set on its entries in place; zero
	 * means the entry was accepted. Parse failures propagate as ImportException.
	 */
	public List<DeviceImportEntry> previewData (byte[] data) throws ImportException
	{
		logger.info ("device importer preview started");
		DeviceImportParser parser = new DeviceImportParser();
		List<DeviceImportEntry> entries = parser.parseImport(data);
		logger.info ("device importer parsed " + entries.size() + " entries");
		
		DeviceTemplate[] templates = null;
		DeviceGroup[] groups = null;
		DeviceBO deviceBo = null;
		// A single filter is reused for every existing-name count; only its exact name changes per
		// entry.
		DeviceSortFilter deviceFilter = new DeviceSortFilter();
		Map<Integer, LdapServerConfig> ldapConfigs = null;
		Map<Integer, LdapLookupBO> ldapBOs = null;
		
		try
		{
			deviceBo =  new DeviceBO();
			deviceBo.setCustomerId(this.customerId);
			DeviceTemplateBO templateBo = new DeviceTemplateBO();
			templateBo.setCustomerId(customerId);
			templates = templateBo.getList(null);
			DeviceGroupBO groupBo = new DeviceGroupBO();
			groupBo.setCustomerId(customerId);
			groups = groupBo.getList(null);
			
			CustomerBO customerBo = new CustomerBO();
			Customer customer = customerBo.getDetailed(customerId);
			
			ldapConfigs = customer.getLdapServerConfigs();
			
			// Connections are opened one per configured server and stored under the config id, so
			// entries can later pick a connection by their server id.
			ldapBOs = new HashMap<>();
			for (Integer ldapCfgId: ldapConfigs.keySet())
			{
				LdapServerConfig ldapCfg = ldapConfigs.get(ldapCfgId);
				LdapLookupBO bo = new LdapLookupBO();
				bo.connect(ldapCfg);
				
				ldapBOs.put(ldapCfgId, bo);
			}
		}
		catch (Exception e)
		{
			// ldapBOs is still null if the failure happened before the map was created; otherwise
			// every connection already put in the map is closed before rethrowing.
			if (ldapBOs != null)
			{
				for (LdapLookupBO bo: ldapBOs.values())
				{
					try {
						bo.close();
					} catch (LdapLookupException ex) {
						logger.warn ("could not close ldap server connection", ex);
					}
				}
			}
			
			throw new ImportException("could not query existing templates, groups, os", e);
		}
		
		/**
		 * Check the entries against the existing templates, groups, os
		 */
		Set<String> namesFound = new HashSet<String>();
		// Checks run in a fixed order and the first failure wins. Missing field gives -3, existing
		// device name -7, repeat within this import -8, unknown template -4, unknown group -5, bad
		// phone -6, bad server id -9, missing DN -10, DN not found -14, LDAP error -1.
		for (DeviceImportEntry entry: entries)
		{
			// entries that already carry an error code are skipped and returned as they are
			if (entry.getErrorCode() != 0)
				continue;
			
			if (entry.getName() == null || entry.getName().length() == 0)
			{
				entry.setErrorCode(-3);
				continue;
			}
			
			if (entry.getDescription() == null || entry.getDescription().length() == 0)
			{
				entry.setErrorCode(-3);
				continue;
			}
			
			if (entry.getTemplate() == null || entry.getTemplate().length() == 0)
			{
				entry.setErrorCode(-3);
				continue;
			}
			
			if (entry.getDevicegroup() == null || entry.getDevicegroup().length() == 0)
			{
				entry.setErrorCode(-3);
				continue;
			}
			
			if (entry.getPhoneNumber() == null || entry.getPhoneNumber().length() == 0)
			{
				entry.setErrorCode(-3);
				continue;
			}
			
			if (entry.getOwnership() == null || entry.getOwnership().length() == 0)
			{
				entry.setErrorCode(-3);
				continue;
			}
			
			try
			{
				deviceFilter.setExactName(entry.getName());
				// A database error here aborts the whole preview rather than marking one entry.
				if (deviceBo.getCount(deviceFilter) > 0)
				{
					entry.setErrorCode(-7);
					continue;
				}
			}
			catch (Exception e)
			{
				throw new ImportException("could not query count of devices", e);
			}
			
			// A name is recorded only after it passes the existing-device check. So if rows two
			// and five share a name, row five gets -8 even when row two later fails on its
			// template.
			if (namesFound.contains(entry.getName()))
			{
				entry.setErrorCode(-8);
				continue;
			}
			namesFound.add(entry.getName());
			
			boolean found = false;
			// Template and group names are matched case-insensitively against the lists loaded
			// above.
			for (DeviceTemplate template: templates)
			{
				if (template.getName().equalsIgnoreCase(entry.getTemplate()))
				{
					found = true;
					break;
				}
			}
			if (!found)
			{
				entry.setErrorCode(-4);
				continue;
			}
			
			found = false;
			for (DeviceGroup group: groups)
			{
				if (group.getName().equalsIgnoreCase(entry.getDevicegroup()))
				{
					found = true;
					break;
				}
			}
			if (!found)
			{
				entry.setErrorCode(-5);
				continue;
			}
			
			if (!checkPhone(entry.getPhoneNumber()))
			{
				entry.setErrorCode(-6);
				continue;
			}
			
			// The LDAP block runs when either a server id or a DN is given, and then both are
			// required.
			if ((entry.getLdapServerId() != null && entry.getLdapServerId().length() > 0) || (entry.getLdapDN() != null && entry.getLdapDN().length() > 0))
			{
				if (entry.getLdapServerId() == null || entry.getLdapServerId().length() == 0)
				{
					entry.setErrorCode(-9);
					continue;
				}
				else
				{
					try
					{
						// A non-numeric id such as "abc" throws NumberFormatException, which is
						// caught and gives -9. A numeric id with no matching config also gives -9.
						Integer ldapConfigId = Integer.parseInt(entry.getLdapServerId());
						if (ldapConfigs.keySet().contains(ldapConfigId) == false)
						{
							entry.setErrorCode(-9);
							continue;
						}
					}
					catch (Exception e)
					{
						entry.setErrorCode(-9);
						continue;
					}
				}
				
				if (entry.getLdapDN() == null || entry.getLdapDN().length() == 0)
				{
					entry.setErrorCode(-10);
					continue;
				}
				
				try
				{
					// The parse and the map lookup cannot fail here, because the same id already
					// passed both checks above.
					LdapLookupBO ldapBo = ldapBOs.get(Integer.parseInt(entry.getLdapServerId()));
					LdapLookupResult ldapResult = ldapBo.getDetailedByDN(entry.getLdapDN());
					if (ldapResult == null)
					{
						entry.setErrorCode(-14);
						continue;
					}
					
					entry.setLdapGUID(ldapResult.getGuid());
					entry.setLdapGUIDField(ldapResult.getGuidField());
					
					// The entry's sAMAccountName comes from the result's sAMAccountName when it is
					// non-empty; otherwise it comes from the first value of the usernames map in
					// its iteration order.
					if (ldapResult.getSAMAccountName() != null && !ldapResult.getSAMAccountName().isEmpty()) {
						entry.setLdapSAMAccountName(ldapResult.getSAMAccountName());
					}
					else if (ldapResult.getUsernames() != null && ldapResult.getUsernames().size() > 0) {
						Collection<String> names = ldapResult.getUsernames().values();
						for (java.util.Iterator<String> iterator = names.iterator(); iterator.hasNext();)
						{
							String username = iterator.next();
							entry.setLdapSAMAccountName(username);
							break;
						}
					}
				}
				catch (LdapLookupException e)
				{
					// An LDAP failure marks only this entry with -1, and the remaining entries are
					// still checked.
					logger.warn ("could not query ldap", e);
					entry.setErrorCode(-1);
					continue;
				}
			}
		}
		
		// Connections are closed once every entry is checked; a close failure is only logged.
		for (LdapLookupBO bo: ldapBOs.values())
		{
			try {
				bo.close();
			} catch (LdapLookupException e) {
				logger.warn ("could not close ldap server connection", e);
			}
		}
		
		
		/**
		 * Transition: if the customer's transition state allows fewer devices
		 * than the import contains, all entries are marked with an error.
		 */
		
		TransitionDTO tdto = null;
		SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();
		// The transition check runs in its own transaction. Any exception is rolled back and
		// swallowed, leaving tdto null so no limit is applied.
		try
		{
			TransitionStateBO tsbo = new TransitionStateBO();
			tsbo.setDaoFactory(factory);
			factory.beginTransaction();
			tdto = tsbo.checkDtoState(customerId);
			factory.commitTransaction();
		}
		catch (Exception e)
		{
			factory.rollbackTransaction();
		}
		
		if (tdto != null)
		{
			// The id is compared with the count of all entries, including those that already
			// failed. For example, id 5 with 7 entries sets -13 on all seven, overwriting earlier
			// codes.
			if (tdto.getId() < entries.size())
			{
				for (DeviceImportEntry entry: entries)
				{
					entry.setErrorCode(-13);
				}
				
				return entries;
			}
		}
		
		
		
		return entries;
	}
	
	/**
	 * Runs a full preview again, including the LDAP lookups, before creating anything. Devices are
	 * stored one per entry, and this method does not remove devices already stored when a later
	 * entry fails.
	 */
	public List<DeviceImportEntry> importData (byte[] data, String importedBy) throws ImportException, NoMoreDevicesAllowedException
	{
		logger.info ("device importer import started");
		List<DeviceImportEntry> checked = previewData(data);
		for (DeviceImportEntry entry: checked)
		{
			if (entry.getErrorCode() != 0)
				throw new ImportException("import contains errors, use preview method");
		}
		
		DeviceBO deviceBo =  null;
		
			deviceBo = new DeviceBO();
			deviceBo.setCustomerId(this.customerId);
			DeviceTemplateBO templateBo = new DeviceTemplateBO();
			templateBo.setCustomerId(customerId);
			DeviceGroupBO groupBo = new DeviceGroupBO();
			groupBo.setCustomerId(customerId);
			DeviceGroupSortFilter groupFilter = new DeviceGroupSortFilter();
			DeviceTemplateSortFilter templateFilter = new DeviceTemplateSortFilter();
			DeviceUtils utils = new DeviceUtils();
			for (DeviceImportEntry entry: checked)
			{
				try
				{
					groupFilter.setName(entry.getDevicegroup());
					// Takes the first group matched by name. If none is found, the array index
					// fails and the error is wrapped as ImportException, as is a missing template.
					DeviceGroup group = groupBo.getList(groupFilter)[0];
					templateFilter.setName(entry.getTemplate());
					DeviceTemplate template = templateBo.getList(templateFilter)[0];
					
					Device device = deviceBo.createDetailedFromTemplate(template);
					
					device.setName(entry.getName());
					device.setDescription(entry.getDescription());
					device.setGroups(new DeviceGroup[] { group });
					// Owner and phone are always written as server properties, while email is
					// written only when present.
					utils.setProperty(device.dto, "Device owner", entry.getOwnership(), DeviceProperty.TYPE_SERVER);
					utils.setProperty(device.dto, "Phonenumber", entry.getPhoneNumber(), DeviceProperty.TYPE_SERVER);
					if (entry.getEmailAddress() != null && entry.getEmailAddress().length() > 0)
						utils.setProperty(device.dto, "Email address", entry.getEmailAddress(), DeviceProperty.TYPE_SERVER);
					
					if (entry.getLdapServerId() != null && entry.getLdapServerId().length() > 0) {
						utils.setProperty(device.dto, "LDAP Server ID", entry.getLdapServerId(), DeviceProperty.TYPE_SERVER);
					}
					
					// The GUID is written under two keys, and the self-provisioning state starts
					// as "Not Configured".
					if (entry.getLdapGUID() != null && entry.getLdapGUID().length() > 0) {
						utils.setProperty(device.dto, "LDAP GUID", entry.getLdapGUID(), DeviceProperty.TYPE_SERVER);
						utils.setProperty(device.dto, "Selfprovisioning Device", entry.getLdapGUID(), DeviceProperty.TYPE_SERVER);
						utils.setProperty(device.dto, "Selfprovisioning State", "Not Configured", DeviceProperty.TYPE_SERVER);
					}
					
					if (entry.getLdapGUIDField() != null && entry.getLdapGUIDField().length() > 0) {
						utils.setProperty(device.dto, "LDAP Field GUID", entry.getLdapGUIDField(), DeviceProperty.TYPE_SERVER);
					}
					
					// previewData never sets these two LDAP field values, so they come only from
					// the parsed entry.
					if (entry.getLdapFieldEmail() != null && entry.getLdapFieldEmail().length() > 0) {
						utils.setProperty(device.dto, "LDAP Field Email Address", entry.getLdapFieldEmail(), DeviceProperty.TYPE_SERVER);
					}
					
					if (entry.getLdapFieldUserName() != null && entry.getLdapFieldUserName().length() > 0) {
						utils.setProperty(device.dto, "LDAP Field Username", entry.getLdapFieldUserName(), DeviceProperty.TYPE_SERVER);
					}
					
					if (entry.getLdapSAMAccountName() != null && entry.getLdapSAMAccountName().length() > 0) {
						utils.setProperty(device.dto, "sAMAccountName", entry.getLdapSAMAccountName(), DeviceProperty.TYPE_SERVER);
					}
					
					deviceBo.setDetailed(device, importedBy);
				}
				catch (NoMoreDevicesAllowedException e)
				{
					throw e;
				}
				catch (Exception e)
				{
					throw new ImportException("could not import device", e);
				}
			}
		
		return checked;
	}
	
	/**
	 * Accepts "0", or '+' followed only by digits with a total length above six. For example,
	 * "+123456" is true, "+12345" is false, and "+12a4567" is false.
	 */
	private boolean checkPhone (String phonenumber)
	{
		if (phonenumber == null || phonenumber.length() == 0)
			return false;
		
		if (phonenumber.equals("0"))
			return true;
		
		if (phonenumber.charAt(0) != '+')
			return false;
		
		for (int i = 1; i < phonenumber.length(); i++)
			if (Character.isDigit(phonenumber.charAt(i)) == false)
				return false;
		
		// The length counts the '+', so at least six digits are needed.
		if (phonenumber.length() > 6)
			return true;
		
		return false;
	}

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

}
