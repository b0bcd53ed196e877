package com.tornebex.smartman.data.bo.exception;

/**
 * Exception, die bei der Erfassung von Tasks entsteht, wenn die Pfade oder Produkte nicht existieren
 */
public class SecurityItemsNotFoundException extends ObjectNotFoundException {

    /**
     * serial
     */
    private static final long serialVersionUID = 1L;

    /**
     * Exception, die auftritt, wenn Pfade oder Produkte beim Speichern der Tasks nicht existieren
     *
     */
    public SecurityItemsNotFoundException() {
        // Raised when tasks name paths or products that do not exist; it is an
        // ObjectNotFoundException subtype.
        super();
    }

    /**
     * Exception, die auftritt, wenn Pfade oder Produkte beim Speichern der Tasks nicht existieren
     *
     * @param message
     */
    public SecurityItemsNotFoundException(String message) {
        super(message);
    }

    /**
     * Exception, die auftritt, wenn Pfade oder Produkte beim Speichern der Tasks nicht existieren
     *
     * @param message
     * @param cause
     */
    public SecurityItemsNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Exception, die auftritt, wenn Pfade oder Produkte beim Speichern der Tasks nicht existieren
     *
     * @param cause
     */
    public SecurityItemsNotFoundException(Throwable cause) {
        super(cause);
    }

    @Override
    protected boolean shallBeSentViaMail() {
        // Missing security items are reported to the caller and not passed to the mail path,
        // unlike ProfileItemsNotFoundException which keeps the default.
        return false;
    }

}
