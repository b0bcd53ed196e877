package com.tornebex.smartman.data.bo.exception;

/**
 * Signalisates that a profile specific oma dam exception occured.
 * 
 */
public class OmaDmProfileException extends OmaDmException {

    /**
     * Default value
     */
    private static final long serialVersionUID = 1L;

    /**
     * Signalisates that a profile specific oma dam exception occured.
     *
     */
    public OmaDmProfileException() {
        // Subclass of OmaDmException, so general OMA DM handlers also catch profile failures.
        super();
    }

    /**
     * Signalisates that a profile specific oma dam exception occured.
     *
     * @param message A String any exception message
     */
    public OmaDmProfileException(String message) {
        super(message);
    }

    /**
     * Signalisates that a profile specific oma dam exception occured.
     *
     * @param message A String any exception message
     * @param cause the cause (which is saved for later retrieval by the getCause() method).
     */
    public OmaDmProfileException(String message, Throwable cause) {
        // Message and cause are passed through unchanged; no profile details are stored on the
        // exception.
        super(message, cause);
    }

    /**
     * Signalisates that a profile specific oma dam exception occured.
     *
     * @param cause the cause (which is saved for later retrieval by the getCause() method).
     */
    public OmaDmProfileException(Throwable cause) {
        super(cause);
    }

}
