package com.tornebex.smartman.scheduler;

/**
 * Used to communicate with an external data source
 */
public interface ExternalDataSourceConnector {

    /**
     * Get a value from the external data source
     *
     * @param key the key for the value
     * @return the value
     */
    String getValue(Object... key) throws ExternalDataSourceConnectorException;
}
