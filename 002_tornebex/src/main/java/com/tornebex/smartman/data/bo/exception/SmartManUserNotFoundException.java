package com.tornebex.smartman.data.bo.exception;

/**
 * Exception, die auftritt, wenn der Benutzer nicht gefunden wird
 */
public class SmartManUserNotFoundException extends ObjectNotFoundException {

    /**
     * serial
     */
    private static final long serialVersionUID = 1L;

    /**
     * Exception, die auftritt, wenn der Benutzer nicht gefunden wird
     *
     */
    public SmartManUserNotFoundException() {
        // Subclass of ObjectNotFoundException, so generic not-found handlers also catch a missing
        // user.
        super();
    }

    /**
     * Exception, die auftritt, wenn der Benutzer nicht gefunden wird
     *
     * @param message
     */
    public SmartManUserNotFoundException(String message) {
        super(message);
    }

    /**
     * Exception, die auftritt, wenn der Benutzer nicht gefunden wird
     *
     * @param message
     * @param cause
     */
    public SmartManUserNotFoundException(String message, Throwable cause) {
        // Put the looked-up user identifier in the message; no field holds it.
        super(message, cause);
    }

    /**
     * Exception, die auftritt, wenn der Benutzer nicht gefunden wird
     *
     * @param cause
     */
    public SmartManUserNotFoundException(Throwable cause) {
        super(cause);
    }

}
