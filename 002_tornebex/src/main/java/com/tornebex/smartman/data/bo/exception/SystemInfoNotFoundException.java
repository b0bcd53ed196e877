package com.tornebex.smartman.data.bo.exception;

/**
 * Exception, die auftritt, wenn die Systeminfo nicht gefunden wird
 */
public class SystemInfoNotFoundException extends ObjectNotFoundException {

    /**
     * serial
     */
    private static final long serialVersionUID = 1L;

    /**
     * Exception, die auftritt, wenn die Systeminfo nicht gefunden wird
     *
     */
    public SystemInfoNotFoundException() {
        // Subclass of ObjectNotFoundException, so generic not-found handlers catch it.
        super();
    }

    /**
     * Exception, die auftritt, wenn die Systeminfo nicht gefunden wird
     *
     * @param message
     */
    public SystemInfoNotFoundException(String message) {
        super(message);
    }

    /**
     * Exception, die auftritt, wenn die Systeminfo nicht gefunden wird
     *
     * @param message
     * @param cause
     */
    public SystemInfoNotFoundException(String message, Throwable cause) {
        // Only message and cause are stored for the missing system info.
        super(message, cause);
    }

    /**
     * Exception, die auftritt, wenn die Systeminfo nicht gefunden wird
     *
     * @param cause
     */
    public SystemInfoNotFoundException(Throwable cause) {
        super(cause);
    }

}
