package com.tornebex.smartman.ws;

import com.tornebex.smartman.exception.SmException;

/**
 * Thrown when a mandatory value is missing - a value which must not
 * be null, or an array not being empty.
 *
 */

public class MandatoryValueMissingException extends SmException {

    private static final long serialVersionUID = -2509412204943381160L;

    public MandatoryValueMissingException() {
        super();
    }

    public MandatoryValueMissingException(String message, Throwable cause) {
        super(message, cause);
    }

    public MandatoryValueMissingException(String message) {
        super(message);
    }

    public MandatoryValueMissingException(Throwable cause) {
        super(cause);
    }

    /**
     * A missing client value is a request error, so it is not sent by mail.
     */
    @Override
    protected boolean shallBeSentViaMail() {
        return false;
    }

}
