package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Exception to signalize that the attempt to reset the login data wasn't successful.
 */
public class ResetLoginDataException extends SmException {

    /**
     * serial
     */
    private static final long serialVersionUID = -6555675552015611695L;

    /**
     * Standard contstructor.
     * 
     */
    public ResetLoginDataException() {
        // Signals a failed login data reset; mail handling is inherited unchanged from
        // SmException.
        super();
    }

    /**
     * Standard constructor.
     * 
     * @param message
     * @param cause
     */
    public ResetLoginDataException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Standard constructor.
     * 
     * @param message
     */
    public ResetLoginDataException(String message) {
        // Any detail about why the reset failed must be in the message, since no other field
        // exists.
        super(message);
    }

    /**
     * Standard constructor.
     * 
     * @param cause
     */
    public ResetLoginDataException(Throwable cause) {
        super(cause);
    }

}
