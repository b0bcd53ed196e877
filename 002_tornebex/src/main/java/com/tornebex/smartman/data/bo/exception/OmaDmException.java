package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Signalisates that a global oma dam exception occured.
 * Wraps several exceptions occurring in oma dam system.
 * 
 */
public class OmaDmException extends SmException {

    /**
     * Default value
     */
    private static final long serialVersionUID = 1L;

    /**
     * Signalisates that a global oma dam exception occured.
     * Wraps several exceptions occurring in oma dam system.
     *
     */
    public OmaDmException() {
        // Base type for the OMA DM failures; OmaDmCleaningException and OmaDmProfileException
        // extend it, so catching this type catches them too.
        super();
    }

    /**
     * Signalisates that a global oma dam exception occured.
     * Wraps several exceptions occurring in oma dam system.
     *
     * @param message A String any exception message
     */
    public OmaDmException(String message) {
        super(message);
    }

    /**
     * Signalisates that a global oma dam exception occured.
     * Wraps several exceptions occurring in oma dam system.
     *
     * @param message A String any exception message
     * @param cause the cause (which is saved for later retrieval by the getCause() method).
     */
    public OmaDmException(String message, Throwable cause) {
        // Use this form when wrapping a lower-level failure so the original stays available
        // through getCause().
        super(message, cause);
    }

    /**
     * Signalisates that a global oma dam exception occured.
     * Wraps several exceptions occurring in oma dam system.
     *
     * @param cause the cause (which is saved for later retrieval by the getCause() method).
     */
    public OmaDmException(Throwable cause) {
        // With only a cause, the message comes from the cause as Throwable defines it for this
        // constructor.
        super(cause);
    }

}
