/*
 * Checked exception thrown by ExternalDataSourceConnector.getValue, so each caller must catch or
 * declare it; its four constructors only pass a message, a cause or both up to Exception.
 */
package com.tornebex.smartman.scheduler;

public class ExternalDataSourceConnectorException extends Exception {

    /**
     * A fixed value keeps the serialized form compatible when the class is recompiled.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a new <code>ExternalDataSourceConnectorException</code>.
     */
    public ExternalDataSourceConnectorException() {
        super();
    }

    /**
     * Constructs a new <code>ExternalDataSourceConnectorException</code>.
     */
    public ExternalDataSourceConnectorException(String msg, Throwable cause) {
        super(msg, cause);
    }

    /**
     * Constructs a new <code>ExternalDataSourceConnectorException</code>.
     */
    public ExternalDataSourceConnectorException(String msg) {
        super(msg);
    }

    /**
     * Constructs a new <code>ExternalDataSourceConnectorException</code>.
     */
    public ExternalDataSourceConnectorException(Throwable cause) {
        super(cause);
    }
}
