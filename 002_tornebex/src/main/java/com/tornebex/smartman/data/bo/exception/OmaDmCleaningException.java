package com.tornebex.smartman.data.bo.exception;

/**
 * Signalisates that a cleaning specific oma dam exception occured.
 * 
 */
public class OmaDmCleaningException extends OmaDmException {

    /**
     * Default value
     */
    private static final long serialVersionUID = 1L;

    /**
     * Signalisates that a cleaning specific oma dam exception occured.
     *
     */
    public OmaDmCleaningException() {
        // As a subclass of OmaDmException, this is caught by handlers for the general OMA DM
        // failure as well.
        super();
    }

    /**
     * Signalisates that a cleaning specific oma dam exception occured.
     *
     * @param message A String any exception message
     */
    public OmaDmCleaningException(String message) {
        super(message);
    }

    /**
     * Signalisates that a cleaning specific oma dam exception occured.
     *
     * @param message A String any exception message
     * @param cause the cause (which is saved for later retrieval by the getCause() method).
     */
    public OmaDmCleaningException(String message, Throwable cause) {
        // Message and cause go straight to OmaDmException; no cleaning-specific data is stored.
        super(message, cause);
    }

    /**
     * Signalisates that a cleaning specific oma dam exception occured.
     *
     * @param cause the cause (which is saved for later retrieval by the getCause() method).
     */
    public OmaDmCleaningException(Throwable cause) {
        super(cause);
    }

}
