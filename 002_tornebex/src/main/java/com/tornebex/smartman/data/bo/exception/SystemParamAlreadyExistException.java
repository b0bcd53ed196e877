package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Exception that is thrown if the system param already exists.
 */
public class SystemParamAlreadyExistException extends SmException {

    /**
     * serial
     */
    private static final long serialVersionUID = 1L;

    /**
     * Exception that is thrown if the system param already exists.
     */
    public SystemParamAlreadyExistException() {
        // Extends SmException rather than CheckException, so it is not caught by validation
        // handlers for duplicate property values.
        super();
    }

    /**
     * Exception that is thrown if the system param already exists.
     *
     * @param message
     */
    public SystemParamAlreadyExistException(String message) {
        super(message);
    }

    /**
     * Exception that is thrown if the system param already exists.
     *
     * @param message
     * @param cause
     */
    public SystemParamAlreadyExistException(String message, Throwable cause) {
        // The duplicate parameter name must be carried in the message.
        super(message, cause);
    }

    /**
     * Exception that is thrown if the system param already exists.
     *
     * @param cause
     */
    public SystemParamAlreadyExistException(Throwable cause) {
        super(cause);
    }

}
