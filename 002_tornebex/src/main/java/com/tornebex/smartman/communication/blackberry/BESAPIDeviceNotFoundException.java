package com.tornebex.smartman.communication.blackberry;

import com.tornebex.smartman.exception.SmException;

/**
 * Thrown when a device action runs on a BESAPIDevice whose lookup found no device. lockDevice also
 * throws it when the BES answers DEVICE_NOT_FOUND.
 */
public class BESAPIDeviceNotFoundException extends SmException {

	private static final long serialVersionUID = 7264593948854141689L;

	/**
	 * Constructor for the BESAPIDeviceNotFoundException exception
	 */
	public BESAPIDeviceNotFoundException() {
		super();
	}

	/**
	 * Constructor for the BESAPIDeviceNotFoundException exception
	 * 
	 * @param aMessage
	 *            Message of the exception
	 */
	public BESAPIDeviceNotFoundException(String aMessage) {
		super(aMessage);
	}

	/**
	 * Constructor for the BESAPIDeviceNotFoundException exception
	 * 
	 * @param aMessage
	 *            Message of the exception
	 * @param aCause
	 *            Throwable instance which causes this exception
	 */
	public BESAPIDeviceNotFoundException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}

	/**
	 * Constructor for the BESAPIDeviceNotFoundException exception
	 * 
	 * @param aCause
	 *            Throwable instance which causes this exception
	 */
	public BESAPIDeviceNotFoundException(Throwable aCause) {
		super(aCause);
	}

}
