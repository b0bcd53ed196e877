/*
 * Exception thrown by SyncConnector methods; it offers the usual message and cause constructors
 * and answers true to shallBeSentViaMail for every instance.
 */
package com.tornebex.smartman.communication;

import com.tornebex.smartman.exception.SmException;

public class SyncConnectorException extends SmException {
	private static final long serialVersionUID = 1L;

	public SyncConnectorException() {
	}

	public SyncConnectorException(String message) {
		super(message);
	}

	public SyncConnectorException(String message, Throwable cause) {
		super(message, cause);
	}

	public SyncConnectorException(Throwable cause) {
		super(cause);
	}

	@Override
	protected boolean shallBeSentViaMail() {
		return true;
	}

}
