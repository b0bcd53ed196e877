/*
 * Persists device records through Hibernate and keeps a device's dependent rows in step with it.
 * Inserts and updates first check that the device belongs to exactly one group, then stamp ids and
 * dates on its property, information, certificate and profile children; updates also recompute the
 * managed flag from per-platform checks. Deletion removes dependent records through the factory's
 * other DAOs, writes a summary row to the deleted-devices table, and only then deletes the device.
 * Selection and counting go to the base class, except for installed-app and profile-not-installed
 * filters, which are worked out in memory and paged afterwards.
 */
package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.bo.AssignedRcsMoSortFilter;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.ComplianceViolationSortFilter;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.DeviceSortFilter;
import com.tornebex.smartman.data.bo.InstalledAppSortFilter;
import com.tornebex.smartman.data.bo.OmaDsSyncSourceSortFilter;
import com.tornebex.smartman.data.dao.AssignedRcsMoDAO;
import com.tornebex.smartman.data.dao.AssignedRcsMoDTO;
import com.tornebex.smartman.data.dao.ComplianceViolationDAO;
import com.tornebex.smartman.data.dao.ComplianceViolationDTO;
import com.tornebex.smartman.data.dao.DeletedDeviceDAO;
import com.tornebex.smartman.data.dao.DeletedDeviceDTO;
import com.tornebex.smartman.data.dao.DeviceDAO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.DeviceInformationDTO;
import com.tornebex.smartman.data.dao.DevicePropertyDTO;
import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.InstalledAppDAO;
import com.tornebex.smartman.data.dao.InstalledAppDTO;
import com.tornebex.smartman.data.dao.InstalledCertificateDTO;
import com.tornebex.smartman.data.dao.InstalledProfileDTO;
import com.tornebex.smartman.data.dao.OmaDsSyncSourceDAO;
import com.tornebex.smartman.data.dao.OmaDsSyncSourceDTO;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.persistence.hibernate.Device;
import com.tornebex.smartman.tools.DeviceUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.HibernateException;

public class HibernateDeviceDAO extends HibernateBaseDAO implements DeviceDAO {

    /**
     * Maps the upper-case sort and filter keys a caller may use to Hibernate property paths on
     * Device. Dotted values reach into associations, so "OSNAME" sorts by os.name and
     * "PROPERTY_KEY" by the key of a device property. A key missing here has no mapping for this
     * DAO.
     */
    private Map<String, String> sortFilterMap = new HashMap<String, String>();
    
    /**
     * The constructor fills the sort and filter map once for each DAO instance, so the map is
     * ready before the base class asks for it through getSortFilterMap.
     */
    HibernateDeviceDAO(SmHibernateDAOFactory factory) {
        super(factory);
        
        sortFilterMap.put("ID", "id");
        sortFilterMap.put("NAME", "name");
        sortFilterMap.put("DESCRIPTION", "description");
        sortFilterMap.put("LASTSYNCDATE", "lastSyncDate");
        sortFilterMap.put("PHONEBOOKDATE", "phonebookDate");
        sortFilterMap.put("MANAGED", "managed");
        sortFilterMap.put("COMPLIANT", "compliant");
        sortFilterMap.put("OS", "os.id");
        sortFilterMap.put("OSNAME", "os.name");
        sortFilterMap.put("PLATFORM", "os.platform");
        sortFilterMap.put("DEVICEGROUP", "group.id");
        sortFilterMap.put("DEVICEGROUPNAME", "group.name");
        sortFilterMap.put("CUSTOMER", "customerId");
        sortFilterMap.put("UPDATEDATE", "updateDate");
        sortFilterMap.put("PROPERTY_KEY", "deviceProperties.compositeId.propertyKey");
        sortFilterMap.put("PROPERTY_VALUE", "deviceProperties.value");
        sortFilterMap.put("PROPERTY_TYPE", "deviceProperties.type");
        sortFilterMap.put("DEVICEDATA_KEY", "deviceData.compositeId.deviceDataKey");
        sortFilterMap.put("DEVICEDATA_VALUE", "deviceData.value");
        sortFilterMap.put("ASSIGNEDRCSMO", "assignedRcsMos.compositeId.rcsObjectId");
        sortFilterMap.put("PROFILENAME", "installedProfiles.name");
        sortFilterMap.put("PROFILEIDENTIFIER", "installedProfiles.identifier");
        sortFilterMap.put("PROFILEVERSION", "installedProfiles.version");
    }

    @Override
    protected String getFilterPrefix() {
        // This prefix is handed to the base class along with the map. Both are returned as they
        // stand and are never changed here.
        return "DEVICE.";
    }

    @Override
    protected Map<String, String> getSortFilterMap() {
        return sortFilterMap;
    }

    @Override
    public void updateDevice(DeviceDTO device, String updatedBy) throws UpdateException, IllegalArgumentException {
        // A device must sit in exactly one group. A null or empty group set is rejected, and so is
        // a set with two or more groups, before anything on the device or its children is changed.
        if(device.getGroup() == null || device.getGroup().isEmpty()) {
            throw new UpdateException("Could not update device because it is not assigned to a device group, device=\"" + device + "\"");
        } else if(device.getGroup().size() > 1) {
            throw new UpdateException("Could not update device because it is assigned to more than one device group, device=\"" + device + "\"");
        }
        Set deviceProperties = device.getDeviceProperties();
        Set deviceInformation = device.getDeviceInformation();
        Set<InstalledCertificateDTO> installedCertificates = device.getInstalledCertificates();
        Set<InstalledProfileDTO> installedProfiles = device.getInstalledProfiles();
        // Each child is stamped in the same way. If its id is null, differs from the device id, or
        // its tan is null, it is treated as reattached: it gets the device id, plus an insert date
        // if it has none, otherwise an update date. A child that already carries this device's id
        // and a tan only gets a new update date. For example, a property copied from device 7 onto
        // device 9 gets id 9, and keeps its insert date if it already had one.
        if(deviceProperties != null && !deviceProperties.isEmpty()) {
            Iterator iter = deviceProperties.iterator();
            DevicePropertyDTO property;
            while(iter.hasNext()) {
                property = (DevicePropertyDTO) iter.next();
                if(property.getId() == null || !property.getId().equals(device.getId()) || property.getTan() == null) {
                    property.setId(device.getId());
                    if(property.getInsertDate() == null) {
                        property.setInsertDate(new Date());
                    } else {
                        property.setUpdateDate(new Date());
                    }
                } else {
                    property.setUpdateDate(new Date());
                }
            }
        }
        // Same stamping rule as for device properties, applied to the device information entries.
        if(deviceInformation != null && !deviceInformation.isEmpty()) {
            Iterator iter = deviceInformation.iterator();
            DeviceInformationDTO property;
            while(iter.hasNext()) {
                property = (DeviceInformationDTO) iter.next();
                if(property.getId() == null || !property.getId().equals(device.getId()) || property.getTan() == null) {
                    property.setId(device.getId());
                    if(property.getInsertDate() == null) {
                        property.setInsertDate(new Date());
                    } else {
                        property.setUpdateDate(new Date());
                    }
                } else {
                    property.setUpdateDate(new Date());
                }
            }
        }
        // Same stamping rule, applied to installed certificates.
        if(installedCertificates != null && !installedCertificates.isEmpty()) {
            Iterator<InstalledCertificateDTO> iter = installedCertificates.iterator();
            InstalledCertificateDTO cert;
            while(iter.hasNext()) {
                cert = iter.next();
                if(cert.getId() == null || !cert.getId().equals(device.getId()) || cert.getTan() == null) {
                    cert.setId(device.getId());
                    if(cert.getInsertDate() == null) {
                        cert.setInsertDate(new Date());
                    } else {
                        cert.setUpdateDate(new Date());
                    }
                } else {
                    cert.setUpdateDate(new Date());
                }
            }
        }
        // Same stamping rule, applied to installed profiles.
        if(installedProfiles != null && !installedProfiles.isEmpty()) {
            Iterator<InstalledProfileDTO> iter = installedProfiles.iterator();
            InstalledProfileDTO profile;
            while(iter.hasNext()) {
                profile = iter.next();
                if(profile.getId() == null || !profile.getId().equals(device.getId()) || profile.getTan() == null) {
                    profile.setId(device.getId());
                    if(profile.getInsertDate() == null) {
                        profile.setInsertDate(new Date());
                    } else {
                        profile.setUpdateDate(new Date());
                    }
                } else {
                    profile.setUpdateDate(new Date());
                }
            }
        }
        
        // The managed flag is always recomputed from the device's current state, so whatever value
        // the caller set is overwritten before the update.
        device.setManaged(isFullyManaged(device));
        // For a managed device, an ActiveSync ID property equal to the "[decommissioned]" marker
        // is reset to an empty string, with "server" passed as the last argument. The same applies
        // to the provisioning ID. This runs before update so the change goes out with the same
        // update call.
        if(device.getManaged()) {
        	DeviceUtils utils = new DeviceUtils(getFactory());
            String easId = utils.getProperty(device, "ActiveSync ID");
            if("[decommissioned]".equals(easId)) {
                utils.setProperty(device, "ActiveSync ID", "", "server");
            }
            String easIdProvision = utils.getProperty(device, "ActiveSync ID Provision");
            if("[decommissioned]".equals(easIdProvision)) {
                utils.setProperty(device, "ActiveSync ID Provision", "", "server");
            }
        }

        // The update happens only after the group check, child stamping and managed recomputation
        // have all finished.
        update(device, updatedBy);
    }

    /**
     * The platform checks run in order and the first one that matches decides. Android needs an
     * installed MDM agent and an active device admin. iOS needs MDM. Symbian needs the agent, an
     * OMA DM bootstrap and an established TARM. Windows Mobile needs only the agent. Windows Phone
     * needs enrolment. BlackBerry needs a user id. A device that matches none of these platforms
     * counts as fully managed.
     */
    private boolean isFullyManaged(DeviceDTO device) {
        DeviceInfo2 info = new DeviceInfo2(device);
        if(info.isAndroidDevice()) {
            if(info.isMdmAgentInstalled() &&  info.isAndroidDeviceAdminActive()) {
                return true;
            } else {
                return false;
            }
        } else if(info.isIOSDevice()) {
            return info.isIOSMDMAvailable();
        } else if(info.isSymbianDevice()) {
            if(info.isMdmAgentInstalled() && info.isOmaDmBootstrapped() && info.isOmaDmTarmEstablished()) {
                return true;
            } else {
                return false;
            }
        } else if(info.isWinmobileDevice()) {
            return info.isMdmAgentInstalled(); 
        } else if(info.isWinPhoneDevice()) {
            return info.isWinPhoneEnrolled();
        } else if(info.isBlackBerryDevice()) {
            return info.isBlackBerryUserIdSet();
        } else {
            return true;
        }
    }

    @Override
    public void insertDevice(DeviceDTO device, String insertedBy) throws IllegalArgumentException, InsertException {
        // Same one-group rule as for updates, reported as an InsertException instead.
        if(device.getGroup() == null || device.getGroup().isEmpty()) {
            throw new InsertException("Could not insert device because it is not assigned to a device group, device=\"" + device + "\"");
        } else if(device.getGroup().size() > 1) {
            throw new InsertException("Could not insert device because it is assigned to more than one device group, device=\"" + device + "\"");
        }
        // The child sets are removed from the device before the first insert and put back
        // afterwards. This way the device row is written on its own, and each child can then be
        // stamped with the id read from the device after that insert.
        Set propertySet = device.getDeviceProperties();
        Set infoSet = device.getDeviceInformation();
        Set<InstalledCertificateDTO> installedCertificateSet = device.getInstalledCertificates();
        Set<InstalledProfileDTO> installedProfileSet = device.getInstalledProfiles();
        device.setDeviceProperties(null);
        device.setDeviceInformation(null);
        device.setInstalledCertificates(null);
        device.setInstalledProfiles(null);
        // After this call, device.getId() is used as the owner id for every child below.
        insert(device, insertedBy);
        DevicePropertyDTO property;
        // Every property is treated as new. It gets the device id and an insert date of now, and
        // any update date it carried is cleared.
        if(propertySet != null && !propertySet.isEmpty()) {
            Iterator iter = propertySet.iterator();
            while(iter.hasNext()) {
                property = (DevicePropertyDTO) iter.next();
                property.setId(device.getId());
                property.setInsertDate(new Date());
                property.setUpdateDate(null);
            }
        }
        // A null set stays null on the device, while an empty set is put back empty. Only
        // non-empty sets had their elements stamped.
        if(propertySet != null) {
            device.setDeviceProperties(propertySet);
        }
        // Information entries get the same new-row stamping as properties.
        if(infoSet != null && !infoSet.isEmpty()) {
            Iterator iter = infoSet.iterator();
            DeviceInformationDTO property2;
            while(iter.hasNext()) {
                property2 = (DeviceInformationDTO) iter.next();
                property2.setId(device.getId());
                property2.setInsertDate(new Date());
                property2.setUpdateDate(null);
            }
        }
        if(infoSet != null) {
            device.setDeviceInformation(infoSet);
        }
        // Certificates get the same new-row stamping as properties.
        if(installedCertificateSet != null && !installedCertificateSet.isEmpty()) {
            Iterator<InstalledCertificateDTO> iter = installedCertificateSet.iterator();
            InstalledCertificateDTO cert;
            while(iter.hasNext()) {
                cert = iter.next();
                cert.setId(device.getId());
                cert.setInsertDate(new Date());
                cert.setUpdateDate(null);
            }
        }
        if(installedCertificateSet != null) {
            device.setInstalledCertificates(installedCertificateSet);
        }
        // Profiles get the same new-row stamping as properties.
        if(installedProfileSet != null && !installedProfileSet.isEmpty()) {
            Iterator<InstalledProfileDTO> iter = installedProfileSet.iterator();
            InstalledProfileDTO profile;
            while(iter.hasNext()) {
                profile = iter.next();
                profile.setId(device.getId());
                profile.setInsertDate(new Date());
                profile.setUpdateDate(null);
            }
        }
        if(installedProfileSet != null) {
            device.setInstalledProfiles(installedProfileSet);
        }
        try {
            // The second write stores the reattached children, and the flush sends the pending SQL
            // at once. Errors from either call therefore come up inside this try and leave as an
            // InsertException carrying the cause.
            update(device, insertedBy);
            getFactory().getSession().flush();
        } catch(HibernateException e) {
            throw new InsertException("Could not update DeviceProperties, Info, Apps, device=\"" + device + "\"", e);
        } catch(UpdateException e) {
            throw new InsertException("Could not update DeviceProperties, Info, Apps, device=\"" + device + "\"", e);
        }
    }

    @Override
    public void deleteDevice(DeviceDTO device, String deletedBy) throws IllegalArgumentException, DeleteException {
        try {
            deleteAssignedRcsMos(device.getId(), deletedBy);
        } catch(Exception e) {
            throw new DeleteException("could not delete AssignedRcsMos, device=\"" + device + "\"", e);
        }
        try {
            deleteOmaDsSyncSources(device.getId(), deletedBy);
        } catch(Exception e) {
            throw new DeleteException("could not delete OmaDsSyncSources, device=\"" + device + "\"", e);
        }
        try {
            deleteComplianceViolations(device.getId(), deletedBy);
        } catch(Exception e) {
            throw new DeleteException("could not delete compliance violations, device=\"" + device + "\"", e);
        }
        try {
            deleteInstalledApps(device.getId(), deletedBy);
        } catch(Exception e) {
            throw new DeleteException("could not delete InstalledApps, device=\"" + device + "\"", e);
        }
    	try {
    		// The archive row is written from the passed DTO as it is, so its properties and OS
    		// must already be filled in. If the archive insert fails, the device row itself is not
    		// deleted.
    		insertIntoDeletedDevices(device, deletedBy);
    	} catch(InsertException e) {
    		throw new DeleteException("could not delete device, because it could not be inserted into table DeletedDevices", e);
    	}
        delete(device, deletedBy);
    }
    
    /**
     * Used by the id-based delete. If the device cannot be found or the lookup fails, no archive
     * row is written and no error is raised, so the delete that follows still goes ahead.
     */
    private void insertIntoDeletedDevices(Integer deviceId, String deletedBy) throws InsertException {
    	try {
        	DeviceDTO device = findDevice(deviceId);
        	insertIntoDeletedDevices(device, deletedBy);
    	} catch (FindException e) {
    		// nothing to do
    	} catch (DtoNotFoundException e) {
    		// nothing to do
    	}
    }
    
    /**
     * Builds a DeletedDeviceDTO from the device's customer, id, name, description, OS name, serial
     * number and phone number, then inserts it through the deleted-devices DAO under the deleting
     * user's name. The device must have an OS DTO, because its name is read without a null check.
     */
    private void insertIntoDeletedDevices(DeviceDTO device, String deletedBy) throws InsertException {
    	DeletedDeviceDAO ddDao = getFactory().getDeletedDeviceDAO();
    	DeletedDeviceDTO ddDto = null;
    	
    	ddDto = BoUtil.getInstance().getCoreDtoFactory().createDeletedDeviceDTO();
    	ddDto.setCustomerId(device.getCustomerId());
    	ddDto.setDeviceId(device.getId());
    	ddDto.setName(device.getName());
    	String descr = device.getDescription();
    	// Descriptions longer than 255 characters are cut to 252 characters followed by "...",
    	// which is 255 in total. For example, a 300-character description becomes its first 252
    	// characters plus the three dots.
    	if (descr != null && descr.length() > 255) {
    		descr = descr.substring(0, 252) + "...";
    	}
    	ddDto.setDescription(descr);
    	ddDto.setOsName(device.getOsDTO().getName());
    	// Both fields default to "unknown" and are replaced only when a matching property exists.
    	ddDto.setSerialNumber("unknown");
    	ddDto.setPhoneNumber("unknown");
    	// The serial number is taken from the property whose key is "IMEI", unless a "Device Dir
    	// Property" property is present. In that case its value names the key to use instead. For
    	// example, if "Device Dir Property" has the value "Serial", the serial number comes from
    	// the property keyed "Serial".
    	String serialNumberProperty = "IMEI";

    	Set<DevicePropertyDTO> props = device.getDeviceProperties();
    	if (props != null) {
            // This first pass only has to settle the serial-number key, so it stops at the first
            // match. That key must be known before the second pass compares against it.
            for (DevicePropertyDTO prop : props) {
                if(prop.getPropertyKey().equals("Device Dir Property")) {
                    serialNumberProperty = prop.getValue();
                    break;
                }
            }
    		// If more than one property matches, the last one reached in the set's iteration order
    		// wins.
    		for(DevicePropertyDTO prop : props) {
    			if(prop.getPropertyKey().equals(serialNumberProperty)) {
    				ddDto.setSerialNumber(prop.getValue());
    			}
    			if(prop.getPropertyKey().equals("Phonenumber")) {
    				ddDto.setPhoneNumber(prop.getValue());
    			}
    		}
    	}
    	ddDao.insertDevice(ddDto, deletedBy);
    }
    
    /**
     * Selects every sync source that belongs to the device and deletes each one separately through
     * its own DAO, so that DAO's delete rules apply to each row. Nothing is deleted if the select
     * finds no rows.
     */
    private void deleteOmaDsSyncSources(Integer deviceId, String deletedBy) throws SelectException, DeleteException {
        OmaDsSyncSourceSortFilter filter = new OmaDsSyncSourceSortFilter();
        filter.setDeviceId(deviceId);
        OmaDsSyncSourceDAO ssDao = getFactory().getOmaDsSyncSourceDAO();
        for (OmaDsSyncSourceDTO source : ssDao.selectOmaDsSyncSource(filter)) {
            ssDao.deleteOmaDsSyncSource(source, deletedBy);
        }
    }

    /**
     * Works the same way as the sync-source cleanup. Unlike the other cleanup filters, this one
     * also calls setFindAppsOfAllCustomers before the select.
     */
    private void deleteInstalledApps(Integer deviceId, String deletedBy) throws SelectException, DeleteException {
        InstalledAppSortFilter filter = new InstalledAppSortFilter();
        filter.setDeviceId(deviceId);
        filter.setFindAppsOfAllCustomers();
        InstalledAppDAO iaDao = getFactory().getInstalledAppDAO();
        for (InstalledAppDTO app : iaDao.selectInstalledApp(filter)) {
            iaDao.deleteInstalledApp(app, deletedBy);
        }
    }

    /**
     * Selects every compliance violation for the device and deletes each one separately.
     */
    private void deleteComplianceViolations(Integer deviceId, String deletedBy) throws SelectException, DeleteException {
        ComplianceViolationSortFilter filter = new ComplianceViolationSortFilter();
        filter.setDeviceId(deviceId);
        ComplianceViolationDAO violationDao = getFactory().getComplianceViolationDAO();
        for (ComplianceViolationDTO source : violationDao.selectComplianceViolation(filter)) {
            violationDao.deleteComplianceViolation(source, deletedBy);
        }
    }

    /**
     * Selects every assigned RCS MO for the device and deletes each one separately.
     */
    private void deleteAssignedRcsMos(Integer deviceId, String deletedBy) throws SelectException, DeleteException {
        AssignedRcsMoSortFilter filter = new AssignedRcsMoSortFilter();
        filter.setDeviceId(deviceId);
        AssignedRcsMoDAO assignedDao = getFactory().getAssignedRcsMoDAO();
        for (AssignedRcsMoDTO assignedMo : assignedDao.selectAssignedRcsMo(filter)) {
            assignedDao.deleteAssignedRcsMo(assignedMo, deletedBy);
        }
    }

    @Override
    public void deleteDevice(Integer id, String deletedBy) throws IllegalArgumentException, DeleteException {
        try {
            deleteAssignedRcsMos(id, deletedBy);
        } catch(Exception e) {
            throw new DeleteException("could not delete AssignedRcsMos, deviceId=\"" + id + "\"", e);
        }
        try {
            deleteOmaDsSyncSources(id, deletedBy);
        } catch(Exception e) {
            throw new DeleteException("could not delete OmaDsSyncSources, deviceId=\"" + id + "\"", e);
        }
        try {
            deleteComplianceViolations(id, deletedBy);
        } catch(Exception e) {
            throw new DeleteException("could not delete compliance violations, deviceId=\"" + id + "\"", e);
        }
        try {
            deleteInstalledApps(id, deletedBy);
        } catch(Exception e) {
            throw new DeleteException("could not delete InstalledApps, deviceId=\"" + id + "\"", e);
        }
    	try {
    		insertIntoDeletedDevices(id, deletedBy);
    	} catch(Exception e) {
    		throw new DeleteException("could not delete device, because it could not be inserted into table DeletedDevices", e);
    	}
        delete(id, Device.class, deletedBy);
    }

    @Override
    public DeviceDTO findDevice(Integer id) throws DtoNotFoundException, FindException, IllegalArgumentException {
        // Looks the device up by id through the base class and casts the result to DeviceDTO.
        return (DeviceDTO) find(id, Device.class);
    }

    @Override
    public DeviceDTO[] selectDevice(Filter filter) throws SelectException {
    	// Starts empty, so the method returns an empty array if an IllegalArgumentException is
    	// raised before any result is assigned.
    	List resultList = new ArrayList();
        DeviceSortFilter deviceFilter;
        List resultList2;
        try {
            deviceFilter = (DeviceSortFilter) filter;
            // The app branch runs when any of the installed-app name, identifier or version is
            // non-empty. Installed apps are not a Device path in the map, so matching is done in
            // memory against a separate installed-app query.
            if(deviceFilter != null &&
                    ((deviceFilter.getInstalledAppName() != null && !deviceFilter.getInstalledAppName().isEmpty()) ||
                    (deviceFilter.getInstalledAppIdentifier() != null && !deviceFilter.getInstalledAppIdentifier().isEmpty()) ||
                    (deviceFilter.getInstalledAppVersion() != null && !deviceFilter.getInstalledAppVersion().isEmpty()))) {
                InstalledAppSortFilter appFilter = new InstalledAppSortFilter();
                appFilter.setCustomer(deviceFilter.getCustomer());
                appFilter.setName(deviceFilter.getInstalledAppName());
                appFilter.setIdentifier(deviceFilter.getInstalledAppIdentifier());
                appFilter.setVersion(deviceFilter.getInstalledAppVersion());
                // Paging is taken off the filter so the device query returns every candidate.
                // Paging is then applied after the app filtering, because paging first would cut
                // the list before devices are dropped. Both bounds must be set for paging to
                // apply. A value of -1 means no paging.
                int filterFrom = -1;
                int filterTo = -1;
                if(deviceFilter.getFrom() != null && deviceFilter.getTo() != null) {
                    filterFrom = deviceFilter.getFrom().intValue();
                    filterTo = deviceFilter.getTo().intValue();
                    deviceFilter.setFrom(null);
                    deviceFilter.setTo(null);
                }
                resultList = select(deviceFilter, Device.class);
                List<Object> removeList = new ArrayList<Object>();
                InstalledAppDAO appDao = getFactory().getInstalledAppDAO();
                // Fetches the installed apps that match the customer, name, identifier and
                // version. Each device is then checked against the whole array, so the cost grows
                // with devices times apps.
                InstalledAppDTO[] appResults = appDao.selectInstalledApp(appFilter);
                for(Object devResult : resultList) {
                    Integer devId = ((DeviceDTO) devResult).getId();
                    boolean found = false;
                    for(InstalledAppDTO appResult : appResults) {
                        if(appResult.getDeviceId().equals(devId)) {
                            found = true;
                            break;
                        }
                    }
                    // In the normal mode, devices with no matching app are dropped. In
                    // app-not-installed mode, devices with at least one matching app are dropped
                    // instead.
                    if(deviceFilter.isAppNotInstalledMode() && found) {
                        removeList.add(devResult);
                    }
                    if(!deviceFilter.isAppNotInstalledMode() && !found) {
                        removeList.add(devResult);
                    }
                }
                resultList.removeAll(removeList);
                // The bounds are inclusive, so the slice is subList(from, to + 1), clamped to the
                // list size. For example, from 10 to 19 on 15 results gives items 10 to 14, and
                // from 10 to 19 on 5 results gives an empty list, because from is lowered to 5.
                if(filterFrom >= 0) {
                    int subListFrom = filterFrom;
                    int subListTo = filterTo + 1;
                    if(subListTo > resultList.size()) {
                        subListTo = resultList.size();
                    }
                    if(subListFrom > subListTo) {
                        subListFrom = subListTo;
                    }
                    resultList2 = resultList.subList(subListFrom, subListTo);
                    resultList = resultList2;
                    // The caller's paging values are put back, so the filter can be reused for the
                    // next page.
                    deviceFilter.setFrom(filterFrom);
                    deviceFilter.setTo(filterTo);
                }
            } else if(deviceFilter != null && deviceFilter.isProfileNotInstalledMode()) {
                int filterFrom = -1;
                int filterTo = -1;
                if(deviceFilter.getFrom() != null && deviceFilter.getTo() != null) {
                    filterFrom = deviceFilter.getFrom();
                    filterTo = deviceFilter.getTo();
                    deviceFilter.setFrom(null);
                    deviceFilter.setTo(null);
                }
                List resultListInstalled = select(deviceFilter, Device.class);
                String profileName = deviceFilter.getInstalledProfileName();
                String profileIdentifier = deviceFilter.getInstalledProfileIdentifier();
                String profileVersion = deviceFilter.getInstalledProfileVersion();
                deviceFilter.setInstalledProfileName(null);
                deviceFilter.setInstalledProfileIdentifier(null);
                deviceFilter.setInstalledProfileVersion(null);
                resultList = select(deviceFilter, Device.class);
                // removeAll matches elements by their equals method, so this step relies on the
                // two queries returning DTOs that compare equal for the same device.
                resultList.removeAll(resultListInstalled);
                if(filterFrom >= 0) {
                    int subListFrom = filterFrom;
                    int subListTo = filterTo + 1;
                    if(subListTo > resultList.size()) {
                        subListTo = resultList.size();
                    }
                    if(subListFrom > subListTo) {
                        subListFrom = subListTo;
                    }
                    resultList2 = resultList.subList(subListFrom, subListTo);
                    resultList = resultList2;
                }
                // The profile criteria are restored in every case, and the paging values only when
                // they were taken off, so the caller's filter ends up as it was passed in.
                deviceFilter.setInstalledProfileName(profileName);
                deviceFilter.setInstalledProfileIdentifier(profileIdentifier);
                deviceFilter.setInstalledProfileVersion(profileVersion);
                if(filterFrom >= 0) {
                    deviceFilter.setFrom(filterFrom);
                    deviceFilter.setTo(filterTo);
                }
            } else {
                // Without app or profile criteria, the base class does the whole query, including
                // any paging on the filter.
                resultList2 = select(deviceFilter, Device.class);
                resultList = resultList2;
            }     
        } catch (IllegalArgumentException e) {
        }
        return (DeviceDTO[]) resultList.toArray(new DeviceDTO[resultList.size()]);
    }

    @Override
    public long countDevice(Filter filter) throws CountException {
    	long resultCount = 0;
        DeviceSortFilter deviceFilter;
        try {
            deviceFilter = (DeviceSortFilter) filter;
            if(deviceFilter != null &&
                    ((deviceFilter.getInstalledAppName() != null && !deviceFilter.getInstalledAppName().isEmpty()) ||
                    (deviceFilter.getInstalledAppIdentifier() != null && !deviceFilter.getInstalledAppIdentifier().isEmpty()) ||
                    (deviceFilter.getInstalledAppVersion() != null && !deviceFilter.getInstalledAppVersion().isEmpty()))) {
                // Paging is removed only for the duration of the select. The finally block
                // restores it even if the select throws, so every candidate device is counted and
                // the caller's filter is kept.
                Integer filterFrom = deviceFilter.getFrom();
                Integer filterTo = deviceFilter.getTo();
                deviceFilter.setFrom(null);
                deviceFilter.setTo(null);
                List resultList;
                try {
                    resultList = select(deviceFilter, Device.class);
                } finally {
                    deviceFilter.setFrom(filterFrom);
                    deviceFilter.setTo(filterTo);
                }
                InstalledAppSortFilter appFilter = new InstalledAppSortFilter();
                appFilter.setCustomer(deviceFilter.getCustomer());
                appFilter.setName(deviceFilter.getInstalledAppName());
                appFilter.setIdentifier(deviceFilter.getInstalledAppIdentifier());
                appFilter.setVersion(deviceFilter.getInstalledAppVersion());
                long toRemove = 0;
                InstalledAppDAO appDao = getFactory().getInstalledAppDAO();
                InstalledAppDTO[] appResults = appDao.selectInstalledApp(appFilter);
                for(Object devResult : resultList) {
                    Integer devId = ((DeviceDTO) devResult).getId();
                    boolean found = false;
                    for(InstalledAppDTO appResult : appResults) {
                        if(appResult.getDeviceId().equals(devId)) {
                            found = true;
                            break;
                        }
                    }
                    if(deviceFilter.isAppNotInstalledMode() && found) {
                        toRemove++;
                    }
                    if(!deviceFilter.isAppNotInstalledMode() && !found) {
                        toRemove++;
                    }
                }
                // The count is the number of candidates minus those dropped by the app check. For
                // example, 12 devices of which 5 lack the app count as 7 in normal mode, and as 5
                // in app-not-installed mode, since 7 would be dropped.
                resultCount = resultList.size() - toRemove;
            } else if(deviceFilter != null && deviceFilter.isProfileNotInstalledMode()) {
                // The count with the profile criteria applied is subtracted from the count without
                // them. This is the numeric form of the set difference used in selectDevice.
                long resultCountInstalled = count(deviceFilter, Device.class);
                String profileName = deviceFilter.getInstalledProfileName();
                String profileIdentifier = deviceFilter.getInstalledProfileIdentifier();
                String profileVersion = deviceFilter.getInstalledProfileVersion();
                deviceFilter.setInstalledProfileName(null);
                deviceFilter.setInstalledProfileIdentifier(null);
                deviceFilter.setInstalledProfileVersion(null);
                resultCount = count(deviceFilter, Device.class);
                resultCount -= resultCountInstalled;
                deviceFilter.setInstalledProfileName(profileName);
                deviceFilter.setInstalledProfileIdentifier(profileIdentifier);
                deviceFilter.setInstalledProfileVersion(profileVersion);
            } else {
                // With no app or profile criteria, the base class counts directly using the filter
                // as passed.
                resultCount = count(deviceFilter, Device.class);
            }
        } catch (SelectException e) {
            throw new CountException("could not count devices", e);
        } catch (IllegalArgumentException e) { }
        return resultCount;
    }
}
