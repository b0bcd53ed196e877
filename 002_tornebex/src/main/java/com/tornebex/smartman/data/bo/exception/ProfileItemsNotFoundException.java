package com.tornebex.smartman.data.bo.exception;

/**
 * Exception, die bei der Erfassung von Tasks entsteht, wenn die Pfade oder Produkte nicht existieren
 */
public class ProfileItemsNotFoundException extends ObjectNotFoundException {

    /**
     * serial
     */
    private static final long serialVersionUID = 1L;

    /**
     * Exception, die auftritt, wenn Pfade oder Produkte beim Speichern der Tasks nicht existieren
     *
     */
    public ProfileItemsNotFoundException() {
    }

    /**
     * Exception, die auftritt, wenn Pfade oder Produkte beim Speichern der Tasks nicht existieren
     *
     * @param message
     * @param cause
     */
    public ProfileItemsNotFoundException(String message, Throwable cause) {
        // Raised while tasks are captured, when paths or products they name do not exist.
        super(message, cause);
    }

    /**
     * Exception, die auftritt, wenn Pfade oder Produkte beim Speichern der Tasks nicht existieren
     *
     * @param message
     */
    public ProfileItemsNotFoundException(String message) {
        super(message);
    }

    /**
     * Exception, die auftritt, wenn Pfade oder Produkte beim Speichern der Tasks nicht existieren
     *
     * @param cause
     */
    public ProfileItemsNotFoundException(Throwable cause) {
        // Only the cause is stored; the missing path or product must be described in its message.
        super(cause);
    }
}
