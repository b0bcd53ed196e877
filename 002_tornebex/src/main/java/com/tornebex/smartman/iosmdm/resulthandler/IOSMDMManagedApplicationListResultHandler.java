/*
 * Processes a device's managed-application-list reply. The plist is flattened into one
 * ManagedAppInfo per app identifier, and each app's status and flags are copied onto the device's
 * installed apps. Each pending installation, stored as an "appinstallationprogress" device
 * property, is then checked against those reports. Installations in a final state, or not reported
 * at all, get their command result and transition updated, their VPP redemption code marked used
 * or released, and their property removed; the others only get their last-seen status stored back.
 * Unused redemption codes reported by the device are released first, and the flag this sets on the
 * shared AppInstallationInfo stops the later step from marking the same code as used.
 */
package com.tornebex.smartman.iosmdm.resulthandler;

import com.tornebex.smartman.data.bo.IOSMDMCommandFilter;
import com.tornebex.smartman.data.dao.DevicePropertyDTO;
import com.tornebex.smartman.data.dao.IOSMDMCommandDAO;
import com.tornebex.smartman.data.dao.IOSMDMCommandDTO;
import com.tornebex.smartman.data.dao.InstalledAppDTO;
import com.tornebex.smartman.data.dao.TransitionDAO;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.iosmdm.VppCodeUtils;
import com.tornebex.smartman.iosmdm.exception.ResponseHandlerException;
import com.tornebex.smartman.iosmdm.managedapp.AppInstallationInfo;
import com.tornebex.smartman.tools.DeviceUtils;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.plist.XMLPropertyListConfiguration;

public class IOSMDMManagedApplicationListResultHandler extends IOSMDMAbstractCommandResultHandler {

   private final static String PARAM_MANAGEDAPPLIST = "ManagedApplicationList";
   private final static String PARAM_MANAGEMENTFLAGS = "ManagementFlags";
   private final static String PARAM_STATUS = "Status";
   private final static String PARAM_UNUSEDREDEMPTIONCODE = "UnusedRedemptionCode";
   private final static String STATUS_NEEDSREDEMPTION = "NeedsRedemption";
   private final static String STATUS_MANAGEDBUTUNINSTALLED = "ManagedButUninstalled";
   private final static String STATUS_MANAGED = "Managed";
   private final static String STATUS_UNKNOWN = "Unknown";
   private final static String STATUS_USERINSTALLEDAPP = "UserInstalledApp";
   private final static String STATUS_USERREJECTED = "UserRejected";
   private final static String STATUS_FAILED = "Failed";
   /**
    * Limit in milliseconds (300000) for how long an app may stay ManagedButUninstalled before its
    * installation is closed, counted from when that status was first stored.
    */
   private final static int MAX_MANAGEDBUTUNINSTALLED_DURATION = 5 * 60 * 1000; // 5 minutes
   /**
    * Command result stored for a pending installation whose app is absent from the reply.
    */
   public final static String STATUS_NOTREPORTED = "AppStatusNotReported";

   @Override
   public short doProcessResult() throws ResponseHandlerException {
      // Stays 0 unless saving this command's own record fails, in which case -27 is returned.
      short errorCode = 0;

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DeviceUtils deviceUtil = new DeviceUtils(factory);

      try {
         resultPlist.save(baos);
      } catch (ConfigurationException e) {
         logger.error("could not save plist", e);
      }

      // first, walk through ManagedApplicationList to map the managed apps on the device
      Map<String, ManagedAppInfo> reportedApps = parseResult(resultPlist);

      // Keyed by app identifier. The same objects are used by both loops below, so changes made in
      // the first loop are seen in the second.
      Map<String, AppInstallationInfo> appInstallationInfo = getAppInstallationInfoForDevice();

      for (String identifier : reportedApps.keySet()) {
         ManagedAppInfo info = reportedApps.get(identifier);

         // "NoRedemptionCodesAvailable" is a marker rather than a code, so only real codes are
         // released here.
         if (info.getUnusedRedemptionCode() != null && !"NoRedemptionCodesAvailable".equals(info.getUnusedRedemptionCode())) {

            logger.debug("resetting status to \"available\" and removing UDID for redemption code \"" +
                  info.getUnusedRedemptionCode() + "\", because it was reported as unused");

            // this redemption code was not used, free it
            if (appInstallationInfo.containsKey(identifier)) {
               AppInstallationInfo installationInfo = appInstallationInfo.get(identifier);

               try {
                  // free reserved redemption code
                  VppCodeUtils.updateVppRedemptionCodeStatus(factory,
                                                             installationInfo.getRcsObjectId(),
                                                             null,
                                                             "available",
                                                             info.getUnusedRedemptionCode());

                  // Marks the code as released so the final-state step below will not set it back
                  // to "used" for this installation.
                  installationInfo.setRedemptionCodeUnused(true);

                  // update installation info
                  deviceUtil.setProperty(deviceDTO,
                                         installationInfo.getIdentifier(),
                                         installationInfo.writeToXml(),
                                         "appinstallationprogress");
               }
               catch (Exception e) {
                  logger.error("could not reset unused redemption code \"" + info.getUnusedRedemptionCode() + "\" (rcsObjectId=" + installationInfo.getRcsObjectId() + ") to status " + "available",
                               e);
               }
            }
            else {
               logger.warn("could not reset unused redemption code \"" + info.getUnusedRedemptionCode() + "\", because device \"" +
                           deviceDTO + "\" has no information for app identifier \"" + identifier + "\"");
            }
         }

         logger.debug("checking installed apps for identifier \"" + identifier + "\" to set status to \"" +
                      info.getStatus() + "\" and management flags to \"" + info.getMgmtFlags() + "\"");
         // Only the first installed app with a matching identifier is updated; reported apps with
         // no installed-app record are left out.
         for (InstalledAppDTO app : deviceDTO.getInstalledApps()) {
            if (app.getIdentifier().equals(identifier)) {
               app.setManagementFlags(info.getMgmtFlags());
               app.setStatus(info.getStatus());
               break;
            }
         }
      }

      // keep a list of device properties to remove.
      Set<String> installationInfosToRemove = new HashSet<String>();
      // check appInstallationInfo for all managed apps which we tried to deploy
      for (AppInstallationInfo installationInfo : appInstallationInfo.values()) {

         // try to get app status from reported apps
         ManagedAppInfo managedApp = reportedApps.get(installationInfo.getIdentifier());

         boolean managedButInstalledTooLong = false;
         // Both the current and the stored status must be ManagedButUninstalled, and the stored
         // timestamp only moves when the status changes, so this measures time since the status
         // first appeared. For example, first stored at t and reported again at t plus 6 minutes
         // gives 360000 > 300000, so the installation is closed.
         if (managedApp != null &&
             STATUS_MANAGEDBUTUNINSTALLED.equals(managedApp.getStatus()) &&
             STATUS_MANAGEDBUTUNINSTALLED.equals(installationInfo.getLastReportedStatus()) &&
             System.currentTimeMillis() - installationInfo.getLastReportedStatusTimestamp() > MAX_MANAGEDBUTUNINSTALLED_DURATION) {
            logger.info("app installation \"" + installationInfo + "\" on device \"" + deviceDTO +
                        "\" reported status " + STATUS_MANAGEDBUTUNINSTALLED + " for too long, most likely status will not change anymore. Task will fail.");
            managedButInstalledTooLong = true;
         }

         // define which states indicate that the installation task is completed (or the app was not reported at all)
         if (managedApp == null ||
             (managedApp.getStatus().equals(STATUS_MANAGED) ||
              managedApp.getStatus().equals(STATUS_FAILED) ||
              managedApp.getStatus().equals(STATUS_NEEDSREDEMPTION) ||
              managedApp.getStatus().equals(STATUS_USERINSTALLEDAPP) ||
              managedApp.getStatus().equals(STATUS_USERREJECTED) ||
              managedApp.getStatus().equals(STATUS_UNKNOWN) ||
              (managedApp.getStatus().equals(STATUS_MANAGEDBUTUNINSTALLED) && managedButInstalledTooLong))) {

            try {
               String redemptionCode = installationInfo.getRedemptionCode();

               if (managedApp != null) {

                  //TODO also check, if device is still in the same customer and location
                  // --> otherwise, don't update the status. device will probably swap back soon
                  // also here, update usage of redemption code
                  boolean managed = STATUS_MANAGED.equals(managedApp.getStatus()); // only set redemption code to used if app was installed
                  // A code is marked used only when the app reached Managed, the code is real and
                  // non-empty, and it was not reported as unused in the first loop.
                  if (redemptionCode != null && ! redemptionCode.isEmpty() && managed && !redemptionCode.equals("NoRedemptionCodesAvailable") && !installationInfo.isRedemptionCodeUnused())
                  {
                     // update used redemption codes for VPP
                     String udidColumnContent = deviceDTO.getName() +
                        " (" + deviceUtil.getProperty(deviceDTO, "UDID") + ")";

                     VppCodeUtils.updateVppRedemptionCodeStatus(factory,
                                                                installationInfo.getRcsObjectId(),
                                                                udidColumnContent,
                                                                "used",
                                                                redemptionCode);

                  }
                  // An installed app maps to "Acknowledged"; every other final state is stored as
                  // the device's own status string.
                  String cmdStatus = (managed) ? "Acknowledged" : managedApp.getStatus();
                  updateInstallationCommand(installationInfo.getTransitionId(), installationInfo.getCommandUUID(), cmdStatus);
               }
               else {
                  // app was not reported, free the redemption code again
                  if (redemptionCode != null && ! redemptionCode.isEmpty() && !redemptionCode.equals("NoRedemptionCodesAvailable"))
                  {
                     VppCodeUtils.updateVppRedemptionCodeStatus(factory,
                                                                installationInfo.getRcsObjectId(),
                                                                null,
                                                                "available",
                                                                redemptionCode);
                  }

                  updateInstallationCommand(installationInfo.getTransitionId(), installationInfo.getCommandUUID(), STATUS_NOTREPORTED);
               }

               // Every closed installation sets its transition to state 8, whether it succeeded or
               // not.
               updateTransitionState(installationInfo.getTransitionId(), (short) 8);
               // Removal is scheduled only after the code and both updates succeed; if any of them
               // throws, the catch below leaves the property in place and the installation stays
               // pending.
               installationInfosToRemove.add(installationInfo.getIdentifier());
            }
            catch (Exception e) {
               logger.error("could not update command with uuid=\"" + installationInfo.getCommandUUID() +
                            "\" or transition with id=\"" + installationInfo.getTransitionId() + "\"", e);
            }
         }
         else {
            // The timestamp moves only on a status change, which keeps the start time that the
            // ManagedButUninstalled limit is measured from.
            if (!managedApp.getStatus().equals(installationInfo.getLastReportedStatus())) {
               installationInfo.setLastReportedStatus(managedApp.getStatus());
               installationInfo.setLastReportedStatusTimestamp(System.currentTimeMillis());
            }

            // also update installation info
            try {
               // The property is written back even when the status did not change.
               deviceUtil.setProperty(deviceDTO,
                                      installationInfo.getIdentifier(),
                                      installationInfo.writeToXml(),
                                      "appinstallationprogress");
            }
            catch (Exception e) {
               logger.error("could not create xml from installation info for identifier \"" +
                            installationInfo.getIdentifier() + "\"", e);
            }
         }
      }

      // update device
      DeviceUtils utils = new DeviceUtils(factory);

      // remove properties for completed installations
      for (String toRemove : installationInfosToRemove) {
         // The property is named by the app identifier, the same name setProperty used when
         // writing it.
         utils.removeProperty(deviceDTO, toRemove);
      }

      // finally, update command result
      if (commandDTO != null) {
         // The result is the top-level Status value of the reply.
         commandDTO.setResult(resultPlist.getString(PARAM_STATUS));

         try {
            updateCommandDto();
         }
         catch (Exception e) {
            logger.error("could not update iosmdmcommand " + commandDTO.getCommandUUID(), e);
            // Only this failure reaches the caller; failures in the loops above are logged and
            // processing continues.
            errorCode = -27;
         }
      }

      return errorCode;
   }

   /**
    * Sets the result of the iOS MDM command that matches the device's customer, the command UUID
    * and the transition's object id, in its own transaction. Zero or several matches are logged
    * and nothing is changed. A missing transition, whether null or a DtoNotFoundException, is
    * logged and skipped. IllegalArgumentException and UpdateException roll back and propagate to
    * the caller, which logs them.
    */
   private void updateInstallationCommand(Integer transitionId, String commandUUID, String result) throws Exception {
      logger.debug("updateInstallationCommand()");

      try {
         factory.beginTransaction();

         TransitionDTO transition = factory.getTransitionDAO().findTransition(transitionId);

         if (transition == null) {
            logger.info("could not find transition with id \"" + transitionId + "\", skipping update");
         }
         else {
            // find command
            IOSMDMCommandFilter filter = new IOSMDMCommandFilter();
            filter.setCustomer(deviceDTO.getCustomerId());
            filter.setCommandUUID(commandUUID);
            // The foreign id ties the command to the object the transition refers to.
            filter.setForeignId(transition.getRcsobjectId());

            IOSMDMCommandDAO commandDAO = factory.getIOSMDMCommandDAO();

            IOSMDMCommandDTO[] dtos = commandDAO.selectIOSMDMCommand(filter);
            if (dtos.length != 1) {
               logger.warn("found " + dtos.length + " commands for transition=\"" + transition +
                           "\" and commandUUID=\"" + commandUUID + "\", but should be exactly one");
            }
            else {
               logger.info("updating command for transition=\"" + transition + "\" to result \"" +
                           result + "\"");

               dtos[0].setResult(result);

               commandDAO.updateIOSMDMCommand(dtos[0], "[system]");
            }
         }

         factory.commitTransaction();
      }
      catch (IllegalArgumentException e) {
         factory.rollbackTransaction();
         throw e;
      }
      catch (UpdateException e) {
         factory.rollbackTransaction();
         throw e;
      }
      catch (DtoNotFoundException e) {
         factory.rollbackTransaction();
         logger.info("could not find transition with id \"" + transitionId + "\", skipping update");
      }
   }


   /**
    * Sets a transition's status in its own transaction. A missing transition is logged and
    * skipped; IllegalArgumentException and UpdateException roll back and propagate.
    */
   private void updateTransitionState(Integer transitionId, Short state) throws Exception {
      logger.debug("updateTransitionState()");

      try {
         factory.beginTransaction();

         TransitionDAO transitionDao = factory.getTransitionDAO();
         TransitionDTO transition = transitionDao.findTransition(transitionId);

         if (transition == null) {
            logger.info("could not find transition with id \"" + transitionId + "\", skipping update");
         }
         else {
            logger.info("updating transition \"" + transition + "\" to status \"" + state + "\"");
            transition.setStatus(state);

            transitionDao.updateTransition(transition, "[system]");
         }

         factory.commitTransaction();
      }
      catch (DtoNotFoundException e) {
         factory.rollbackTransaction();
         logger.info("could not find transition with id \"" + transitionId + "\", skipping update");
      }
      catch (IllegalArgumentException e) {
         factory.rollbackTransaction();
         throw e;
      }
      catch (UpdateException e) {
         factory.rollbackTransaction();
         throw e;
      }
   }

   /**
    * Reads every device property of type "appinstallationprogress" into a map keyed by app
    * identifier. Properties whose XML cannot be parsed are logged and skipped, and when two
    * properties share an identifier, the one read last replaces the other.
    */
   private Map<String, AppInstallationInfo> getAppInstallationInfoForDevice() {
      Map<String, AppInstallationInfo> appinstallationInfo = new HashMap<String, AppInstallationInfo>();
      Set<DevicePropertyDTO> devProps = deviceDTO.getDeviceProperties();
      for (DevicePropertyDTO prop : devProps) {
         if ("appinstallationprogress".equals(prop.getType())) {
            AppInstallationInfo installationInfo = null;

            try {
               installationInfo = AppInstallationInfo.readFromXml(prop.getValue());
               appinstallationInfo.put(installationInfo.getIdentifier(), installationInfo);
            }
            catch (Exception e) {
               logger.error("could not parse app installation info from device property \"" + prop + "\"",
                            e);
            }
         }
      }
      return appinstallationInfo;
   }

   /**
    * Builds one ManagedAppInfo per app from the flattened keys under ManagedApplicationList, each
    * key contributing one field. For "ManagedApplicationList.com..acme..app.Status", the prefix
    * and ".Status" are stripped and the doubled dots are collapsed, giving "com.acme.app"; the
    * configuration writes a dot inside a key name as "..". A key ending in none of the three field
    * names is stored under its full key with no field set.
    */
   private Map<String, ManagedAppInfo> parseResult(XMLPropertyListConfiguration resultPlist) {
      Map<String, ManagedAppInfo> reportedApps = new HashMap<String, ManagedAppInfo>();
      for (Iterator iterator = resultPlist.getKeys(PARAM_MANAGEDAPPLIST); iterator.hasNext();) {
         String identifier = (String) iterator.next();
         Integer mgmtFlags = null;
         String status = null;
         String unusedRedemptionCode = null;

         if (identifier.endsWith(PARAM_MANAGEMENTFLAGS)) {
            mgmtFlags = resultPlist.getInt(identifier);

            // replaceFirst takes a regex, so the dot after the list name matches any character; it
            // still removes the separator.
            identifier = identifier.replaceFirst(PARAM_MANAGEDAPPLIST + ".", "");
            identifier = replaceLast(identifier, "." + PARAM_MANAGEMENTFLAGS, "");
            identifier = identifier.replaceAll("\\.\\.", ".");
         }
         else if (identifier.endsWith(PARAM_STATUS)) {
            status = resultPlist.getString(identifier);

            identifier = identifier.replaceFirst(PARAM_MANAGEDAPPLIST + ".", "");
            identifier = replaceLast(identifier, "." + PARAM_STATUS, "");
            identifier = identifier.replaceAll("\\.\\.", ".");
         }
         else if (identifier.endsWith(PARAM_UNUSEDREDEMPTIONCODE)) {
            
            unusedRedemptionCode = resultPlist.getString(identifier);

            identifier = identifier.replaceFirst(PARAM_MANAGEDAPPLIST + ".", "");
            identifier = replaceLast(identifier, "." + PARAM_UNUSEDREDEMPTIONCODE, "");
            identifier = identifier.replaceAll("\\.\\.", ".");
         }
         
         // Entries are merged by identifier, so the separate keys of one app fill the same object
         // in any order.
         ManagedAppInfo app = reportedApps.get(identifier);
         if (app == null) {
            app = new ManagedAppInfo();
            reportedApps.put(identifier, app);
         }
         if (status != null)
            app.setStatus(status);
         if (mgmtFlags != null)
            app.setMgmtFlags(mgmtFlags);
         if (unusedRedemptionCode != null)
            app.setUnusedRedemptionCode(unusedRedemptionCode);

      }
      return reportedApps;
   }

   /**
    * Replaces the last occurrence of toreplace in string with replacement.
    */
   private static String replaceLast(String string, String toreplace, String replacement) {
     // For "com..acme..app.Status" with ".Status", pos is 14 and the result is "com..acme..app".
     // replaceFirst treats toreplace as a regex, but the tail starts at the found text, so its
     // first match is at the start of the tail.
     int pos = string.lastIndexOf(toreplace);
     if (pos > -1) {
       return string.substring(0, pos)
         + string.substring(pos).replaceFirst(toreplace, replacement);
     }
     else {
       return string;
     }
   }

   /**
    * Holds one app's reported fields; any field the reply does not contain stays null.
    */
   class ManagedAppInfo {
      private String status;
      private Integer mgmtFlags;
      private String unusedRedemptionCode;
      
      public String getStatus() {
         return status;
      }

      public void setStatus(String status) {
         this.status = status;
      }

      public Integer getMgmtFlags() {
         return mgmtFlags;
      }

      public void setMgmtFlags(Integer mgmtFlags) {
         this.mgmtFlags = mgmtFlags;
      }
      
      public String getUnusedRedemptionCode()
      {
         return unusedRedemptionCode;
      }

      public void setUnusedRedemptionCode(String unusedRedemptionCode)
      {
         this.unusedRedemptionCode = unusedRedemptionCode;
      }
   }
}
