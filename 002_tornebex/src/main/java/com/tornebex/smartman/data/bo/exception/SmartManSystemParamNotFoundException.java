package com.tornebex.smartman.data.bo.exception;

/**
 * Exception, die auftritt, wenn der Systemparameter nicht gefunden wird
 */
public class SmartManSystemParamNotFoundException extends ObjectNotFoundException {

    /**
     * serial
     */
    private static final long serialVersionUID = 1L;

    /**
     * Exception, die auftritt, wenn der Systemparameter nicht gefunden wird
     *
     */
    public SmartManSystemParamNotFoundException() {
        // Subclass of ObjectNotFoundException; note it is distinct from
        // SystemParamAlreadyExistException, which extends SmException.
        super();
    }

    /**
     * Exception, die auftritt, wenn der Systemparameter nicht gefunden wird
     *
     * @param message
     */
    public SmartManSystemParamNotFoundException(String message) {
        super(message);
    }

    /**
     * Exception, die auftritt, wenn der Systemparameter nicht gefunden wird
     *
     * @param message
     * @param cause
     */
    public SmartManSystemParamNotFoundException(String message, Throwable cause) {
        // The missing parameter's name belongs in the message, as nothing else is stored.
        super(message, cause);
    }

    /**
     * Exception, die auftritt, wenn der Systemparameter nicht gefunden wird
     *
     * @param cause
     */
    public SmartManSystemParamNotFoundException(Throwable cause) {
        super(cause);
    }

}
