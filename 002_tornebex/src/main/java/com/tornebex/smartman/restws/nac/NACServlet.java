/*
 * Serves two authenticated GET endpoints that report the network access state of managed devices
 * as JSON. doGet checks the session token header and resolves the caller's login data. It then
 * dispatches on the path info to getMacAddresses or getDeniedUsers. Each of these builds a
 * DeviceSortFilter scoped to the caller's customer, or to all customers for MTA_CUSTOMER_ID, and
 * selects devices inside a short transaction. It then reads per-device properties through
 * DeviceUtils to classify each device. An invalid token gives 401, an unknown path 400 and any
 * failure while building or writing a result 500.
 */
package com.tornebex.smartman.restws.nac;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.Customer;
import com.tornebex.smartman.data.bo.DeviceSortFilter;
import com.tornebex.smartman.data.dao.DeviceDAO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.restws.login.LoginData;
import com.tornebex.smartman.restws.login.LoginServlet;
import com.tornebex.smartman.tools.DeviceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * return mac addresses of allowed and denied devices<br>
 * return list of users with denied devices (admin action or compliance violation)
 */
public class NACServlet extends HttpServlet {
   /**
    * Reason texts placed in responses: a "Network access allowed" value of "0" maps to
    * DENIED_BY_ADMIN, and "3" maps to DENIED_DUE_VIOLATION.
    */
   public static final String DENIED_BY_ADMIN = "denied by admin";
   public static final String DENIED_DUE_VIOLATION = "denied due to a compliance violation";
   private static final long serialVersionUID = 1792344116604477923L;

   private static transient Log logger = LogFactory.getLog(NACServlet.class);

   private static final String CONTENT_TYPE_JSON = "application/json";
   private static final String CHARACTER_ENCODING = "UTF-8";
   /**
    * The bare and trailing-slash forms of each path are both accepted; any other path info,
    * including none, falls through to 400.
    */
   private static final String PATH_MAC_REQUEST_1 = "/mac";
   private static final String PATH_MAC_REQUEST_2 = "/mac/";
   private static final String PATH_USER_REQUEST_1 = "/denieduser";
   private static final String PATH_USER_REQUEST_2 = "/denieduser/";
   /**
    * Platform-specific keys are read only when a device has no usable generic "Wi-Fi MAC address"
    * property; the device's platform string picks which one.
    */
   private static final String MAC_PROP_NAME_ANDROID = "WiFi MAC";
   private static final String MAC_PROP_NAME_IOS = "WiFiMAC";
   private static final String MAC_PROP_NAME_WP = "MAC address";

   @Override
   protected void doGet(final HttpServletRequest req, final HttpServletResponse resp)
      throws ServletException, IOException {
      logger.debug("doGet()");
      final String authToken = req.getHeader("X-SMCRS-Auth-Session");
      // When the token is reported expired or invalid, the request ends with 401 and no body,
      // before any login data or device query is touched.
      if(LoginServlet.isSessionExpired(authToken)) {
         logger.info("received auth token is not valid or expired");
         resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
         return;
      }

      // The login data gives the customer id that scopes both device queries and prefixes the log
      // lines.
      final LoginData ld = LoginServlet.getLoginDataFromCache(authToken);

      final ObjectMapper om = new ObjectMapper();
      final String pathInfo = req.getPathInfo();
      if(PATH_MAC_REQUEST_1.equals(pathInfo) || PATH_MAC_REQUEST_2.equals(pathInfo)) {
         logger.info(ld + "get list of mac addresses");
         try {
            final RSMacResponse response = getMacAddresses(ld);
            // Encoding, content type and status are set before the body is written, because
            // taking the writer fixes the encoding and writing commits the response.
            resp.setCharacterEncoding(NACServlet.CHARACTER_ENCODING);
            resp.setContentType(NACServlet.CONTENT_TYPE_JSON);
            resp.setStatus(HttpServletResponse.SC_OK);
            om.writeValue(resp.getWriter(), response);
         } catch(final Exception e) {
            logger.error("could not handle get list of mac addresses request", e);
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
         }
      } else if(PATH_USER_REQUEST_1.equals(pathInfo) || PATH_USER_REQUEST_2.equals(pathInfo)) {
         logger.info(ld + "get list of denied users");
         try {
            final List<RSDeniedNacUserResponse> response = getDeniedUsers(ld);
            resp.setCharacterEncoding(NACServlet.CHARACTER_ENCODING);
            resp.setContentType(NACServlet.CONTENT_TYPE_JSON);
            resp.setStatus(HttpServletResponse.SC_OK);
            om.writeValue(resp.getWriter(), response);
         } catch(final Exception e) {
            logger.error("could not handle get denied users request", e);
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
         }
      } else {
         logger.info("could not handle do get request for " + ld + " with path \"" + pathInfo + "\"");
         resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
      }
   }

   /**
    * Builds one entry per sAMAccountName owning at least one device matched by the "Network access
    * allowed" filter, listing each such device with its reason. Devices without that account
    * property are skipped, so their denials are not reported. The list order follows HashMap
    * iteration and is not defined.
    */
   private List<RSDeniedNacUserResponse> getDeniedUsers(final LoginData ld) throws Exception {
      final SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();
      final DeviceDAO deviceDao = factory.getDeviceDAO();
      final DeviceSortFilter filter = new DeviceSortFilter();
      // The MTA_CUSTOMER_ID login sees devices of every customer; any other login sees only its
      // own customer's devices.
      if(Customer.MTA_CUSTOMER_ID.equals(ld.getCustomerId())) {
         filter.setFindDevicesOfAllCustomers();
      } else {
         filter.setCustomer(ld.getCustomerId());
      }
      // The same key is given twice so that it can carry the two values "3" and "0" set below; how
      // the pairs combine is decided inside DeviceSortFilter.
      filter.setPropertyKeys(new String[] {
                     "Network access allowed",
                     "Network access allowed"});
      filter.setPropertyValues(new String[] {
                     "3",
                     "0"});
      DeviceDTO[] devices = null;
      // The transaction covers only the select; on failure it is rolled back and the exception
      // rethrown, so doGet answers 500.
      factory.beginTransaction();
      try {
         devices = deviceDao.selectDevice(filter);
         factory.commitTransaction();
      } catch(final Exception e) {
         factory.rollbackTransaction();
         throw e;
      }

      final DeviceUtils utils = new DeviceUtils(factory);
      final Map<String, RSDeniedNacUserResponse> tmpMap = new HashMap<>(devices.length);
      for(final DeviceDTO device : devices) {
         final String samaccountName = utils.getProperty(device, "sAMAccountName");
         if(samaccountName == null || samaccountName.isEmpty())
            continue;
         // Grouping by account name: two matched devices both owned by "user1" give one response
         // whose list holds two denied devices.
         RSDeniedNacUserResponse tmp = tmpMap.get(samaccountName);
         if(tmp == null) {
            tmp = new RSDeniedNacUserResponse();
            tmp.setUserIdentifier(samaccountName);
            tmpMap.put(samaccountName, tmp);
         }
         final RSDeniedDevice deniedDevice = new RSDeniedDevice();
         deniedDevice.setDeviceId(device.getId());

         final String reason = utils.getProperty(device, "Network access allowed");
         // Only "0" counts as an admin denial; any other value, including "3" or a missing
         // property, is reported as a compliance violation.
         if("0".equals(reason)) {
            deniedDevice.setDeniedReason(DENIED_BY_ADMIN);
         } else {
            deniedDevice.setDeniedReason(DENIED_DUE_VIOLATION);
         }
         tmp.getDeniedDevices().add(deniedDevice);
      }
      return new ArrayList<RSDeniedNacUserResponse>(tmpMap.values());
   }

   /**
    * Sorts every device that has a usable MAC into allowed or denied lists, using the same
    * customer scoping and transaction pattern as getDeniedUsers. Devices with no MAC under any of
    * the four keys are logged and left out of both lists.
    */
   private RSMacResponse getMacAddresses(final LoginData ld) throws Exception {
      final SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();
      final DeviceDAO deviceDao = factory.getDeviceDAO();

      final RSMacResponse response = new RSMacResponse();
      List<RSMacEntry> allowed = new ArrayList<RSMacEntry>();
      List<RSMacEntry> denied = new ArrayList<RSMacEntry>();

      final DeviceSortFilter filter = new DeviceSortFilter();
      if(Customer.MTA_CUSTOMER_ID.equals(ld.getCustomerId())) {
         filter.setFindDevicesOfAllCustomers();
      } else {
         filter.setCustomer(ld.getCustomerId());
      }
      filter.setPropertyKeys(new String[] {
                     MAC_PROP_NAME_ANDROID,
                     MAC_PROP_NAME_IOS,
                     MAC_PROP_NAME_WP,
                     "Wi-Fi MAC address"
      });
      // One empty value per key, compared with the "ILike" operator; what that match selects is
      // defined by DeviceSortFilter.
      filter.setPropertyValues(new String[] {"", "", "", ""}, "ILike");
      DeviceDTO[] devices = null;
      factory.beginTransaction();
      try {
         devices = deviceDao.selectDevice(filter);
         factory.commitTransaction();
      } catch(final Exception e) {
         factory.rollbackTransaction();
         throw e;
      }

      final DeviceUtils utils = new DeviceUtils(factory);
      for(final DeviceDTO device : devices) {
         final RSMacEntry entry = new RSMacEntry();
         // The generic property wins when present and is used as read; only a platform fallback
         // value goes through the normalization below.
         String mac = utils.getProperty(device, "Wi-Fi MAC address");
         if(mac == null || mac.isEmpty()) {
            // fall back to the platform specific mac properties
            if("android".equals(device.getOsDTO().getPlatform())) {
               mac = utils.getProperty(device, MAC_PROP_NAME_ANDROID);
            } else if("iphone".equals(device.getOsDTO().getPlatform())) {
               mac = utils.getProperty(device, MAC_PROP_NAME_IOS);
            } else if("windowsphone".equals(device.getOsDTO().getPlatform())) {
               mac = utils.getProperty(device, MAC_PROP_NAME_WP);
            }
            if(mac == null || mac.isEmpty()) {
               logger.warn("could not find mac device property for device \"" + device + "\"");
               continue;
            } else {
               // Strips every non-alphanumeric character and upper-cases the rest, e.g.
               // "aa:bb-cc.dd:ee:ff" becomes "AABBCCDDEEFF".
               mac = mac.replaceAll("[^A-Za-z0-9]", "").toUpperCase();
            }
         }
         // The id is narrowed to int and then boxed as a Long for the entry.
         entry.setDeviceId(new Long(device.getId().intValue()));
         entry.setMac(mac);

         // "0" means denied by admin, "3" means denied for violation, and any other value,
         // including a missing property, puts the device in the allowed list.
         if("0".equals(utils.getProperty(device, "Network access allowed"))) {
            entry.setDeniedReason(DENIED_BY_ADMIN);
            denied.add(entry);
         } else if("3".equals(utils.getProperty(device, "Network access allowed"))) {
            entry.setDeniedReason(DENIED_DUE_VIOLATION);
            denied.add(entry);
         } else {
            allowed.add(entry);
         }
      }
      // Both lists are always set, possibly empty, so the response never carries null lists.
      response.setAllowed(allowed);
      response.setDenied(denied);

      return response;
   }
}
