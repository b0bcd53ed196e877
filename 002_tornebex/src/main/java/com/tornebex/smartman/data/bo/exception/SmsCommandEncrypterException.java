package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Signalizes errors during encryption of sent sms command
 * 
 */
public class SmsCommandEncrypterException extends SmException {

    /**
     * serial
     */
    private static final long serialVersionUID = 1L;

    /**
     * Standard constructor.
     * 
     */
    public SmsCommandEncrypterException() {
        // Raised when encrypting an outgoing SMS command fails; mail handling is inherited.
        super();
    }

    /**
     * Standard constructor.
     * 
     * @param message exception message
     * @param cause the cause
     */
    public SmsCommandEncrypterException(String message, Throwable cause) {
        // Pass the underlying crypto failure as cause to keep its stack trace.
        super(message, cause);
    }

    /**
     * Standard constructor.
     * 
     * @param message exception message
     */
    public SmsCommandEncrypterException(String message) {
        super(message);
    }

    /**
     * Standard constructor.
     * 
     * @param cause the cause
     */
    public SmsCommandEncrypterException(Throwable cause) {
        super(cause);
    }

}
