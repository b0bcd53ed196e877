package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Exceptions at the publication staging
 * 
 */
public class PublicationStagingException extends SmException {

    /**
     * serial
     */
    private static final long serialVersionUID = 1L;

    /**
     * Standard constructor.
     * 
     */
    public PublicationStagingException() {
        // Failures during publication staging; mail handling follows whatever SmException decides
        // by default.
        super();
    }

    /**
     * Standard constructor.
     * 
     * @param message exception message
     */
    public PublicationStagingException(String message) {
        super(message);
    }

    /**
     * Standard constructor.
     * 
     * @param message exception message
     * @param cause the cause
     */
    public PublicationStagingException(String message, Throwable cause) {
        // Pass the underlying failure as cause so the staging error keeps its original stack
        // trace.
        super(message, cause);
    }

    /**
     * Standard constructor.
     * 
     * @param cause the cause
     */
    public PublicationStagingException(Throwable cause) {
        super(cause);
    }

}
