package com.tornebex.smartman.oma.ds.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Exception for OMA DS sync failures. AlertCommandHandler throws it when a sync source name exists
 * more than once for a device.
 */
public class OmaDsSyncException extends SmException {

    private static final long serialVersionUID = 1L;

    /**
     * @see SmException#SmException()
     */
    public OmaDsSyncException() {
    }

    /**
     * @param message
     * @see SmException#SmException(String)
     */
    public OmaDsSyncException(String message) {
        super(message);
    }

    /**
     * @param message
     * @param throwable
     * @see SmException#SmException(String, Throwable)
     */
    public OmaDsSyncException(String message, Throwable throwable) {
        super(message, throwable);
    }

    /**
     * @param throwable
     * @see SmException#SmException(Throwable)
     */
    public OmaDsSyncException(Throwable throwable) {
        super(throwable);
    }

}
