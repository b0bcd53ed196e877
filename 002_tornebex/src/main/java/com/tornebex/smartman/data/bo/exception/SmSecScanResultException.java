package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Signalizes that the result of a scan could not been saved
 */
public class SmSecScanResultException extends SmException {

    /**
     * serial
     */
    private static final long serialVersionUID = 6529750411452375827L;

    /**
     * Signalizes that the result of a scan could not been saved
     *
     */
    public SmSecScanResultException() {
    }

    /**
     * Signalizes that the result of a scan could not been saved
     *
     * @param message
     */
    public SmSecScanResultException(String message) {
        // Raised when a scan result cannot be saved.
        super(message);
    }

    /**
     * Signalizes that the result of a scan could not been saved
     *
     * @param message
     * @param cause
     */
    public SmSecScanResultException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Signalizes that the result of a scan could not been saved
     *
     * @param cause
     */
    public SmSecScanResultException(Throwable cause) {
        super(cause);
    }

    @Override
    protected boolean shallBeSentViaMail() {
        // Overrides only to defer to SmException, so the mail decision is the same as if the
        // method were not overridden.
        return super.shallBeSentViaMail();
    }
}
