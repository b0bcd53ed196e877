/*
 * Subtype of CheckException with forwarding constructors only; it does not override
 * shallBeSentViaMail, so CheckException's answer applies.
 */
package com.tornebex.smartman.data.bo.exception;

public class WrongRcsMoTypeException extends CheckException {
	private static final long serialVersionUID = 1L;
	
	public WrongRcsMoTypeException() {
		super();
	}
	
	public WrongRcsMoTypeException(String message) {
		super(message);
	}
	
	public WrongRcsMoTypeException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public WrongRcsMoTypeException(Throwable cause) {
		super(cause);
	}
}
