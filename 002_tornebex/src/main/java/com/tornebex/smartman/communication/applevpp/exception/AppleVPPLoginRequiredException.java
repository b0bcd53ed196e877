package com.tornebex.smartman.communication.applevpp.exception;

/**
 * Login is required for service.
 * 
 * Technical exception class.
 * 
 */
public class AppleVPPLoginRequiredException extends AppleVPPException {

    /**
     * Fixed serial version; change it only when the serialized form must break compatibility.
     */
    private static final long serialVersionUID = -2780626118486557155L;

    public AppleVPPLoginRequiredException() {
        super();
    }

    public AppleVPPLoginRequiredException(String message, Throwable cause) {
        super(message, cause);
    }

    public AppleVPPLoginRequiredException(String message) {
        super(message);
    }

    public AppleVPPLoginRequiredException(Throwable cause) {
        super(cause);
    }

    /**
     * Thrown exceptions extending this class will not be sent to smartMAN
     * support.
     * 
     */
    @Override
    protected boolean shallBeSentViaMail() {
        // Same result as the parent; a missing login is reported to the caller instead of being
        // mailed to support.
        return false;
    }

}
