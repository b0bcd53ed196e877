package com.tornebex.smartman.communication.prop;

import com.tornebex.smartman.communication.prop.protocol.request.PropCommRequest;
import com.tornebex.smartman.communication.prop.protocol.response.PropCommResponse;
import com.tornebex.smartman.communication.xml.security.NonceGenerator;
import com.tornebex.smartman.communication.xml.security.authenticator.Sha256Authenticator;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.exception.AuthenticationException;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.DevicePropertyDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.tools.DeviceUtils;

import java.util.Map;

import org.apache.log4j.Logger;

public class PropCommEngineImpl implements PropCommEngine {

  private static Logger logger = Logger.getLogger(PropCommEngineImpl.class);

  /**
   * Always returns a response. The status is 200 on success, 403 for an unknown device or failed
   * login, and 500 for any other exception.
   */
  @Override
  public PropCommResponse processMessage(PropCommRequest propCommRequest) {
    logger
        .info("processMessage() called for request \"" + propCommRequest + "\"");
    // The status starts at 200 and is only ever lowered by the branches below.
    PropCommResponse ret = null;

    // create new response object with 200 OK status
    ret = new PropCommResponse(200);

    SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();

    DeviceDTO device = null;

    try {
      // begin new transaction
      factory.beginTransaction();

      // load device
      device = factory.getDeviceDAO().findDevice(propCommRequest.getDeviceId());

      // initialize boolean which contains the info if the user was
      // successfully authenticated
      boolean loginSuccess = false;

      // An AuthenticationException counts as a failed login, and the rest of the transaction still
      // runs.
      try {
        // create the SHA-256 authenticator
        Sha256Authenticator authenticator = new Sha256Authenticator();

        // authenticate user with request and device data
        loginSuccess =
            authenticator.login(propCommRequest.getAuth(), device);
      } catch (AuthenticationException e) {
        // exception occurred, so the user is not authenticated
        logger.info("could not authenticate device \"" + device + "\"", e);
        loginSuccess = false;
      }

      DeviceUtils utils = new DeviceUtils(factory);

      // generate next nonce and update it in device properties
      String nextNonce = new NonceGenerator().nextAsBase64();
      // The nonce is rotated before the login check. A failed login therefore still stores and
      // returns a new nonce.
      utils.setProperty(device, "XmlCommunicationClientNonce",
          nextNonce, "server");

      // set next nonce into response object
      ret.setNextNonce(nextNonce);

      // if login was successful
      if (loginSuccess) {

        // create shortcut to the map of modified properties
        Map<String, String> devProps = propCommRequest.getModifyProps();

        // for each pair in the map of modified properties
        for (String propKey : devProps.keySet()) {

          // get new property value
          String propValue = devProps.get(propKey);

          // update property in dao object
          utils.setProperty(device, propKey, propValue,
              "device");

          logger.debug("updating device property \"" + propKey + "\" to \""
              + propValue + "\" for device \"" + device + "\"");
        }

        // check if device has location
        boolean locationAvailable = false;
        // The collection is untyped, so entries that are not DevicePropertyDTO are skipped.
        for (Object obj : device.getDeviceProperties()) {
          if (obj instanceof DevicePropertyDTO &&
              "location".equals(((DevicePropertyDTO) obj).getPropertyKey())) {
            locationAvailable = true;
            break;
          }
        }
        // The stored value is epoch milliseconds as a decimal string, e.g. "1700000000000". It is
        // only written when a location property is present.
        if (locationAvailable) {
          utils.setProperty(device, "locationSyncDate",
              String.valueOf(System.currentTimeMillis()),
              "device");
        }
      } else {
        // login failed, so set status code to 403
        logger
            .info("device credentials are incorrect, access denied for device \""
                + device + "\"");
        // Only the property updates are skipped here. The nonce change above is still committed
        // below.
        ret.setStatusCode(403);
      }

      // update device dao object
      utils.updateDeviceInTransaction(device, "[system]");

      // commit changes
      factory.commitTransaction();
    } catch (DtoNotFoundException e) {
      // rollback transaction on exception
      factory.rollbackTransaction();

      // An unknown device id gets the same 403 as bad credentials.
      logger.warn("could not find device with id=\""
          + propCommRequest.getDeviceId() + "\", access denied");
      ret.setStatusCode(403);
    } catch (Exception e) {
      // rollback transaction on exception
      factory.rollbackTransaction();

      // Any other failure rolls back everything written in this transaction, including the stored
      // nonce. A null modifyProps map ends up here.
      logger.warn("could not update device properties of device with id=\""
          + propCommRequest.getDeviceId() + "\"", e);
      ret.setStatusCode(500);
    }

    // return the generated or modified response object
    return ret;
  }

}
