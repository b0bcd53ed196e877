package com.tornebex.smartman.data.bo.exception;

/**
 * Exception, die auftritt, wenn keine weiteren Devices erlaubt sind
 */
public class NoMoreDevicesAllowedException extends ObjectNotFoundException {

    /**
     * serial
     */
    private static final long serialVersionUID = 1L;

    /**
     * Exception, die auftritt, wenn keine weiteren Devices erlaubt sind
     *
     */
    public NoMoreDevicesAllowedException() {
        // Being a subclass of ObjectNotFoundException, this is caught by any handler for that
        // type, even though it signals a device limit rather than a missing object.
        super();
    }

    /**
     * Exception, die auftritt, wenn keine weiteren Devices erlaubt sind
     *
     * @param message
     */
    public NoMoreDevicesAllowedException(String message) {
        super(message);
    }

    /**
     * Exception, die auftritt, wenn keine weiteren Devices erlaubt sind
     *
     * @param message
     * @param cause
     */
    public NoMoreDevicesAllowedException(String message, Throwable cause) {
        // Passes message and cause through unchanged; no extra state is kept.
        super(message, cause);
    }

    /**
     * Exception, die auftritt, wenn keine weiteren Devices erlaubt sind
     *
     * @param cause
     */
    public NoMoreDevicesAllowedException(Throwable cause) {
        super(cause);
    }

}
