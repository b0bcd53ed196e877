package com.tornebex.smartman.data.bo.exception;

/**
 * This exception is thrown if the property value already exists.
 * 
 */
public class PropertyValueAlreadyExistException extends PropertyCheckException {

    /**
     * serial
     */
    private static final long serialVersionUID = 1L;

    /**
     * Standard constructor.
     * 
     */
    public PropertyValueAlreadyExistException() {
        // Inherits the property key accessors from PropertyCheckException, so the duplicate key
        // can be carried along.
        super();
    }

    /**
     * Standard constructor.
     * 
     * @param message exception message
     */
    public PropertyValueAlreadyExistException(String message) {
        super(message);
    }

    /**
     * Standard constructor.
     * 
     * @param message exception message
     * @param cause the cause
     */
    public PropertyValueAlreadyExistException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Standard constructor.
     * 
     * @param cause the cause
     */
    public PropertyValueAlreadyExistException(Throwable cause) {
        super(cause);
    }

    @Override
    protected boolean shallBeSentViaMail() {
        // A duplicate value is a user input result, so it is kept out of the mail path.
        return false;
    }
}
