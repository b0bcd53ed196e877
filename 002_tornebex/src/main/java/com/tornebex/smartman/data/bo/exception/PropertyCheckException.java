package com.tornebex.smartman.data.bo.exception;

/**
 * This exception is thrown if a property check fails.
 * 
 */
public class PropertyCheckException extends CheckException {

    /**
     * serial
     */
    private static final long serialVersionUID = 1L;

    /**
     * Standard constructor.
     * 
     */
    public PropertyCheckException() {
        super();
    }

    /**
     * Standard constructor.
     * 
     * @param message exception message
     */
    public PropertyCheckException(String message) {
        super(message);
    }

    /**
     * Standard constructor.
     * 
     * @param message exception message
     * @param cause the cause
     */
    public PropertyCheckException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Standard constructor.
     * 
     * @param cause the cause
     */
    public PropertyCheckException(Throwable cause) {
        super(cause);
    }

    /**
     * get property key
     * 
     * @return key
     */
    public String getPropertyKey() {
        // The key is kept in the element inherited from CheckException; the cast throws
        // ClassCastException if something other than a String was stored there.
        return (String) getElement();
    }

    /**
     * set property key
     * 
     * @param key property key
     */
    public void setPropertyKey(String key) {
        // Writes the inherited element field directly, so it replaces whatever element was set
        // before.
        element = key;
    }
}
