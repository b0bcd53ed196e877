/*
 * Check failure for an existing transition; every constructor forwards to CheckException
 * unchanged.
 */
package com.tornebex.smartman.data.bo.exception;

public class TransitionExistException extends CheckException {
	private static final long serialVersionUID = 1L;
	
	public TransitionExistException() {
		super();
	}
	
	public TransitionExistException(String message) {
		super(message);
	}
	
	public TransitionExistException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public TransitionExistException(Throwable cause) {
		super(cause);
	}
	
	/**
	 * Fixed false answer to the mail hook.
	 */
	@Override
	protected boolean shallBeSentViaMail() {
		return false;
	}
}
