package com.tornebex.smartman.data.bo.exception;

/**
 * Exception, die auftritt, wenn das RcsMo nicht gefunden wird
 */
public class RcsMoNotFoundException extends ObjectNotFoundException {

    /**
     * serial
     */
    private static final long serialVersionUID = 1L;

    /**
     * Exception, die auftritt, wenn das RcsMo nicht gefunden wird
     *
     */
    public RcsMoNotFoundException() {
        // Subclass of ObjectNotFoundException, so generic not-found handlers also catch it.
        super();
    }

    /**
     * Exception, die auftritt, wenn das RcsMo nicht gefunden wird
     *
     * @param message
     */
    public RcsMoNotFoundException(String message) {
        super(message);
    }

    /**
     * Exception, die auftritt, wenn das RcsMo nicht gefunden wird
     *
     * @param message
     * @param cause
     */
    public RcsMoNotFoundException(String message, Throwable cause) {
        // Only message and cause are kept; the id of the missing RcsMo belongs in the message.
        super(message, cause);
    }

    /**
     * Exception, die auftritt, wenn das RcsMo nicht gefunden wird
     *
     * @param cause
     */
    public RcsMoNotFoundException(Throwable cause) {
        super(cause);
    }

}
