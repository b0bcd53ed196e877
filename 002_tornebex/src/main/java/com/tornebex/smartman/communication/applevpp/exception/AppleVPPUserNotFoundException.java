package com.tornebex.smartman.communication.applevpp.exception;

/**
 * Thrown if a user with specific ID was asked for but could not be found.
 * 
 * Technical exception class.
 * 
 */
public class AppleVPPUserNotFoundException extends AppleVPPException {

    /**
     * Fixed serial version for serialization compatibility of this exception.
     */
    private static final long serialVersionUID = -6811410445672356571L;

    public AppleVPPUserNotFoundException() {
        super();
    }

    public AppleVPPUserNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public AppleVPPUserNotFoundException(String message) {
        super(message);
    }

    public AppleVPPUserNotFoundException(Throwable cause) {
        super(cause);
    }
    
    /**
     * Thrown exceptions extending this class will not be sent to smartMAN
     * support.
     * 
     */
    @Override
    protected boolean shallBeSentViaMail() {
        // Same false as the parent, so a missing user is never mailed to support.
        return false;
    }

}
