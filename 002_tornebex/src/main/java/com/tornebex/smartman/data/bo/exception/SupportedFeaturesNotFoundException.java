package com.tornebex.smartman.data.bo.exception;

/**
 * Exception, die auftritt, wenn die unterstuetzten Features nicht gefunden werden
 */
public class SupportedFeaturesNotFoundException extends ObjectNotFoundException {

    /**
     * serial
     */
    private static final long serialVersionUID = 7558502599448383667L;

    /**
     * Exception, die auftritt, wenn die unterstuetzten Features nicht gefunden werden
     *
     */
    public SupportedFeaturesNotFoundException() {
        // Subclass of ObjectNotFoundException for missing supported features.
        super();
    }

    /**
     * Exception, die auftritt, wenn die unterstuetzten Features nicht gefunden werden
     *
     * @param message
     * @param cause
     */
    public SupportedFeaturesNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Exception, die auftritt, wenn die unterstuetzten Features nicht gefunden werden
     *
     * @param message
     */
    public SupportedFeaturesNotFoundException(String message) {
        super(message);
    }

    /**
     * Exception, die auftritt, wenn die unterstuetzten Features nicht gefunden werden
     *
     * @param cause
     */
    public SupportedFeaturesNotFoundException(Throwable cause) {
        super(cause);
    }

    @Override
    protected boolean shallBeSentViaMail() {
        // Missing supported features are reported to the caller rather than mailed.
        return false;
    }

}
