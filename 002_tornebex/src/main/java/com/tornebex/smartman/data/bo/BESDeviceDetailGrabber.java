package com.tornebex.smartman.data.bo;

import com.rim.applicationattributes.LocaleNameAndDescription;
import com.rim.bes.bas.AutoBackupResultEnumType;
import com.rim.bes.bas.DeviceApplication;
import com.rim.bes.bas.DeviceNetworkTypeEnumType;
import com.rim.bes.bas.ForceLoadResultEnumType;
import com.tornebex.smartman.communication.SyncConnector;
import com.tornebex.smartman.communication.SyncConnectorException;
import com.tornebex.smartman.communication.blackberry.BlackBerryManager;
import com.tornebex.smartman.compliance.ComplianceChecker;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.FileDataDAO;
import com.tornebex.smartman.data.dao.InstalledAppDAO;
import com.tornebex.smartman.data.dao.InstalledAppDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.SmDTOFactory;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.tools.DeviceUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Takes over details from a BES device to the properties, installed apps and
 * compliance state of a device.
 * 
 */
public class BESDeviceDetailGrabber {

  private static final Log logger = LogFactory.getLog(BESDeviceDetailGrabber.class);

  private static final String PROP_SERIAL_NUMBER = "SerialNumber";
  private static final String PROP_PHONE_NUMBER = "PhoneNumber";

  private SmDAOFactory factory;

  public BESDeviceDetailGrabber() {
    factory = BoUtil.getInstance().getCoreDaoFactory();
  }

  /**
   * Transfers details from a Bes Device object to a device.
   * 
   * @param besDevice
   *          the bes device to transfer details from
   * @param device
   *          the device to transfer details to
   */
  public void transferDetails(com.rim.bes.bas.Device besDevice, Device device) {
    // Delegates to the DTO overload, so every rule of that method applies; a null device here
    // fails before that method's null check.
    this.transferDetails(besDevice, device.getDeviceDTO());
  }

  /**
   * Transfers details from a Bes Device object to a device.
   * 
   * @param besDevice
   *          the bes device to transfer details from
   * @param device
   *          the device to transfer details to
   */
  public void transferDetails(com.rim.bes.bas.Device besDevice, DeviceDTO device) {
    logger.debug("transferring details from BES device \"" + besDevice + "\" to device \"" + device + "\"");

    if (device == null || besDevice == null) {
      logger.warn("besDevice or device is null");
      return;
    }

    // Map detail name to methods
    Map<String, Method> methodMap = new HashMap<String, Method>();
    // Only public methods of the BES device class are scanned, including inherited ones such as
    // getClass, whose result matches none of the handled types and is ignored.
    Method[] methods = com.rim.bes.bas.Device.class.getMethods();

    for (Method method : methods) {
      String name = method.getName();
      // Any public getter with no parameters becomes a detail, keyed by its name without "get",
      // e.g. getSerialNumber gives "SerialNumber".
      if (name.startsWith("get") && method.getParameterTypes().length == 0) {
        String suffix = method.getName().substring("get".length());
        methodMap.put(suffix, method);
      }
    }

    Map<String, String> foundProperties = new HashMap<String, String>();
    List<DeviceApplication> installedApps = null;

    // HashMap key order is unspecified, so details are read in no fixed order; nothing below
    // depends on that order except which app list wins.
    for (String detail : methodMap.keySet()) {
      try {
        // Invoke the method
        Object result = methodMap.get(detail).invoke(besDevice);

        // handle simple objects
        if (result instanceof String || result instanceof Long || result instanceof Integer || result instanceof Boolean || result instanceof AutoBackupResultEnumType
            || result instanceof ForceLoadResultEnumType || result instanceof LocaleNameAndDescription || result instanceof DeviceNetworkTypeEnumType) {

          // special handling for serial number -> set phone's serial number
          if (detail.equalsIgnoreCase(PROP_SERIAL_NUMBER)) {
            // The serial number is stored under the device property "IMEI" with its dots removed,
            // matching BESLookupResult.getSerialNumber and the IMEI set on import.
            detail = "IMEI";
            result = ((String) result).replaceAll("\\.", "");

            // A serial number made only of dots becomes empty and is skipped rather than stored as
            // an empty IMEI.
            if (((String) result).length() == 0)
              continue;
          }
          // special handling for phone number
          else if (detail.equalsIgnoreCase(PROP_PHONE_NUMBER)) {
            // A null result never reaches here because instanceof is false for null, so only the
            // empty string is actually skipped.
            if (((String) result) == null || ((String) result).length() == 0) {
              logger.debug("detail " + PROP_PHONE_NUMBER + " is empty, skipping it");
              continue;
            }

            // The stored key differs from the getter name only in case ("Phonenumber"), and dots
            // are removed, e.g. "0171.234" becomes "0171234".
            detail = "Phonenumber";
            result = ((String) result).replace(".", "");
          }

          logger.debug("found detail \"" + detail + "\"=\"" + result + "\"");
          // Enum and locale values are stored through toString, so their stored form follows those
          // classes' toString output.
          foundProperties.put(detail, result.toString());
        }

        // handle calendars
        if (result instanceof Calendar) {
          // The cast assumes every Calendar returned is a GregorianCalendar; any other subclass
          // throws ClassCastException, caught below, and that detail is skipped.
          logger.debug("found detail \"" + detail + "\"=\"" + ((GregorianCalendar) result).toString() + "\"");
          foundProperties.put(detail, ((GregorianCalendar) result).toString());
        }

        // handle apps
        if (result instanceof List<?>) {
          logger.debug("found detail \"" + detail + "\" = [list of " + ((List<?>) result).size() + " entries]");

          // This is a list - check if it's an app list
          for (Object obj : ((List<?>) result)) {
            // If more than one getter returns a list with a DeviceApplication in it, the last one
            // visited in the unordered loop is used.
            if (obj instanceof DeviceApplication) {
              installedApps = (List<DeviceApplication>) result;
            }
          }
        }

      }
      // log the exception thrown by the invoked method itself
      catch (InvocationTargetException ite) {
        // Unwraps the getter's own exception so the log shows the real cause rather than the
        // reflection wrapper.
        logger.warn("could not call method for detail \"" + detail + "\"", ite.getTargetException());
      } catch (Exception e) {
        logger.warn("could not call method for detail \"" + detail + "\"", e);
      }
    }

    // add found properties to device
    saveDeviceProperties(foundProperties, device);

    // update device's os
    try {
      DeviceBO deviceBo = new DeviceBO();
      deviceBo.updateDeviceOs(device);
    } catch (UpdateException ue) {
      logger.warn("could not update device's os, device=\"" + device + "\"", ue);
    }

    // create initial data for device if it is not present
    try {
      FileDataDAO fileDataDao = BoUtil.getInstance().getCoreFileDataDAO();
      SyncConnector bbManager = new BlackBerryManager();

      if (!bbManager.isInitialDeviceDataPresent(device, fileDataDao)) {
        // create them
        bbManager.createInitialDeviceData(device, factory, fileDataDao);
      }
    } catch (SyncConnectorException e) {
      logger.error("could not check or create initial device data for device=\"" + device + "\"", e);
      // Without initial device data the apps, compliance state and properties are not saved at all
      // for this device.
      return;
    }

    // save apps
    try {
      InstalledAppDAO appDao = factory.getInstalledAppDAO();

      // remove all apps from device
      InstalledAppSortFilter appFilter = new InstalledAppSortFilter();
      appFilter.setCustomer(device.getCustomerId());
      appFilter.setDeviceId(device.getId());

      // Deleting old apps and inserting new ones share one transaction, so a failure rolls back to
      // the previous app list.
      factory.beginTransaction();

      for (InstalledAppDTO oldApp : appDao.selectInstalledApp(appFilter)) {
        appDao.deleteInstalledApp(oldApp, "[system]");
      }

      // When no app list was found, the old apps are still deleted, leaving the device with no
      // installed apps.
      if (installedApps != null) {
        // now add all new apps
        SmDTOFactory dtoFactory = BoUtil.getInstance().getCoreDtoFactory();

        for (DeviceApplication app : installedApps) {
          InstalledAppDTO appDto = dtoFactory.createInstalledAppDTO();
          appDto.setCustomerId(device.getCustomerId());
          appDto.setDeviceId(device.getId());
          appDto.setName(app.getName());

          if (app.getApplicationVersion() != null) {
            appDto.setVersion(app.getApplicationVersion());
          } else {
            appDto.setVersion("---");
          }

          // the name is used as identifier
          appDto.setIdentifier(app.getName());
          appDto.setPlatform("blackberry");

          appDao.insertInstalledApp(appDto, "[system]");
        }
      }

      factory.commitTransaction();
    } catch (Exception e) {
      factory.rollbackTransaction();

      logger.error("could not remove old apps or save new apps for device \"" + device + "\"", e);
    }

    // check device compliance
    try {
      ComplianceChecker checker = new ComplianceChecker();
      checker.checkSingleDevice(device, false);
    } catch (Exception e) {
      logger.warn("could not check device compliance, device=\"" + device + "\"", e);
    }

    // now save device properties
    try {
      DeviceUtils devUtils = new DeviceUtils(factory);
      // Device properties reach the store only here; if this update fails, only a warning is
      // logged.
      devUtils.updateDevice(device, "[system]");
    } catch (UpdateException ue) {
      logger.warn("could not save device properties from BES for device=\"" + device + "\"");
    }
  }

  /**
   * Uses DeviceUtils class to save every property of a hashmap to a device.
   * 
   * @param props
   *          properties to set
   * @param device
   *          device to set properties to
   */
  private void saveDeviceProperties(Map<String, String> props, DeviceDTO device) {
    DeviceUtils devUtils = new DeviceUtils(factory);

    for (String propKey : props.keySet()) {
      // Every property is written with source "device", unlike the "server" source used for the
      // BES User ID on import.
      devUtils.setProperty(device, propKey, props.get(propKey), "device");
    }

  }

}
