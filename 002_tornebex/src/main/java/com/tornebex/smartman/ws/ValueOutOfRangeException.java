package com.tornebex.smartman.ws;

import com.tornebex.smartman.exception.SmException;

/**
 * Thrown when a value is out of range - e. g. a string is to long, an array has too many or
 * too little elements.
 *
 */
public class ValueOutOfRangeException extends SmException {

    private static final long serialVersionUID = -2490247535541706232L;

    public ValueOutOfRangeException() {
        super();
    }

    public ValueOutOfRangeException(String message, Throwable cause) {
        super(message, cause);
    }

    public ValueOutOfRangeException(String message) {
        super(message);
    }

    public ValueOutOfRangeException(Throwable cause) {
        super(cause);
    }

    /**
     * A value out of range is a request error, so it is not sent by mail.
     */
    @Override
    protected boolean shallBeSentViaMail() {
        return false;
    }

}
