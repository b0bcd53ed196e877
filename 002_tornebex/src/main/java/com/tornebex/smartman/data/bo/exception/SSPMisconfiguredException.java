package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Exception signalizing that something in the configuration of the SSP is not valid.
 * 
 */
public class SSPMisconfiguredException extends SmException {

    /**
     * serial
     */
    private static final long serialVersionUID = 2143247446843885549L;

    /**
     * Standard constructor.
     * 
     */
    public SSPMisconfiguredException() {
        // Raised when the SSP configuration is invalid; it uses SmException's default mail
        // behaviour.
        super();
    }

    /**
     * Standard contructor.
     * 
     * @param message message
     */
    public SSPMisconfiguredException(String message) {
        super(message);
    }

    /**
     * Standard constructor.
     * 
     * @param message message
     * @param cause cause
     */
    public SSPMisconfiguredException(String message, Throwable cause) {
        // Wrap the parse or lookup failure as cause so the faulty setting can be traced.
        super(message, cause);
    }

    /**
     * Standard constructor.
     * 
     * @param cause cause
     */
    public SSPMisconfiguredException(Throwable cause) {
        super(cause);
    }

}
