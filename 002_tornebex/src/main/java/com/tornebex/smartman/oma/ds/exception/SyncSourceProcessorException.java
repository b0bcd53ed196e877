package com.tornebex.smartman.oma.ds.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Exception for sync source processor failures. All four constructors only pass their arguments on
 * to SmException.
 */
public class SyncSourceProcessorException extends SmException {

    private static final long serialVersionUID = 1L;

    /**
     * @see SmException#SmException()
     */
    public SyncSourceProcessorException() {
    }

    /**
     * @param message
     * @see SmException#SmException(String)
     */
    public SyncSourceProcessorException(String message) {
        super(message);
    }

    /**
     * @param message
     * @param throwable
     * @see SmException#SmException(String, Throwable)
     */
    public SyncSourceProcessorException(String message, Throwable throwable) {
        super(message, throwable);
    }

    /**
     * @param throwable
     * @see SmException#SmException(Throwable)
     */
    public SyncSourceProcessorException(Throwable throwable) {
        super(throwable);
    }

}
