package com.tornebex.smartman.data.bo.exception;

/**
 * Exception to signalize that the data is referenced from SSP or compliance violation action.
 */
public class ReferencedFromSSPException extends CheckException {

    /**
     * serial
     */
    private static final long serialVersionUID = 2568595263318182409L;

    /**
     * Exception to signalize that the data is referenced from SSP or compliance violation action.
     * 
     */
    public ReferencedFromSSPException() {
        // Is a CheckException, unlike ReferencedFromComplianceViolationActionException, which
        // extends SmException directly, so the two are caught by different handlers.
        super();
    }

    /**
     * Exception to signalize that the data is referenced from SSP or compliance violation action.
     *
     * @param message
     */
    public ReferencedFromSSPException(String message) {
        super(message);
    }

    /**
     * Exception to signalize that the data is referenced from SSP or compliance violation action.
     *
     * @param message
     * @param cause
     */
    public ReferencedFromSSPException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Exception to signalize that the data is referenced from SSP or compliance violation action.
     *
     * @param cause
     */
    public ReferencedFromSSPException(Throwable cause) {
        super(cause);
    }

    @Override
    protected boolean shallBeSentViaMail() {
        // A blocked change due to SSP or compliance references is reported to the user, not
        // mailed.
        return false;
    }

}
