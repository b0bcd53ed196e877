/*
 * Checked exception that wraps a failure cause together with its message.
 */
package com.tornebex.smartcontrol.db.extern;

/**
 * authorizer exception
 */
public class AuthorizerException extends Exception {

	public AuthorizerException(String message, Throwable cause) {
		super(message, cause);
	}

}
