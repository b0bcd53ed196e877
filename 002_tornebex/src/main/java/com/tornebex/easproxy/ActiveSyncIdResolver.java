/*
 * Binds an ActiveSync ID to exactly one device found through a configurable property value, stored
 * as that device's "ActiveSync ID" property. resolveActiveSyncId queries devices whose configured
 * property equals propertyValue. It drops those that already carry a non-empty ActiveSync ID and
 * proceeds only when one candidate remains. It then inserts a new property row or updates the
 * existing one. The chosen device and property are kept in fields, so the insert and update
 * helpers rely on resolveActiveSyncId having set them first.
 */
package com.tornebex.easproxy;

import com.tornebex.easproxy.config.EASProxyConfiguration;
import com.tornebex.easproxy.db.DataBaseAccess;
import com.tornebex.easproxy.db.dto.DeviceDto;
import com.tornebex.easproxy.db.dto.DevicePropertyDto;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final  class ActiveSyncIdResolver {

	private static Log logger = LogFactory.getLog(ActiveSyncIdResolver.class);
	private DataBaseAccess dbAccess;
	private EASProxyConfiguration config;
	
	private String activeSyncId;
	private String propertyValue;
	private DeviceDto matchingDevice;
	private DevicePropertyDto activeSyncDevProp;
	
	public ActiveSyncIdResolver(String activeSyncId, String propertyValue) {	
		logger.debug("ActiveSyncIdResolver()");	
		this.activeSyncId = activeSyncId;
		this.propertyValue = propertyValue;
		dbAccess = DataBaseAccess.getInstance();
		config = EASProxyConfiguration.getInstance();
	}
	
	/**
	 * Returns false when zero or several candidates remain, otherwise the insert or update result.
	 * Example: two devices share the value and one already has ID "X"; the filter leaves one, so
	 * resolution proceeds.
	 */
	public boolean resolveActiveSyncId() {
		logger.info("resolveActiveSyncId()");
		boolean success = false;
		
		List<DeviceDto> matchingDevices = searchMatchingDevices();
		if(matchingDevices.size() == 0) {
			success = false;
			logger.info("failed to resolve active sync id '" + activeSyncId + "', could not find a matching device");
		}
		else if(matchingDevices.size() > 1) {
			success = false;
			logger.info("failed to resolve active sync id '" + activeSyncId + "', found  " +
					matchingDevices.size()+ " matching devices, but should be exactly one");
		}
		else {
			matchingDevice = matchingDevices.get(0);
			logger.info("found one matching device for active sync id " + activeSyncId);
			logger.debug("matching device is " + matchingDevice);
			// A remaining device may still own a property row whose value is null or empty; that
			// row is updated rather than a second one inserted.
			activeSyncDevProp = searchActiveSyncIdProperty(matchingDevice);
			if(activeSyncDevProp == null) {
				success = insertActiveSyncId();
			} else {
				success = updateActiveSyncId();
			}
		}
		
		return success;
	}
	
	private List<DeviceDto> searchMatchingDevices() {
		logger.debug("searchMatchingDevices()");
		List<DeviceDto> matchingDevices = dbAccess.queryDevicesUsingPropertyValue(config.getActiveSyncIdResolverProperty(),  propertyValue);
		
		// if a matching device has a valid active sync id we can remove it from the list of matching devices
		List<DeviceDto> toRemove = new ArrayList<DeviceDto>();
		for(DeviceDto device : matchingDevices) {
			DevicePropertyDto activeSyncId = searchActiveSyncIdProperty(device);
			// Only a non-null, non-empty value counts as assigned, so a device with an empty
			// ActiveSync ID row stays a candidate.
			if(activeSyncId != null && activeSyncId.getPropertyValue() != null && activeSyncId.getPropertyValue().length() > 0) {
				logger.debug(device + " has a valid active sync id, removing it from matching results");
				toRemove.add(device);
			}
		}
		// Removal happens after the loop because removing inside the for-each would disturb its
		// iteration.
		matchingDevices.removeAll(toRemove);
		
		return matchingDevices;
	}	
	
	private DevicePropertyDto searchActiveSyncIdProperty(DeviceDto device) {
		logger.debug("searchActiveSyncIdProperty()");
		return dbAccess.queryDeviceProperty(device, "ActiveSync ID");
	}
	
	private boolean insertActiveSyncId() {
		logger.info("insertActiveSyncId()");
		
		// The insert path starts tan at 0 and stamps the current date; matchingDevice must already
		// be set.
		activeSyncDevProp = new DevicePropertyDto();
		activeSyncDevProp.setDeviceId(matchingDevice.getDeviceId());
		activeSyncDevProp.setPropertyKey("ActiveSync ID");		
		activeSyncDevProp.setPropertyValue(activeSyncId);	
		activeSyncDevProp.setType("device");
		activeSyncDevProp.setTan(0);
		activeSyncDevProp.setInsertDate(new Date(System.currentTimeMillis()));
		
		boolean success = dbAccess.insertNewDeviceProperty(activeSyncDevProp, matchingDevice);
		return success;
	}
	
	private boolean updateActiveSyncId() {
		logger.info("updateActiveSyncId()");
		activeSyncDevProp.setPropertyValue(activeSyncId);
		// Each update raises tan by one, so after an insert at 0 it counts overwrites.
		activeSyncDevProp.setTan(activeSyncDevProp.getTan() + 1 );
		
		boolean success = dbAccess.updateDeviceProperty(activeSyncDevProp, matchingDevice);
		return success;
	}
}
