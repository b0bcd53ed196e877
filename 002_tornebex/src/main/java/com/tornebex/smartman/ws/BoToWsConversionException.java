package com.tornebex.smartman.ws;

import com.tornebex.smartman.exception.SmException;

/**
 * Thrown when the data from the BO object could not be converted to WS.
 *
 */
public class BoToWsConversionException extends SmException {

	/**
	 * Generated Serial Version UID
	 */
	private static final long serialVersionUID = -7984150477858986620L;

	/**
	 * Plain wrapping constructors. This exception adds no behaviour of its own.
	 */
	public BoToWsConversionException() {
		super();
	}

	public BoToWsConversionException(String message, Throwable cause) {
		super(message, cause);
	}

	public BoToWsConversionException(String message) {
		super(message);
	}

	public BoToWsConversionException(Throwable cause) {
		super(cause);
	}

}
