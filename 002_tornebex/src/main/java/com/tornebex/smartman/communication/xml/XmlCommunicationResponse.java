package com.tornebex.smartman.communication.xml;

/**
 * Xml communication response.
 *
 */
public interface XmlCommunicationResponse {

    /**
     * Get response code.
     *
     * @return response code
     */
    int getResponseCode();

    /**
     * Get message.
     *
     * @return message
     */
    byte[] getMessage();

    /**
     * Get mime type.
     *
     * @return mime type
     */
    String getMimeType();

    /**
     * Is completed.
     *
     * @return true if communication is completed
     */
    boolean isCompleted();

}
