package com.tornebex.smartman.data.bo.exception;

/**
 * This exception indicates that there are references to this package.
 * 
 */
public class PackageReferenceExistException extends CheckException {

    /**
     * serial
     */
    private static final long serialVersionUID = 5357412728526463353L;

    /**
     * Standard constructor.
     * 
     */
    public PackageReferenceExistException() {
        // Being a CheckException, it travels the same path as the other validation failures rather
        // than that of system errors.
        super();
    }

    /**
     * Standard constructor.
     * 
     * @param message exception message
     */
    public PackageReferenceExistException(String message) {
        super(message);
    }

    /**
     * Standard constructor.
     * 
     * @param message exception message
     * @param cause the cause
     */
    public PackageReferenceExistException(String message, Throwable cause) {
        // Which references exist is not stored here, so the message must carry that detail.
        super(message, cause);
    }

    /**
     * Standard constructor.
     * 
     * @param cause the cause
     */
    public PackageReferenceExistException(Throwable cause) {
        super(cause);
    }

}
