package com.tornebex.smartman.communication.applevpp.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Parent exception class for AppleVPP connector. All other AppleVPP exceptions
 * should inherit from this exception.
 * 
 * Technical base exception class.
 * 
 */
public class AppleVPPException extends SmException {

    private static final long serialVersionUID = -5123340957481496925L;

    /**
     * Mirrors the four standard SmException constructors so callers can wrap a cause, a message,
     * both or neither.
     */
    public AppleVPPException() {
        super();
    }

    public AppleVPPException(String message, Throwable cause) {
        super(message, cause);
    }

    public AppleVPPException(String message) {
        super(message);
    }

    public AppleVPPException(Throwable cause) {
        super(cause);
    }

    /**
     * Thrown exceptions extending this class will not be sent to smartMAN
     * support.
     * 
     */
    @Override
    protected boolean shallBeSentViaMail() {
        // Returning false keeps every exception of this connector out of the support mail path;
        // subclasses inherit this unless they override it again.
        return false;
    }

}
