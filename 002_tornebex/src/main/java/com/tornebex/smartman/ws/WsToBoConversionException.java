package com.tornebex.smartman.ws;

import com.tornebex.smartman.exception.SmException;

/**
 * An exception that is thrown if during conversion of a WS object into a BO fails.
 *
 */
public class WsToBoConversionException extends SmException {
	
	private static final long serialVersionUID = -240317876209033141L;

	/**
	 * Only delegates to the base exception and overrides nothing.
	 */
	public WsToBoConversionException() {
		super();
	}

	public WsToBoConversionException(String message, Throwable cause) {
		super(message, cause);
	}

	public WsToBoConversionException(String message) {
		super(message);
	}

	public WsToBoConversionException(Throwable cause) {
		super(cause);
	}

}
