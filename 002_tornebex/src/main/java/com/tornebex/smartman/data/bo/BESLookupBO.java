package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.communication.blackberry.BESAPIApiCallException;
import com.tornebex.smartman.communication.blackberry.BESAPIHandler;
import com.tornebex.smartman.communication.blackberry.BESAPIUser;
import com.tornebex.smartman.data.bo.exception.BESDeviceImportException;
import com.tornebex.smartman.data.bo.exception.BESLookupException;
import com.tornebex.smartman.data.bo.exception.BESMisconfiguredException;
import com.tornebex.smartman.data.bo.exception.IllegalObjectAccessException;
import com.tornebex.smartman.tools.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Exposes methods for looking up devices in BES service connected to a customer
 * and importing them.
 */
public class BESLookupBO {

  private static final Log logger = LogFactory.getLog(BESLookupBO.class);
  
  private Integer customerId;

  /**
   * Looks up BES users that have a device and returns them as lookup results.
   * 
   * @param filter
   *          filter to use for finding devices
   * @return list of devices in BES
   * @throws BESLookupException
   *           on any errors
   * @throws BESMisconfiguredException
   *           if BES under the configured and given customerId is not correctly
   *           configured
   */
  public List<BESLookupResult> getList(BESLookupFilter filter) throws BESLookupException, BESMisconfiguredException {
    // The customer must be set with setCustomerId before lookups; no customer is ever derived from
    // the filter.
    if (customerId == null) {
      throw new BESLookupException(new IllegalObjectAccessException("illegal method access with customerId=" + customerId));
    }

    logger.debug("looking up devices in BES with filter=\"" + filter + "\"");

    // need a customer object, get the customer
    CustomerBO customerBo = new CustomerBO();
    Customer customer = null;

    try {
      customer = customerBo.getDetailed(customerId);
    } catch (Exception e) {
      throw new BESLookupException("could not find customer with id=" + customerId);
    }

    String besUrl = customer.getPropertyValue("bes.url");
    String besUsername = customer.getPropertyValue("bes.username");

    // this is encrypted
    String besPassword = BoUtil.getInstance().decryptValue(customer.getPropertyValue("bes.password"));

    if (besUrl == null || besUrl.length() == 0 || besUsername == null || besUsername.length() == 0 || besPassword == null || besPassword.length() == 0) {
      throw new BESMisconfiguredException("BES connection properties are not correctly configured");
    }

    /*
     * Get BES connect timeout
     */
    Integer connectTimeout = null;

    try {
      // A missing or non-numeric timeout leaves null, which the handler receives as-is in place of
      // a number.
      String tmp = customer.getPropertyValue("bes.connectTimeout");
      if (tmp != null)
        connectTimeout = Integer.parseInt(tmp);
    } catch (Exception e) {
      logger.warn("could not get number from customer properties for parameter \"bes.connectTimeout\", using default", e);
      connectTimeout = null;
    }

    /*
     * Get BES read timeout
     */
    Integer receiveTimeout = null;

    try {
      String tmp = customer.getPropertyValue("bes.receiveTimeout");
      if (tmp != null)
        receiveTimeout = Integer.parseInt(tmp);
    } catch (Exception e) {
      logger.warn("could not get number from customer properties for parameter \"bes.receiveTimeout\", using default", e);
      receiveTimeout = null;
    }

    List<BESAPIUser> users = null;

    try {
      BESAPIHandler apiHandler = new BESAPIHandler(besUrl, besUsername, besPassword, connectTimeout, receiveTimeout);

      // A null filter lists all BES users instead of searching by name and email.
      if (filter != null) {
        users = apiHandler.findUsers(filter.getUserName(), filter.getEmailAddress());
      } else {
        users = apiHandler.getAllUsers();
      }

      List<BESLookupResult> ret = new ArrayList<BESLookupResult>();
      for (BESAPIUser besapiUser : users) {
        try {
          // Only users with a device are returned; a user whose device query throws is logged and
          // left out instead of aborting the lookup.
          if (besapiUser.getDevice() != null && besapiUser.getDevice().getDevice() != null)
            ret.add(new BESLookupResult(besapiUser));
        } catch (BESAPIApiCallException e) {
          logger.info("could not get device of bes user \"" + besapiUser + "\"");
        }
      }

      logger.debug("found " + ret.size() + " results");

      return ret;
    } catch (Exception e) {
      // Any failure, including the handler's own errors, is wrapped as a lookup exception.
      throw new BESLookupException("could not lookup BES users", e);
    }
  }

  /**
   * Imports BES devices to device management system into a DeviceGroup. If the
   * device is already imported (under same BES User ID), the existing device is
   * updated. A list of found devices should be fetched with getList() and the
   * found devices should be selected for import. The created devices will get a
   * "BES User ID" property to associate existing devices to BES devices.
   * 
   * @param devices
   *          devices to import
   * @param template
   *          template for creating new devices
   * @param group
   *          group to import the devices to
   * @param importedBy
   *          username of user that imported the devices
   * @throws BESDeviceImportException
   *           on import errors
   */
  public void importDevices(List<BESLookupResult> devices, DeviceTemplate template, DeviceGroup group, String importedBy) throws BESDeviceImportException {
    logger.debug("importing " + devices.size() + " devices from BES lookup into device group \"" + group + "\"");

    // The target group must belong to the customer set on this object; a null customer id here
    // throws NullPointerException rather than the access exception.
    if (!group.getDeviceGroupDTO().getCustomerId().equals(customerId)) {
      throw new BESDeviceImportException(new IllegalObjectAccessException("illegal method access with customerId=" + customerId));
    }

    DeviceBO deviceBo = new DeviceBO();
    deviceBo.setCustomerId(customerId);
    DeviceUtils devUtils = new DeviceUtils();

    DeviceSortFilter filter = new DeviceSortFilter();
    // Existing devices are matched by the "BES User ID" property; the same filter object is reused
    // with a new value per device.
    filter.setPropertyKeys(new String[] { "BES User ID" });

    for (BESLookupResult toImport : devices) {
      Device[] alreadyExisting = null;

      try {
        logger.debug("trying to import BES device \"" + toImport + "\"");

        filter.setPropertyValues(new String[] { String.valueOf(toImport.getUserId()) });

        alreadyExisting = deviceBo.getList(filter);
      } catch (Exception e) {
        throw new BESDeviceImportException("could not get list of existing devices with BES User ID=" + toImport.getUserId(), e);
      }

      // More than one match stops the whole import; devices before this one stay saved.
      if (alreadyExisting.length > 1) {
        throw new BESDeviceImportException("found multiple devices already existing with BES User ID=" + toImport.getUserId());
      }

      Device device = null;

      // If device already exists, update it. If not, create a new one and
      // add properties
      if (alreadyExisting.length == 1) {
        logger.debug("a device with BES User ID=" + toImport.getUserId() + " already exists, will be updated");

        device = alreadyExisting[0];
      } else {
        logger.debug("no device with BES User ID=" + toImport.getUserId() + " exists, will be created");

        device = deviceBo.createDetailedFromTemplate(template);

        // Only new devices get the BES User ID and IMEI; an existing device keeps its earlier
        // IMEI.
        devUtils.setProperty(device.getDeviceDTO(), "BES User ID", String.valueOf(toImport.getUserId()), "server");

        if (toImport.getSerialNumber() != null && toImport.getSerialNumber().length() > 0) {
          devUtils.setProperty(device.getDeviceDTO(), "IMEI", String.valueOf(toImport.getSerialNumber()), "device");
        }
      }

      // Name, description and groups are overwritten on existing devices too, so the device ends
      // up only in this group.
      device.setName(toImport.getUserName());
      device.setDescription(toImport.getEmailAddress());
      device.setGroups(new DeviceGroup[] { group });

      try {
        // Each device is saved on its own, so an error here leaves earlier devices imported and
        // later ones untouched.
        deviceBo.setDetailed(device, importedBy);
      } catch (Exception e) {
        throw new BESDeviceImportException("could not save imported device from BES, device=\"" + device + "\"", e);
      }
    }
  }

  /**
   * Gets customer ID which is used for creating devices.
   * 
   * @return customerId associated with this BES lookup bo
   */
  public Integer getCustomerId() {
    return customerId;
  }

  /**
   * Sets customer ID which will be used for looking up and importing devices.
   * 
   * @param customerId
   *          to set
   */
  public void setCustomerId(Integer customerId) {
    this.customerId = customerId;
  }

}
