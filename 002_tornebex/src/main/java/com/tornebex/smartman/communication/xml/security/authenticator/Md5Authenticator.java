/*
 * Checks a client's login string for a device by rebuilding the expected value from the username,
 * the decrypted password and the Base64 client nonce, all read as device properties, and comparing
 * it with the supplied string. The expected value is Base64(MD5(Base64(MD5(username:password)) +
 * ":" + nonce bytes)). A missing nonce is thrown as its own exception. Any other failure,
 * including property lookup, decryption or decoding errors, is wrapped in AuthenticationException.
 */
package com.tornebex.smartman.communication.xml.security.authenticator;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.exception.AuthenticationException;
import com.tornebex.smartman.data.bo.exception.ClientNonceNotFoundException;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.tools.DeviceUtils;
import com.tornebex.smartman.tools.base64.BASE64Decoder;
import com.tornebex.smartman.tools.base64.BASE64Encoder;

import java.security.MessageDigest;

import org.apache.log4j.Logger;

/**
 * Implementation of the {@link Authenticator} abstract class for MD5 mode.
 *
 */
public class Md5Authenticator extends Authenticator
{
    private static Logger logger = Logger.getLogger(Md5Authenticator.class);
    private static final String SEPARATOR = ":";

    @Override
    public boolean login(final String data, final DeviceDTO device) throws AuthenticationException
    {
        try
        {
            // variable declaration
            BASE64Encoder enc = new BASE64Encoder();
            BASE64Decoder dec = new BASE64Decoder();
            String s;
            byte[] expectedNonce;
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            DeviceUtils util = new DeviceUtils();

            // query credentials from database
            String expectedUsername = util.getProperty(device,
                    "XmlCommunicationClientUsername");
			String expectedPassword = util.getProperty(device,
					"XmlCommunicationClientPassword");
			expectedPassword = BoUtil.getInstance().decryptValue(
					expectedPassword);

            String clientNonce = util.getProperty(device,
                    "XmlCommunicationClientNonce");

            if (clientNonce == null)
            {
                throw new ClientNonceNotFoundException(
                    "could not find client nonce in database for device=\"" +
                    device + "\"");
            }
            else
            {
                // Calculate credential
                expectedNonce = dec.decodeBuffer(clientNonce);
                s = expectedUsername + SEPARATOR + expectedPassword;
                s = enc.encode(md5.digest(s.getBytes()));
                // update only buffers the hashed credential and the separator, and the digest call
                // that follows adds the nonce bytes and finishes, so both go into one hash; the
                // earlier digest already reset md5, so nothing from the first hash carries over.
                md5.update((s + SEPARATOR).getBytes());
                s = enc.encode(md5.digest(expectedNonce));

                logger.debug("computed cred and received cred compared for device=\"" + device + "\"");

                // Exact string comparison; a null data simply gives false.
                return s.equals(data);
            }
        }
        catch (ClientNonceNotFoundException e)
        {
            // Caught separately so it reaches the caller as it is, instead of being wrapped as a
            // generic AuthenticationException by the handler below.
            throw e;
        }
        catch (Exception e)
        {
            throw new AuthenticationException(
                "could not query credentials from database", e);
        }
    }
}
