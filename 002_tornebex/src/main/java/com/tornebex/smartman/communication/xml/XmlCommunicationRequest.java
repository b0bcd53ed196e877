package com.tornebex.smartman.communication.xml;

/**
 * Xml communication request.
 */
public interface XmlCommunicationRequest {

    /**
     * Get message
     */
    byte[] getMessage();

    /**
     * Get mime type
     */
    String getMimeType();

}
