package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * 
 * Exception to signalize that the attempt to set the login data wasn't successful.
 *
 */
public class SetDevicePasswordException extends SmException {

    /**
     * serial
     */
    private static final long serialVersionUID = -8254886916363714290L;

    /**
     * Standard contstructor.
     * 
     */
    public SetDevicePasswordException() {
        // Signals a failed attempt to set the device password or login data.
        super();
    }

    /**
     * Standard constructor.
     * 
     * @param message
     * @param cause
     */
    public SetDevicePasswordException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Standard constructor.
     * 
     * @param message
     */
    public SetDevicePasswordException(String message) {
        super(message);
    }

    /**
     * Standard constructor.
     * 
     * @param cause
     */
    public SetDevicePasswordException(Throwable cause) {
        super(cause);
    }

    @Override
    protected boolean shallBeSentViaMail() {
        // A failed password set is reported to the caller only and is not mailed.
        return false;
    }

}
