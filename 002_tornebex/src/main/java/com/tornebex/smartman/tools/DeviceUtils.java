/*
 * Looks devices up by property, reads and changes device properties, saves devices, and counts and
 * enforces licenses, all through DAOs taken from one SmDAOFactory. Most operations come in two
 * forms: the plain one begins, commits and on failure rolls back its own transaction on the
 * factory, while the InTransaction one makes the same DAO calls and leaves transaction control to
 * the caller. Saving a device is checked in a fixed order: checkIfLicenseAllowsSavingDevice first
 * asks isIncreasingUsedLicensesWhenSaved whether the save adds a license, and only then counts
 * used licenses server-wide and per customer against the limits. The factory field is the only
 * state the methods share.
 */
package com.tornebex.smartman.tools;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.Customer;
import com.tornebex.smartman.data.bo.CustomerBO;
import com.tornebex.smartman.data.bo.Device;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.DeviceSortFilter;
import com.tornebex.smartman.data.bo.TransitionStateBO;
import com.tornebex.smartman.data.bo.exception.NoMoreDevicesAllowedException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.dao.CustomerDTO;
import com.tornebex.smartman.data.dao.DeviceDAO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.DevicePropertyDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class DeviceUtils implements Serializable
{
    private static final long serialVersionUID = 264771638204075834L;
    private static Logger logger  = Logger.getLogger(DeviceUtils.class);
    /**
     * Supplies every DAO used here and the begin, commit and rollback calls, so all methods of one
     * instance share its transaction.
     */
    private SmDAOFactory factory;

    /**
     * Per-user device threshold used by isIncreasingUsedLicensesWhenSaved; a user whose device
     * count reaches it is treated as needing a further license.
     */
    private static final int MAX_DEVICES_PER_USER_LICENSE = Integer.MAX_VALUE;

    /**
     * Public constructor.
     */
    public DeviceUtils()
    {
        // The default constructor takes the core DAO factory from the BoUtil singleton; the other
        // constructor accepts any factory.
        factory = BoUtil.getInstance().getCoreDaoFactory();
    }
    
    public DeviceUtils(SmDAOFactory factory)
    {
        this.factory = factory;
    }
    
    public DeviceDTO[] getDeviceByImei(String imei) throws SelectException
    {
    	// Collects matches from all customers in one list, since each per-customer query returns
    	// its own array.
    	List<DeviceDTO> devs = new ArrayList<DeviceDTO>();
    	DeviceDAO deviceDao = this.factory.getDeviceDAO();
    	DeviceSortFilter deviceFilter = new DeviceSortFilter();
            deviceFilter.setPropertyKeys(new String[] { "IMEI" });
            deviceFilter.setPropertyValues(new String[] { imei });
    	
    		// One transaction spans the customer query and every per-customer device query.
    		factory.beginTransaction();
    	
    		try {

		        CustomerDTO[] customers;
				customers = factory.getCustomerDAO().selectCustomer(null);
		        for (CustomerDTO customer : customers)
		        {
		        	// The same filter object is reused; only the customer changes between
		        	// iterations, so the IMEI key and value stay set.
		        	deviceFilter.setCustomer(customer.getId());
		            DeviceDTO[] tmp = deviceDao.selectDevice(deviceFilter);
		            for (DeviceDTO dev : tmp)
		            {
		            	devs.add(dev);
		            }
		        }
		
				factory.commitTransaction();
			} catch (SelectException e) {

				// Rollback runs only for SelectException, the one checked exception these DAO
				// calls declare here.
				factory.rollbackTransaction();
				throw e;
			}
    	
    	return devs.toArray(new DeviceDTO[devs.size()]);
    }

    /**
     * Same per-customer IMEI search as getDeviceByImei, but it begins no transaction, so the
     * caller must have one open.
     */
    public DeviceDTO[] getDeviceByImeiInTransaction(String imei) throws SelectException
    {
    	List<DeviceDTO> devs = new ArrayList<DeviceDTO>();
    	DeviceDAO deviceDao = this.factory.getDeviceDAO();
    	DeviceSortFilter deviceFilter = new DeviceSortFilter();
            deviceFilter.setPropertyKeys(new String[] { "IMEI" });
            deviceFilter.setPropertyValues(new String[] { imei });
    	
			try {

		        CustomerDTO[] customers;
				customers = factory.getCustomerDAO().selectCustomer(null);
		        for (CustomerDTO customer : customers)
		        {
		        	deviceFilter.setCustomer(customer.getId());
		            DeviceDTO[] tmp = deviceDao.selectDevice(deviceFilter);
		            for (DeviceDTO dev : tmp)
		            {
		            	devs.add(dev);
		            }
		        }

			} catch (SelectException e) {

				throw e;
			}
    	
    	return devs.toArray(new DeviceDTO[devs.size()]);
    }
    
    public DeviceDTO[] getDeviceByProperty(String propertyKey, String propertyValue) throws SelectException
    {
    	
    	DeviceDAO deviceDao = this.factory.getDeviceDAO();

    	DeviceDTO[] devices = new DeviceDTO[0];

    	DeviceSortFilter deviceFilter = new DeviceSortFilter();
            deviceFilter.setPropertyKeys(new String[] { propertyKey });
            deviceFilter.setPropertyValues(new String[] { propertyValue });
            // Unlike the IMEI lookup, one query across all customers replaces the loop over
            // customers.
            deviceFilter.setFindDevicesOfAllCustomers();

    	
            factory.beginTransaction();
    	
    		try {
				devices = deviceDao.selectDevice(deviceFilter);
				factory.commitTransaction();
			} catch (SelectException e) {
				factory.rollbackTransaction();
				throw e;
			}
    	
    	return devices;
    }

    /**
     * Searches customer by customer like getDeviceByImeiInTransaction, but for any property key,
     * inside the caller's transaction.
     */
    public DeviceDTO[] getDeviceByPropertyInTransaction(String propertyKey, String propertyValue) throws SelectException
    {
    	List<DeviceDTO> devs = new ArrayList<DeviceDTO>();
    	DeviceDAO deviceDao = this.factory.getDeviceDAO();
    	DeviceSortFilter deviceFilter = new DeviceSortFilter();
            deviceFilter.setPropertyKeys(new String[] { propertyKey });
            deviceFilter.setPropertyValues(new String[] { propertyValue });

			CustomerDTO[] customers;
			customers = factory.getCustomerDAO().selectCustomer(null);
	        for (CustomerDTO customer : customers)
	        {
	        	deviceFilter.setCustomer(customer.getId());
	            DeviceDTO[] tmp = deviceDao.selectDevice(deviceFilter);
	            for (DeviceDTO dev : tmp)
	            {
	            	devs.add(dev);
	            }
	        }
    	
    	return devs.toArray(new DeviceDTO[devs.size()]);
    }
    
	/**
	 * Loads the device in its own transaction, then searches its properties in memory.
	 */
	public String getProperty(Integer deviceId, String propName) throws FindException 
	{
		DeviceDTO dev = null;
		dev = loadDevice(deviceId);
		return getProperty(dev, propName);
	}

	/**
	 * Loads the device inside the caller's transaction; a DtoNotFoundException reaches the caller
	 * unwrapped.
	 */
	public String getPropertyInTransaction(Integer deviceId, String propName) throws FindException, DtoNotFoundException 
	{
		DeviceDTO dev = null;
		dev = this.loadDeviceInTransaction(deviceId);
		return getProperty(dev, propName);
	}
	
    /**
     * Returns the value of the first property whose key equals propName exactly, case included. It
     * returns null both when no such property exists and when the property's value is null.
     * setProperty, by contrast, matches keys ignoring case.
     */
    public String getProperty(DeviceDTO dev, String propName)
    {
	    DevicePropertyDTO propToFind = null;
            Iterator<DevicePropertyDTO> iter = dev.getDeviceProperties().iterator();
            while (iter.hasNext()) {
                DevicePropertyDTO prop = iter.next();
                if (prop.getPropertyKey().equals(propName)) {
                    propToFind = prop;
                    break;
                }
            }
    	if (propToFind != null) {
    		return propToFind.getValue();
    	}
    	else {
    		return null;
    	}
    }
    
    /**
     * Takes two separate transactions: loadDevice commits the read, then the update runs in a new
     * one, so another writer can change the device between them.
     */
    public void setPropertyAndSave(Integer deviceId, String propName, String propValue, String type, String updatedBy) throws UpdateException
    {
    	DeviceDAO deviceDao = this.factory.getDeviceDAO();
    	DeviceDTO dev = null;
    	try {
			dev = loadDevice(deviceId);
		} catch (FindException e1) {
			// A load failure is reported as an UpdateException, so callers handle a single
			// exception type.
			throw new UpdateException(e1);
		}
    	
    	// The change happens only in memory on the loaded DTO; the updateDevice call below is what
    	// stores it.
    	setProperty(dev, propName, propValue, type);
    	
    	logger.info("Updating device properties of device=\"" + dev + "\"");			

		factory.beginTransaction();
		try {
			deviceDao.updateDevice(dev, updatedBy);
			factory.commitTransaction();
			
		} catch (Exception e) {
			factory.rollbackTransaction();
			throw new UpdateException(e);
		}
    }
    
	/**
	 * Sets the value of an existing property (key compared case-insensitively)
	 * or adds a new property to the device.
	 * 
	 * @return the updated existing property, or null if a new one was added
	 */
	public DevicePropertyDTO setProperty(DeviceDTO device, String propName, String propValue, String type) {
		DevicePropertyDTO propToUpdate = null;
		Iterator<DevicePropertyDTO> iter = device.getDeviceProperties().iterator();
		while (iter.hasNext()) {
			DevicePropertyDTO prop = iter.next();
			if (prop.getPropertyKey().equalsIgnoreCase(propName)) {
				propToUpdate = prop;
				break;
			}
		}
		if (propToUpdate != null) {
			propToUpdate.setValue(propValue);
		} else {
			// A new property is built through BoUtil's core DTO factory, not through this
			// instance's factory field.
			DevicePropertyDTO prop = BoUtil.getInstance().getCoreDtoFactory().createDevicePropertyDTO(device);
			prop.setPropertyKey(propName);
			prop.setValue(propValue);
			prop.setType(type);
			device.getDeviceProperties().add(prop);
		}
		// Returns null after adding a new property, so a non-null result tells the caller an
		// existing entry was overwritten.
		return propToUpdate;
	}
    
    /**
     * Any DAO failure, a missing device included, rolls back and becomes a FindException.
     */
    public DeviceDTO loadDevice(Integer deviceId) throws FindException
    {
    	DeviceDAO deviceDao = this.factory.getDeviceDAO();
        DeviceDTO ret = null;
        factory.beginTransaction();
        try {
			ret = deviceDao.findDevice(deviceId);
			factory.commitTransaction();
		} catch (Exception e) {
			factory.rollbackTransaction();
			throw new FindException(e);
		}

        return ret;
    }
    
    /**
     * Runs the update in its own transaction; any exception rolls back and is wrapped with the
     * device's text.
     */
    public void updateDevice(DeviceDTO deviceDto, String updatedBy) throws UpdateException 
    {
    	logger.info("Updating device=\"" + deviceDto + "\"");
        factory.beginTransaction();
    	try {
			this.factory.getDeviceDAO().updateDevice(deviceDto, updatedBy);
	        factory.commitTransaction();
		} catch (Exception e) {
			factory.rollbackTransaction();
			throw new UpdateException("Could not update device=\"" + deviceDto + "\"", e);
		}
    }
    
    /**
     * Same update as updateDevice but inside the caller's transaction, with no rollback here.
     */
    public void updateDeviceInTransaction(DeviceDTO deviceDto, String updatedBy) throws UpdateException 
    {
    	logger.info("Updating device=\"" + deviceDto + "\"");
    	try {
			this.factory.getDeviceDAO().updateDevice(deviceDto, updatedBy);
		} catch (Exception e) {
			throw new UpdateException("Could not update device=\"" + deviceDto + "\"", e);
		}
    }

    /**
     * Every load failure, a DtoNotFoundException included, is turned into an UpdateException
     * before the property is set and saved.
     */
    public void setPropertyAndSaveInTransaction(Integer deviceId, String propName, String propValue, String type, String updatedBy) throws UpdateException
    {
    	DeviceDTO dev = null;
    	try {
			dev = loadDeviceInTransaction(deviceId);
		} 
    	catch (Exception e0)
    	{
    		throw new UpdateException(e0);
    	}
    	setPropertyAndSaveInTransaction(dev, propName, propValue, type, updatedBy);
    }
    
    /**
     * Repeats setProperty's case-insensitive lookup and insert inline, then saves inside the
     * caller's transaction; a change to the matching rule has to be made in both places.
     */
    public void setPropertyAndSaveInTransaction(DeviceDTO dev, String propName, String propValue, String type, String updatedBy) throws UpdateException
    {
    	DeviceDAO deviceDao = this.factory.getDeviceDAO();

		DevicePropertyDTO propToUpdate = null;
		Iterator<DevicePropertyDTO> iter = dev.getDeviceProperties().iterator();
		while (iter.hasNext()) {
			DevicePropertyDTO prop = iter.next();
			if (prop.getPropertyKey().equalsIgnoreCase(propName)) {
				propToUpdate = prop;
				break;
			}
		}
		if (propToUpdate != null) {
			propToUpdate.setValue(propValue);
		} else {
			DevicePropertyDTO prop = BoUtil.getInstance().getCoreDtoFactory().createDevicePropertyDTO(dev);
			prop.setPropertyKey(propName);
			prop.setValue(propValue);
			prop.setType(type);
			dev.getDeviceProperties().add(prop);
		}

    	logger.info("Updating device properties of device=\"" + dev + "\"");			
		
		try {
			deviceDao.updateDevice(dev, updatedBy);
			
		} catch (Exception e) {
			throw new UpdateException(e);
		}
    }
    
    /**
     * The narrower catch must come first: DtoNotFoundException is rethrown as is, so callers can
     * tell a missing device from other failures, which are wrapped in FindException.
     */
    public DeviceDTO loadDeviceInTransaction(Integer deviceId) throws FindException, DtoNotFoundException
    {
    	DeviceDAO deviceDao = this.factory.getDeviceDAO();
        DeviceDTO ret = null;
        
        try {
			ret = deviceDao.findDevice(deviceId);
		} catch (DtoNotFoundException e)
        {
        	throw e;
        }
		catch (Exception e) {
			throw new FindException(e);
		}

        return ret;
    }
    
    /**
     * Matches the key exactly, case included, and removes only the first match; it only changes
     * the device's property set and writes nothing through a DAO.
     */
    public void removeProperty(DeviceDTO device, String propName) {
        Set<DevicePropertyDTO> propertySet = device.getDeviceProperties();
        DevicePropertyDTO propToDelete = null;
        for (DevicePropertyDTO prop : propertySet) {
            if (prop.getPropertyKey().equals(propName)) {
                propToDelete = prop;
                break;
            }
        }
        if (propToDelete != null) {
            propertySet.remove(propToDelete);
        }
        
    }	
	
    /**
     * Counts the used licenses inside a transaction of its own.
     * @param customerId customer to count for, or null for all customers
     */
    public Map<LicensedModule, Long> countUsedLicenses(Integer customerId) throws SelectException, CountException
    {
    	Map<LicensedModule, Long> ret = null;
		try {
			factory.beginTransaction();
	    	ret = countUsedLicensesInTransaction(customerId);
			factory.commitTransaction();
		} 
		catch (SelectException e) {
			// Each failure rolls back this method's transaction and is rethrown as the same
			// exception type with a message.
			factory.rollbackTransaction();
			throw new SelectException("could not count used licenses", e);
		} 
		catch (CountException e1) {
			factory.rollbackTransaction();
			throw new CountException("could not count used licenses", e1);
		} 

    	return ret;
    }
    
    /**
     * Counts one license per LDAP user and one per device without an LDAP GUID.
     * Advanced licenses are counted the same way for devices that are SMSec managed
     * or have an SME profile.
     * @param customerId customer to count for, or null for all customers
     */
    public Map<LicensedModule, Long> countUsedLicensesInTransaction(Integer customerId) throws SelectException, CountException
    {
    	// Start time for the duration written to the debug log at the end.
    	long before = System.currentTimeMillis();
    	
    	Map<LicensedModule, Long> ret = new HashMap<LicensedModule, Long>();
    	
        // Maps each LDAP GUID to its device count and its advanced-device count.
        HashMap<String, Map<LicensedModule, Integer>> guidToCounts = new HashMap<String, Map<LicensedModule,Integer>>();
        
    	DeviceDAO deviceDao = factory.getDeviceDAO();
    	DeviceSortFilter filter = new DeviceSortFilter();
    		// A null customerId widens every later query on this filter to all customers.
    		if (customerId == null)
    			filter.setFindDevicesOfAllCustomers();
    		else
    			filter.setCustomer(customerId);
            filter.setPropertyKeys(new String[] { "LDAP GUID" });
            filter.setPropertyValues(new String[] { "" }, "Like");
            // Devices selected by the LDAP GUID filter are grouped by GUID value, so a user with
            // several devices uses one entry.
            DeviceDTO[] ldapDevices = deviceDao.selectDevice(filter);
            for (DeviceDTO device : ldapDevices)
            {
            	String ldapGuid = this.getProperty(device, "LDAP GUID");
            	Map<LicensedModule, Integer> numbersForGuid = guidToCounts.get(ldapGuid);
            	// First device seen for a GUID: both counters start at zero so the increments
            	// below always find a value.
            	if (numbersForGuid == null)
            	{
            		numbersForGuid = new HashMap<LicensedModule, Integer>();
            		numbersForGuid.put(LicensedModule.DalvavioMobileControl, 0);
            		numbersForGuid.put(LicensedModule.DalvavioMobileControlAdvanced, 0);
            		guidToCounts.put(ldapGuid, numbersForGuid);
            	}
            	int smc = numbersForGuid.get(LicensedModule.DalvavioMobileControl).intValue();
            	numbersForGuid.put(LicensedModule.DalvavioMobileControl, smc + 1);
            	
                DeviceInfo2 info = new DeviceInfo2(device);
        		// A device counts as advanced when it is SMSec managed or has a non-empty SME
        		// profile name; the same test is used for non-LDAP devices below.
        		if (info.isSMSecManaged() || (info.getSMEProfileName() != null && !info.getSMEProfileName().isEmpty()))
        		{
        	    	int advanced = numbersForGuid.get(LicensedModule.DalvavioMobileControlAdvanced).intValue();
        	    	numbersForGuid.put(LicensedModule.DalvavioMobileControlAdvanced, advanced + 1);                		
        		}
            	
            }
            
            // The property filter is cleared but the customer scope stays, so the count covers
            // every device in the same scope as the LDAP query.
            filter.setPropertyKeys(null);
            filter.setPropertyValues(null);
            long totalDevices = deviceDao.countDevice(filter);
            // Devices outside the LDAP result each need their own license. Example: 6 devices, 4
            // of them under GUIDs, gives 2.
            long noLdapDevices = totalDevices - ldapDevices.length;

            filter.setPropertyKeys(new String[] { "SMSec managed", "SME profileName" });
            filter.setPropertyValues(new String[] { "1", "%" }, "ILike");
            DeviceDTO[] advancedDevices = deviceDao.selectDevice(filter);
            // A set of device ids, so a device returned more than once by the advanced query is
            // counted once.
            Set<Integer> noLdapDevicesWithAdvanced = new HashSet<Integer>();
            for (DeviceDTO advancedDevice : advancedDevices)
            {
            	DeviceInfo2 info = new DeviceInfo2(advancedDevice);
            	// Devices with an LDAP GUID were already counted through their GUID above.
            	if (info.getLdapGuid() != null)
            		continue;
        		if (info.isSMSecManaged() || (info.getSMEProfileName() != null && !info.getSMEProfileName().isEmpty()))
        			noLdapDevicesWithAdvanced.add(advancedDevice.getId());
            }
            
            long licenseCountSMC = noLdapDevices;
            long licenseCountSMCAdvanced = noLdapDevicesWithAdvanced.size();
            
            Set<String> ldapGuids = guidToCounts.keySet();
            // Each distinct GUID adds one license, and one advanced license if any of its devices
            // is advanced. Example: GUID A with 3 devices (1 SMSec managed), GUID B with 1, plus 2
            // devices without GUID (1 with an SME profile) gives 2 + 2 = 4 licenses and 1 + 1 = 2
            // advanced.
            for (String ldapGuid : ldapGuids)
            {
            	licenseCountSMC += 1;
            	Integer devicesForGuid = guidToCounts.get(ldapGuid).get(LicensedModule.DalvavioMobileControl);
            	if (devicesForGuid.intValue() > Integer.MAX_VALUE)
            		licenseCountSMC += (devicesForGuid.intValue() - Integer.MAX_VALUE);

            	
            	int adv = guidToCounts.get(ldapGuid).get(LicensedModule.DalvavioMobileControlAdvanced);
            	if (adv > 0)
            		licenseCountSMCAdvanced += 1;
            	if (adv > Integer.MAX_VALUE)
            		licenseCountSMC += (adv - Integer.MAX_VALUE);
            }
            
            ret.put(LicensedModule.DalvavioMobileControl, licenseCountSMC);	
            ret.put(LicensedModule.DalvavioMobileControlAdvanced, licenseCountSMCAdvanced);
    	
        logger.debug("license count took " + (System.currentTimeMillis() - before) + " ms");

    	return ret;
    	
    }
    
    /**
     * @param device device to be saved
     * @return whether saving the device increases the number of used licenses
     * @throws CountException 
     */
    private boolean isIncreasingUsedLicensesWhenSaved(Device device) throws CountException 
    {
    	boolean increase = false;
    	
    	// A device with no id yet is new, so no stored copy exists to compare with.
    	if (device.getId() == null)
    	{
    		String ldapGuid = this.getProperty(device.getDeviceDTO(), "LDAP GUID");
    		if (ldapGuid == null || ldapGuid.isEmpty())
    		{
    			// without ldap guid, it is a guest device
    			increase = true;
    		}
    		else
    		{
    			DeviceSortFilter filter = new DeviceSortFilter();
    			filter.setCustomer(device.getCustomerId());
    			filter.setPropertyKeys(new String[] { "LDAP GUID" });
    			filter.setPropertyValues(new String[] { ldapGuid });
    			// Counts the user's already stored devices within the device's customer.
    			long count = factory.getDeviceDAO().countDevice(filter);
    			
    			// The user's first device (count 0) needs a new license, as does one beyond the
    			// per-user threshold.
    			increase = count == 0 || count >= MAX_DEVICES_PER_USER_LICENSE;
    		}
    	} 
    	else 
    	{
    		DeviceDAO deviceDao = factory.getDeviceDAO();
            DeviceDTO checkDevice = null;
			try {
				// Reads the stored version to learn the GUID held before this save, so this must
				// run before the new state is written.
				checkDevice = deviceDao.findDevice(device.getId());
			} catch (Exception e) {
				throw new CountException("could not find old device", e);
			}
    		String newLdapGuid = this.getProperty(device.getDeviceDTO(), "LDAP GUID");
    		String oldLdapGuid = this.getProperty(checkDevice, "LDAP GUID");
			if (oldLdapGuid == null || oldLdapGuid.isEmpty())
			{
    			// without ldap guid, it is a guest device
    			increase = false;
			}
			else
			{
				// check for the old user
    			DeviceSortFilter filter = new DeviceSortFilter();
    			filter.setCustomer(device.getCustomerId());
    			filter.setPropertyKeys(new String[] { "LDAP GUID" });
    			filter.setPropertyValues(new String[] { oldLdapGuid });
    			long countOldUser = deviceDao.countDevice(filter);
    			
    			// Example: the old user has 1 device, so moving it frees that user's license and
    			// takes at most one, and the total does not grow.
    			if (countOldUser == 1 || countOldUser > MAX_DEVICES_PER_USER_LICENSE)
    			{
    				// this is the old user's only device, so moving it
    				// does not need an additional license
    				increase = false;
    			}
    			else
    			{
        			if (newLdapGuid == null || newLdapGuid.isEmpty())
        			{
    	    			// without ldap guid, it is a guest device
    	    			increase = true;
        			}
    				else
    				{
    					// check for the new user
                        filter.setPropertyKeys(new String[] { "LDAP GUID" });
            			filter.setPropertyValues(new String[] { newLdapGuid });
            			long countNewUser = deviceDao.countDevice(filter);

            			// Example: the old user keeps 2 other devices and the new user has none,
            			// so one more license is needed.
            			if (countNewUser == 0)
            			{
    	    				// the new user has no devices yet
    	    				increase = true;
            			}
            			else if (countNewUser >= MAX_DEVICES_PER_USER_LICENSE)
    					{
    	    				// the new user already uses up a full license
    						increase = true;
    					}
    	    			else
    	    			{
    	    				// the new user does exist and is not yet fully
    	    				// included. only the first time counts
    	    				increase = false;
    	    			}
    				}
    			}
			}
    	}
    	return increase;
    }
    
    public void checkIfLicenseAllowsSavingDevice(Device device) throws NoMoreDevicesAllowedException, CountException, SelectException, UnknownException
    {
    	// No license check is done when the save does not add to the count.
    	if (!isIncreasingUsedLicensesWhenSaved(device))
    	{
    		// if there is no increase in the used devices, then we do not need to do the numbers checks
    		return ;
    	}

    	// Both counts run inside the caller's transaction, once for all customers and once for the
    	// device's customer.
    	long licensesUsedServer = countUsedLicensesInTransaction(null).get(LicensedModule.DalvavioMobileControl);
    	long licensesUsedCustomer = countUsedLicensesInTransaction(device.getCustomerId()).get(LicensedModule.DalvavioMobileControl);
    	
        TransitionDTO tdto; 

        try {
            TransitionStateBO tsbo = new TransitionStateBO();
            tsbo.setDaoFactory(factory);
        	// The id of the returned record serves as the server-wide license limit below; a null
        	// result means no valid license.
        	tdto = tsbo.checkDtoState(device.getId());
    	} catch (Exception e) {
    		throw new UnknownException("could not save device due to an unknown error");
    	}

    	if (tdto == null)
    		throw new NoMoreDevicesAllowedException("Your license has expired.");
    	
    	// Example: a limit of 50 with 50 licenses in use gives 50 < 51, so the save is refused.
    	if (tdto.getId() < licensesUsedServer + 1)
    	{
    		// server wide license check
    		throw new NoMoreDevicesAllowedException("No more devices allowed, please upgrade your server license. Your current license is good for " + tdto.getId() + " devices.");
    	}
    	
    	Customer customer = null;
    	try {
    		// Reads the customer through a new CustomerBO, not through this instance's factory.
    		customer = (new CustomerBO()).getDetailed(device.getCustomerId());
		} catch (Exception e) {
			throw new CountException("could not get customer of device \"" + device + "\"", e);
		}
		
    	// Same check against the customer's own license number. Example: 10 allowed and 10 used
    	// gives 10 < 11, so the save is refused.
    	if (customer.getNumberOfLicenses().intValue() < licensesUsedCustomer + 1)
    	{
    		// customer wide license check
    		throw new NoMoreDevicesAllowedException("No more devices allowed, please increase the maximum number of devices for customer \"" + customer + "\". The current maximum number is " + customer.getNumberOfLicenses() + " devices.");
    	}

    }
}
