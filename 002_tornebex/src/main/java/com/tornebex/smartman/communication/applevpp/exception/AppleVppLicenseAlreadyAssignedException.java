/*
 * Signals that a license ID is already assigned to a user, with four constructors that forward to
 * AppleVPPException. Unlike its siblings it does not override shallBeSentViaMail, so it inherits
 * the parent's false result.
 */
package com.tornebex.smartman.communication.applevpp.exception;

/**
 * The id is already assigned to a user.
 * 
 * Business exception class.
 * 
 */
public class AppleVppLicenseAlreadyAssignedException extends AppleVPPException {

    private static final long serialVersionUID = 3681034725376258952L;

    public AppleVppLicenseAlreadyAssignedException() {
        super();
    }

    public AppleVppLicenseAlreadyAssignedException(String message, Throwable cause) {
        super(message, cause);
    }

    public AppleVppLicenseAlreadyAssignedException(String message) {
        super(message);
    }

    public AppleVppLicenseAlreadyAssignedException(Throwable cause) {
        super(cause);
    }

}
