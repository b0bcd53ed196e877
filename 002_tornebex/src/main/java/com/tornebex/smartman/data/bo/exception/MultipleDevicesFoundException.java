package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Exception, die auftritt, wenn mehrere Devices gefunden werden, die obigen Kriterien passen
 */
public class MultipleDevicesFoundException extends SmException {

    /**
     * serial
     */
    private static final long serialVersionUID = 1L;

    /**
     * Exception, die auftritt, wenn mehrere Devices gefunden werden, die obigen Kriterien passen
     *
     */
    public MultipleDevicesFoundException() {
        // Thrown when a device lookup that expects a single match finds more than one; all
        // constructors simply pass their arguments to SmException.
        super();
    }

    /**
     * Exception, die auftritt, wenn mehrere Devices gefunden werden, die obigen Kriterien passen
     *
     * @param message
     * @param cause
     */
    public MultipleDevicesFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Exception, die auftritt, wenn mehrere Devices gefunden werden, die obigen Kriterien passen
     *
     * @param message
     */
    public MultipleDevicesFoundException(String message) {
        // The message should say which criteria matched several devices, since the exception
        // carries no other field.
        super(message);
    }

    /**
     * Exception, die auftritt, wenn mehrere Devices gefunden werden, die obigen Kriterien passen
     *
     * @param cause
     */
    public MultipleDevicesFoundException(Throwable cause) {
        super(cause);
    }

}
