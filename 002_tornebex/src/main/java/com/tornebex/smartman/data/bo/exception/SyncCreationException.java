package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Defines an exception to signalize that something went wrong during the creation of another sync.
 */
public class SyncCreationException extends SmException {

    /**
     * serial
     */
    private static final long serialVersionUID = 332190519422308674L;

    /**
     * Standard constructor.
     * 
     */
    public SyncCreationException() {
        // Signals that creating a further sync failed; mail handling follows SmException.
        super();
    }

    /**
     * Standard constructor.
     * 
     * @param message
     * @param cause
     */
    public SyncCreationException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Standard constructor.
     * 
     * @param message
     */
    public SyncCreationException(String message) {
        // The message should name the sync that could not be created.
        super(message);
    }

    /**
     * Standard constructor.
     * 
     * @param cause
     */
    public SyncCreationException(Throwable cause) {
        super(cause);
    }

}
