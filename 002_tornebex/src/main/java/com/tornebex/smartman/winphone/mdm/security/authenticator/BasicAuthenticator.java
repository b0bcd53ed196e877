/*
 * Checks basic credentials: the content is base64-decoded into a user:password pair, and both
 * halves are compared with the user name and password stored as properties of the device.
 */
package com.tornebex.smartman.winphone.mdm.security.authenticator;

import com.tornebex.smartman.data.bo.exception.AuthenticationException;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.tools.DeviceUtils;
import com.tornebex.smartman.tools.base64.BASE64Decoder;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Cred;

import java.io.IOException;

import org.apache.log4j.Logger;

public class BasicAuthenticator extends Authenticator {
    private static Logger logger = Logger.getLogger(BasicAuthenticator.class);

    public BasicAuthenticator() {
    }

    @Override
    public boolean login(Cred cred, DeviceDTO device)
            throws AuthenticationException {
        String use, pwd;
        String data = cred.getData().getContent();

        // A missing format is treated as base64; any other format throws before the data is used.
        if (cred.getMeta().getFormat() == null || cred.getMeta().getFormat().equals(AUTH_FORMAT_BASE64)) {
            try {
                BASE64Decoder dec = new BASE64Decoder();
                data = new String(dec.decodeBuffer(data));
            } catch (IOException e) {
                throw new AuthenticationException("could not base64 decode credentials, data=\"" +
                        data + "\"");
            }
        } else {
            throw new AuthenticationException("format of credential must be \"" + AUTH_FORMAT_BASE64 + "\"," +
                    " but is \"" + cred.getMeta().getFormat() + "\"");
        }

        // For example "alice:secret" splits into two tokens, but "alice:se:cret" gives three and
        // "alice:" gives one, since split drops trailing empty strings, so both return false
        // rather than throwing.
        String[] tokens = data.split(SEPARATOR);
        if (tokens.length != 2) {
            return false;
        }

        use = tokens[0];
        pwd = tokens[1];

        // Check if username and password are set for this device
        try {
            DeviceUtils util = new DeviceUtils();
            String expected_use = util.getProperty(device, "OmaDmClientUsername"), expected_pwd = util.getProperty(device, "OmaDmClientPassword");

            logger.debug("received user:" + use);
            logger.debug("database user:" + expected_use);

            // A null expected value never equals the received string, so a device without these
            // properties fails login.
            if (use.equals(expected_use) && pwd.equals(expected_pwd)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // Any failure while reading the device properties or comparing is wrapped, so callers
            // see only AuthenticationException.
            throw new AuthenticationException("could not query credentials from database", e);
        }
    }

}
