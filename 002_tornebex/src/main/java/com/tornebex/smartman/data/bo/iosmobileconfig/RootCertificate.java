/*
 * Models a root-certificate payload holding a certificate file name and the certificate bytes as
 * plist objects. initFromDict fills them from a parsed dictionary. toDict writes them after the
 * basic payload properties. The public setters and getters convert between Java strings and the
 * NSString and NSData fields, and pass null through unchanged.
 */
package com.tornebex.smartman.data.bo.iosmobileconfig;

import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;

import java.io.IOException;
import java.util.UUID;

public class RootCertificate extends Payload {

    public static final String PAYLOAD_TYPE = "com.apple.security.root";
    protected static final String KEY_PAYLOADCERTIFICATEFILENAME = "PayloadCertificateFileName";
    protected static final String KEY_PAYLOADCONTENT = "PayloadContent";
    private NSString payloadCertificateFileName;
    private NSData payloadContent;

    public RootCertificate() {
        setPayloadType(RootCertificate.PAYLOAD_TYPE);
        setPayloadVersion(1);
        setPayloadDescription("Provides device authentication (certificate or identity).");
        setPayloadOrganization("");
        setPayloadDisplayName("Certificate Authority");
        // The identifier is the uppercase UUID with every hyphen replaced by a dot.
        String uuid = UUID.randomUUID().toString().toUpperCase();
        setPayloadUUID(uuid);
        setPayloadIdentifier(uuid.replaceAll("-", "."));
    }

    @Override
    protected void initFromDict(NSDictionary dict) throws Exception {
        // The casts expect a string for the file name and a data entry for the content. A missing
        // key leaves its field null, so toDict later omits that key.
        setPayloadCertificateFileName((NSString) dict.objectForKey(KEY_PAYLOADCERTIFICATEFILENAME));
        setPayloadContent((NSData) dict.objectForKey(KEY_PAYLOADCONTENT));
    }

    @Override
    protected String getSupportedPayloadType() {
        return PAYLOAD_TYPE;
    }

    @Override
    protected NSDictionary toDict() {
        NSDictionary dict = new NSDictionary();
        appendBasicPropsToDict(dict);
        // Null fields are left out of the dictionary instead of being written as empty entries.
        if (payloadCertificateFileName != null) {
            dict.put(KEY_PAYLOADCERTIFICATEFILENAME, payloadCertificateFileName);
        }
        if (payloadContent != null) {
            dict.put(KEY_PAYLOADCONTENT, payloadContent);
        }
        return dict;
    }

    private void setPayloadCertificateFileName(NSString payloadCertificateFileName) {
        this.payloadCertificateFileName = payloadCertificateFileName;
    }

    public void setPayloadCertificateFileName(String payloadCertificateFileName) {
        if (payloadCertificateFileName == null) {
            this.payloadCertificateFileName = null;
        } else {
            this.payloadCertificateFileName = new NSString(payloadCertificateFileName);
        }
    }

    public String getPayloadCertificateFileName() {
        if (this.payloadCertificateFileName != null) {
            return this.payloadCertificateFileName.toString();
        }
        return null;
    }

    private void setPayloadContent(NSData payloadContent) {
        this.payloadContent = payloadContent;
    }

    /**
     * The string is Base64 text that NSData decodes, throwing IOException when the text is
     * malformed. getPayloadContent re-encodes the stored bytes as Base64, so a valid value
     * round-trips.
     */
    public void setPayloadContent(String content) throws IOException {
        if (content == null) {
            this.payloadContent = null;
        } else {
            this.payloadContent = new NSData(content);
        }
    }

    /**
     * Returns the content as Base64 text, or null when no content has been set or read.
     */
    public String getPayloadContent() {
        if (this.payloadContent != null) {
            return this.payloadContent.getBase64EncodedData();
        }
        return null;
    }

    /**
     * Only delegates to the superclass and adds no behaviour of its own.
     */
    @Override
    public String getPayloadUUID() {
        return super.getPayloadUUID();
    }
}
