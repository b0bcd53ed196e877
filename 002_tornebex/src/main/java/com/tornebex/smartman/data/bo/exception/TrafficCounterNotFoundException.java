/*
 * Not-found exception for a traffic counter, extending ObjectNotFoundException; its four
 * constructors pass message and cause straight through.
 */
package com.tornebex.smartman.data.bo.exception;

public class TrafficCounterNotFoundException extends ObjectNotFoundException {
	private static final long serialVersionUID = -1003616243129886343L;

	public TrafficCounterNotFoundException() {
		super();
	}

	public TrafficCounterNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public TrafficCounterNotFoundException(String message) {
		super(message);
	}

	public TrafficCounterNotFoundException(Throwable cause) {
		super(cause);
	}

	/**
	 * Returns false for every instance, whatever the parent class answers.
	 */
	@Override
	protected boolean shallBeSentViaMail() {
		return false;
	}
}
