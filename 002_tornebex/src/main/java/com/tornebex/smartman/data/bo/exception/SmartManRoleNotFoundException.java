package com.tornebex.smartman.data.bo.exception;

/**
 * Exception, die auftritt, wenn die Rolle nicht gefunden wird
 */
public class SmartManRoleNotFoundException extends ObjectNotFoundException {

    /**
     * serial
     */
    private static final long serialVersionUID = 1L;

    /**
     * Exception, die auftritt, wenn die Rolle nicht gefunden wird
     *
     */
    public SmartManRoleNotFoundException() {
        // Subclass of ObjectNotFoundException, so generic not-found handlers catch a missing role
        // too.
        super();
    }

    /**
     * Exception, die auftritt, wenn die Rolle nicht gefunden wird
     *
     * @param message
     */
    public SmartManRoleNotFoundException(String message) {
        super(message);
    }

    /**
     * Exception, die auftritt, wenn die Rolle nicht gefunden wird
     *
     * @param message
     * @param cause
     */
    public SmartManRoleNotFoundException(String message, Throwable cause) {
        // The role that was searched for should go into the message.
        super(message, cause);
    }

    /**
     * Exception, die auftritt, wenn die Rolle nicht gefunden wird
     *
     * @param cause
     */
    public SmartManRoleNotFoundException(Throwable cause) {
        super(cause);
    }

}
