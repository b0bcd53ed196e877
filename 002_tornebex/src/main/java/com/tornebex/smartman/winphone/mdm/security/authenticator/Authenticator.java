/*
 * Picks a credential checker from the auth type in a credential's meta data and defines the login
 * check that each checker implements; callers get an instance from the factory, then call login
 * with the device whose stored credentials apply.
 */
package com.tornebex.smartman.winphone.mdm.security.authenticator;

import com.tornebex.smartman.data.bo.exception.AuthenticationException;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Cred;

public abstract class Authenticator {
    public static final String SEPARATOR = ":";

    public static final String AUTH_TYPE_BASIC = "syncml:auth-basic";
    public static final String AUTH_TYPE_MD5 = "syncml:auth-md5";

    public static final String AUTH_FORMAT_BASE64 = "b64";
    public static final String AUTH_FORMAT_CLEAR = "clear";

    /**
     * Matches the type string exactly and case-sensitively; a missing type or any value other than
     * the two constants throws instead of returning null.
     */
    public static Authenticator getInstance(Cred cred) throws AuthenticationException {
        String type = cred.getMeta().getType();
        if (type == null) {
            throw new AuthenticationException("credentials don't contain auth-type information");
        }

        if (type.equals(AUTH_TYPE_BASIC)) {
            return new BasicAuthenticator();
        } else if (type.equals(AUTH_TYPE_MD5)) {
            return new Md5Authenticator();
        } else {
            throw new AuthenticationException("no Authenticator found for type=" + type);
        }
    }

    public abstract boolean login(Cred cred, DeviceDTO device)
            throws AuthenticationException;
}
