/*
 * Handles a device's reply listing its installed provisioning profiles. It builds a configuration
 * from resultPlist without the CommandUUID, Status and UDID keys and saves it to a per-device file
 * through the file data DAO. It passes that file's path to
 * DeviceBO.retrieveDeviceInformationFromFiles, then appends one InstalledProfileDTO per entry of
 * the ProvisioningProfileList to the device. Finally it stores the reply's Status on the command
 * and persists it with updateCommandDto.
 */
package com.tornebex.smartman.iosmdm.resulthandler;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.DeviceBO;
import com.tornebex.smartman.data.dao.FileDataDAO;
import com.tornebex.smartman.data.dao.InstalledProfileDTO;
import com.tornebex.smartman.data.dao.SmDTOFactory;
import com.tornebex.smartman.iosmdm.exception.ResponseHandlerException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.commons.configuration.plist.XMLPropertyListConfiguration;

public class IOSMDMProvisioningProfileListResultHandler extends
		IOSMDMAbstractCommandResultHandler {

	private static final String PARAM_PROFILELIST = "ProvisioningProfileList";
	private static final String PARAM_COMMANDUUID = "CommandUUID";
	private static final String PARAM_STATUS = "Status";
	private static final String PARAM_UDID = "UDID";

	private static final String PARAM_PAYLOADDISPLAYNAME = "Name";
	private static final String PARAM_PAYLOADUUID = "UUID";	

	public short doProcessResult() throws ResponseHandlerException {
		logger.debug("IOSMDMProvisioningProfileListResultHandler doProcessResult()");		
		// The envelope keys are cleared on a new configuration built from resultPlist, and the
		// Status later stored on the command is still read from resultPlist itself.
		XMLPropertyListConfiguration clone = new XMLPropertyListConfiguration(resultPlist);
		clone.clearProperty(PARAM_COMMANDUUID);
		clone.clearProperty(PARAM_STATUS);
		clone.clearProperty(PARAM_UDID);

		OutputStream out = null;
		File file = new File(DeviceBO.PATH_DEVICE, "iosmdm_provprofilelist.xml");

		try {
			FileDataDAO fileDataDao = BoUtil.getInstance().getCoreFileDataDAO();
			out = fileDataDao.getOutputStream(deviceDTO, file);
			clone.save(out);
			
			final DeviceBO deviceBo = new DeviceBO(factory, fileDataDao);
			// The same file name is handed to DeviceBO here as a path string built from
			// DeviceBO.PATH_DEVICE.
			deviceBo.retrieveDeviceInformationFromFiles(deviceDTO, new String[]{DeviceBO.PATH_DEVICE + "iosmdm_provprofilelist.xml"});	
			
			try {
				Object tmpObject = clone.getProperty(PARAM_PROFILELIST);
				
				// If the key is missing or not a list, only an error is logged and no profiles are
				// added. Any parse exception is caught by the inner handler, so the command result
				// is still recorded.
				if (tmpObject instanceof List<?>) {
					SmDTOFactory dtoFactory = BoUtil.getInstance().getCoreDtoFactory();
					@SuppressWarnings("unchecked")
					List<XMLPropertyListConfiguration> profileList = (List<XMLPropertyListConfiguration>)tmpObject;
					
					for (XMLPropertyListConfiguration config : profileList) {
						InstalledProfileDTO profile = dtoFactory.createInstalledProfileDTO(deviceDTO);
						profile.setUuid(config.getString(PARAM_PAYLOADUUID, ""));
						profile.setName(config.getString(PARAM_PAYLOADDISPLAYNAME, ""));
						// Only UUID and Name are read from each entry, and each defaults to an
						// empty string when missing. Identifier and version are always set empty.
						profile.setIdentifier("");
						profile.setVersion("");
						deviceDTO.getInstalledProfiles().add(profile);
					}
				} else {
					logger.error("could not get parse list of installed provisioning profiles");
				}
			} catch (Exception e) {
				logger.error("could not parse installed provisioning profiles plist", e);
			}
		} catch (Exception e) {
			// Failures in opening, saving or reading the file escape as ResponseHandlerException,
			// which skips the command update below.
			throw new ResponseHandlerException("could not store installed provisioning profiles in file", e);
		} finally {
			// out stays null when getOutputStream fails, so the stream is closed only if it was
			// opened. A close failure is only logged as a warning.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					logger.warn("could not close output stream for file=\"" + file + "\" for device=\"" + deviceDTO + "\"", e);
				}
			}
		}

		if (commandDTO != null) {
			commandDTO.setResult(resultPlist.getString("Status"));
			
			try {
				updateCommandDto();
			} catch (Exception e) {
				logger.error("could not update iosmdmcommand " + commandDTO.getCommandUUID(), e);
				// A persistence failure returns -27 instead of throwing; otherwise the method
				// returns 0.
				return -27;
			}
		}
		
		return 0;
	}
}
