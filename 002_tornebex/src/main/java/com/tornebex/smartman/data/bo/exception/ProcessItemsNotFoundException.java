package com.tornebex.smartman.data.bo.exception;

/**
 * Exception, die auftritt, wenn Process Items nicht gefunden werden
 */
public class ProcessItemsNotFoundException extends ObjectNotFoundException {

    /**
     * serial
     */
    private static final long serialVersionUID = 1L;

    /**
     * Exception, die auftritt, wenn Process Items nicht gefunden werden
     *
     */
    public ProcessItemsNotFoundException() {
        // Subclass of ObjectNotFoundException, so generic not-found handlers catch it as well.
        super();
    }

    /**
     * Exception, die auftritt, wenn Process Items nicht gefunden werden
     *
     * @param message
     */
    public ProcessItemsNotFoundException(String message) {
        super(message);
    }

    /**
     * Exception, die auftritt, wenn Process Items nicht gefunden werden
     *
     * @param message
     * @param cause
     */
    public ProcessItemsNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Exception, die auftritt, wenn Process Items nicht gefunden werden
     *
     * @param cause
     */
    public ProcessItemsNotFoundException(Throwable cause) {
        super(cause);
    }

    @Override
    protected boolean shallBeSentViaMail() {
        // Missing process items are reported to the caller only and are not handed to the mail
        // path.
        return false;
    }

}
