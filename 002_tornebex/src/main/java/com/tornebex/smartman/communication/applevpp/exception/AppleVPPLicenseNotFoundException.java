package com.tornebex.smartman.communication.applevpp.exception;

/**
 * Thrown if a license with a specific ID was asked for but could not be found.
 * 
 * Technical exception class.
 * 
 */
public class AppleVPPLicenseNotFoundException extends AppleVPPException {

    /**
     * Fixed serial version so serialized instances stay readable across builds that keep this
     * class shape.
     */
    private static final long serialVersionUID = 589170115267158168L;

    public AppleVPPLicenseNotFoundException() {
        super();
    }

    public AppleVPPLicenseNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public AppleVPPLicenseNotFoundException(String message) {
        super(message);
    }

    public AppleVPPLicenseNotFoundException(Throwable cause) {
        super(cause);
    }

    /**
     * Thrown exceptions extending this class will not be sent to smartMAN
     * support.
     * 
     */
    @Override
    protected boolean shallBeSentViaMail() {
        // Repeats the parent's false; removing this override would change nothing while the parent
        // still returns false.
        return false;
    }

}
