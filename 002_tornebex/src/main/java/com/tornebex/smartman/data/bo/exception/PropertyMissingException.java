package com.tornebex.smartman.data.bo.exception;

/**
 * This exception is thrown if a mandatory property is missing.
 * 
 */
public class PropertyMissingException extends CheckException {

    /**
     * serial
     */
    private static final long serialVersionUID = 1L;

    /**
     * Standard constructor.
     * 
     */
    public PropertyMissingException() {
        // As a CheckException, a missing mandatory property is handled like the other validation
        // failures.
        super();
    }

    /**
     * Standard constructor.
     * 
     * @param message exception message
     */
    public PropertyMissingException(String message) {
        super(message);
    }

    /**
     * Standard constructor.
     * 
     * @param message exception message
     * @param cause the cause
     */
    public PropertyMissingException(String message, Throwable cause) {
        // The name of the missing property is not stored as a field, so put it in the message.
        super(message, cause);
    }

    /**
     * Standard constructor.
     * 
     * @param cause the cause
     */
    public PropertyMissingException(Throwable cause) {
        super(cause);
    }

}
