package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Exception to signal, that an action bundle, which should get deleted, is already referenced by compliance violation
 * actions
 */
public class ReferencedFromComplianceViolationActionException extends SmException {

    /**
     * serial
     */
    private static final long serialVersionUID = 1613641236901386534L;

    /**
     * default
     * 
     */
    public ReferencedFromComplianceViolationActionException() {
        // Thrown when an action bundle meant for deletion is still referenced by compliance
        // violation actions, so the delete must be refused.
        super();
    }

    /**
     * message, cause
     *
     * @param message
     * @param cause
     */
    public ReferencedFromComplianceViolationActionException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * message
     *
     * @param message
     */
    public ReferencedFromComplianceViolationActionException(String message) {
        super(message);
    }

    /**
     * cause
     *
     * @param cause
     */
    public ReferencedFromComplianceViolationActionException(Throwable cause) {
        super(cause);
    }

    @Override
    protected boolean shallBeSentViaMail() {
        // A refused delete is an expected outcome, so it is kept out of the mail path.
        return false;
    }

}
