package com.tornebex.smartman.ws;

import com.tornebex.jaas.SmPrincipal;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Hands the credentials of a webservice login to the JAAS login modules. The name is
 * given as customer name and user name joined by {@link SmPrincipal#SEPERATOR}.
 *
 */
public class JaasCallbackHandler implements CallbackHandler {

	private String customerName;
	private String userName;
	private String password;

	public JaasCallbackHandler(String customerName, String userName, String password) {
		this.customerName = customerName;
		this.userName = userName;
		this.password = password;
	}

	/**
	 * Any callback other than name or password aborts the whole login, even when earlier callbacks
	 * were already filled.
	 */
	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
		for (Callback callback : callbacks) {
			// Customer "c1" and user "u1" give "c1" + SEPERATOR + "u1". A null part is written as
			// "null", and a null password is passed on as null.
			if (callback instanceof NameCallback) {
				((NameCallback) callback).setName(customerName + SmPrincipal.SEPERATOR + userName);
			} else if (callback instanceof PasswordCallback) {
				((PasswordCallback) callback).setPassword(password == null ? null : password.toCharArray());
			} else {
				throw new UnsupportedCallbackException(callback);
			}
		}
	}

}
