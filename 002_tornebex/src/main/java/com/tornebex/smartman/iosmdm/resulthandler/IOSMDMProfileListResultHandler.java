/*
 * Stores a device's ProfileList reply and rebuilds the device's installed-profile list from it. A
 * copy of the reply without CommandUUID, Status and UDID is saved as iosmdm_profilelist.xml in the
 * device's file area, and DeviceBO then reads device information from that file. The device's
 * installed profiles are then cleared, and one InstalledProfileDTO is created for each ProfileList
 * entry. Finally, the command record is updated with the reply's Status.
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

public class IOSMDMProfileListResultHandler extends IOSMDMAbstractCommandResultHandler {

   private final static String PARAM_PROFILELIST = "ProfileList";
   private final static String PARAM_COMMANDUUID = "CommandUUID";
   private final static String PARAM_STATUS = "Status";
   private final static String PARAM_UDID = "UDID";

   private final static String PARAM_PAYLOADDISPLAYNAME = "PayloadDisplayName";
   private final static String PARAM_PAYLOADIDENTIFIER = "PayloadIdentifier";
   private final static String PARAM_PAYLOADUUID = "PayloadUUID";
   private final static String PARAM_PAYLOADVERSION = "PayloadVersion";

   @Override
   public short doProcessResult() throws ResponseHandlerException {

      logger.debug("IOSMDMProfileListResultHandler doProcessResult()");

      // remove params from result, which we dont want
      XMLPropertyListConfiguration clone = new XMLPropertyListConfiguration(resultPlist);
      clone.clearProperty(PARAM_COMMANDUUID);
      clone.clearProperty(PARAM_STATUS);
      clone.clearProperty(PARAM_UDID);

      OutputStream out = null;
      File file = new File(DeviceBO.PATH_DEVICE, "iosmdm_profilelist.xml");

      try {
         FileDataDAO fileDataDao = BoUtil.getInstance().getCoreFileDataDAO();
         // The stream is closed in the finally block, whatever the outcome.
         out = fileDataDao.getOutputStream(deviceDTO, file);

         clone.save(out);

         // retrieve updated list from device from file in device path
         DeviceBO deviceBo = new DeviceBO(factory, fileDataDao);
         deviceBo.retrieveDeviceInformationFromFiles(deviceDTO, new String[]{DeviceBO.PATH_DEVICE +
                                                                             "iosmdm_profilelist.xml"});

         // read new contents into DB
         try {
            // Clearing first makes the device list mirror the reply. If parsing fails part-way,
            // only the profiles added so far remain, and the failure is logged without stopping
            // the handler.
            deviceDTO.getInstalledProfiles().clear();

            Object tmpObject = clone.getProperty(PARAM_PROFILELIST);
            // ProfileList must be a list of dictionaries; any other shape, or an absent list,
            // leaves the device with no profiles.
            if (tmpObject instanceof List) {
               SmDTOFactory dtoFactory = BoUtil.getInstance().getCoreDtoFactory();

               @SuppressWarnings("unchecked")
               List<XMLPropertyListConfiguration> profileList =
                  (List<XMLPropertyListConfiguration>) tmpObject;
               for (XMLPropertyListConfiguration config : profileList) {
                  InstalledProfileDTO profile = dtoFactory.createInstalledProfileDTO(deviceDTO);
                  profile.setUuid(config.getString(PARAM_PAYLOADUUID, ""));
                  profile.setName(config.getString(PARAM_PAYLOADDISPLAYNAME, ""));
                  profile.setIdentifier(config.getString(PARAM_PAYLOADIDENTIFIER, ""));
                  // Missing fields default to "" and version 0, so the stored version is then the
                  // string "0".
                  Integer tmpVersion = config.getInteger(PARAM_PAYLOADVERSION, 0);
                  profile.setVersion(tmpVersion.toString());

                  deviceDTO.getInstalledProfiles().add(profile);
               }
            }
            else {
               logger.error("could not get parse list of installed profiles");
            }
         }
         catch (Exception e) {
            logger.error("could not parse installed profiles plist", e);
         }
      }
      catch (Exception e) {
         // A failure while writing or reading back the file aborts the handler with
         // ResponseHandlerException, before the command result is set.
         throw new ResponseHandlerException("could not store installed profiles in file", e);
      }
      finally {
         if (out != null) {
            try {
               out.close();
            }
            catch (IOException e) {
               logger.warn("could not close output stream for file=\"" + file + "\" for device=\"" +
                           deviceDTO + "\"", e);
            }
         }
      }

      if (commandDTO != null) {
         commandDTO.setResult(resultPlist.getString(PARAM_STATUS));

         try {
            updateCommandDto();
         }
         catch (Exception e) {
            logger.error("could not update iosmdmcommand " + commandDTO.getCommandUUID(), e);
            // Returns -27 when the command record cannot be saved.
            return -27;
         }
      }

      return 0;
   }
}
