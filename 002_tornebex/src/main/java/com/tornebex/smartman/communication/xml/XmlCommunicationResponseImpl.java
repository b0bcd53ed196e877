package com.tornebex.smartman.communication.xml;

import com.tornebex.smartman.communication.xml.protocol.elements.response.ResponseRoot;

import java.io.ByteArrayOutputStream;

import org.apache.log4j.Logger;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Implementation of the communication response.
 *
 */
class XmlCommunicationResponseImpl implements XmlCommunicationResponse {

    private static Logger logger = Logger.getLogger( XmlCommunicationEngineImpl.class );

    // message of response.
    private byte[] message;
    // mime type of response.
    private String mimeType;
    // response code.
    private int responseCode;
    // whether the communication is completed.
    private boolean completed = false;


    /**
     * Construct response object.
     *
     * @param protoLevel protocol level
     * @param responseRoot response dto, may be null
     * @param mimeType mime type
     * @param responseCode response code
     * @param isCompleted whether the communication is completed
     */
    public XmlCommunicationResponseImpl( Integer protoLevel, ResponseRoot responseRoot, String mimeType, int responseCode, boolean isCompleted ) {
        this.mimeType = mimeType;
        this.completed = isCompleted;
        // for protoLevel 2+ set responseCode of build object to header with output code 200
        if (protoLevel != null && protoLevel.intValue() >= XmlCommunicationEngine.PROTOLEVEL_2.intValue() && responseRoot != null) {
            // set build response to status
            responseRoot.getXmlCommElement().setStatus( responseCode );
            // A later serialization failure can still override this with 500.
            this.responseCode = 200;
        } else {
            this.responseCode = responseCode;
        }
        // construct message from response dto
        if (responseRoot != null) {
            // set protolevel
            responseRoot.getXmlCommElement().setProtolevel( protoLevel );
            // build message from response dto
            try {
                this.message = convertObjectToXML( responseRoot );
            } catch (Exception e) {
                logger.error("could not convert object to xml, set response code to 500 with empty content", e);
                // On a serialization error the body is empty and the code is 500, whatever the
                // level, so a client never gets a partial document.
                this.responseCode = 500;
                message = new byte[]{};
            }
        } else {
            // Without a response root the body is empty, never null.
            this.message = new byte[]{};
        }
    }

    /**
     * Convert xml element to bytes.
     *
     * @param resBaseElement xml element
     * @return serialized xml element
     * @throws Exception
     */
    private byte[] convertObjectToXML( Object resBaseElement ) throws Exception {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        Serializer serializer = new Persister();
        serializer.write(resBaseElement, bout);
        return bout.toByteArray();
    }

    /* (non-Javadoc)
     * @see com.tornebex.smartman.communication.xml.XmlCommunicationResponse#getResponseCode()
     */
    @Override
    public int getResponseCode() {
        return this.responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    /* (non-Javadoc)
     * @see com.tornebex.smartman.communication.xml.XmlCommunicationResponse#getMessage()
     */
    @Override
    public byte[] getMessage() {
        return this.message;
    }

    /* (non-Javadoc)
     * @see com.tornebex.smartman.communication.xml.XmlCommunicationResponse#getMimeType()
     */
    @Override
    public String getMimeType() {
        return this.mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /* (non-Javadoc)
     * @see com.tornebex.smartman.communication.xml.XmlCommunicationResponse#isCompleted()
     */
    @Override
    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

}
