package com.tornebex.smartman.data.bo.exception;

/**
 * Exception, die auftritt, wenn das Betriebssystem nicht gefunden wird
 */
public class OsNotFoundException extends ObjectNotFoundException {

    /**
     * serial
     */
    private static final long serialVersionUID = 1L;

    /**
     * Exception, die auftritt, wenn das Betriebssystem nicht gefunden wird
     *
     */
    public OsNotFoundException() {
        // Derives from ObjectNotFoundException, so generic not-found handlers also catch a missing
        // operating system.
        super();
    }

    /**
     * Exception, die auftritt, wenn das Betriebssystem nicht gefunden wird
     *
     * @param message
     */
    public OsNotFoundException(String message) {
        super(message);
    }

    /**
     * Exception, die auftritt, wenn das Betriebssystem nicht gefunden wird
     *
     * @param message
     * @param cause
     */
    public OsNotFoundException(String message, Throwable cause) {
        // Only message and cause are stored; which operating system was looked up must go into the
        // message.
        super(message, cause);
    }

    /**
     * Exception, die auftritt, wenn das Betriebssystem nicht gefunden wird
     *
     * @param cause
     */
    public OsNotFoundException(Throwable cause) {
        super(cause);
    }

}
