/*
 * Declares the one check subclasses implement: login takes client-sent data and a device and
 * returns a boolean, or throws AuthenticationException.
 */
package com.tornebex.smartman.communication.xml.security.authenticator;

import com.tornebex.smartman.data.bo.exception.AuthenticationException;
import com.tornebex.smartman.data.dao.DeviceDTO;

public abstract class Authenticator
{
    public abstract boolean login(String data, DeviceDTO device)
        throws AuthenticationException;
}
