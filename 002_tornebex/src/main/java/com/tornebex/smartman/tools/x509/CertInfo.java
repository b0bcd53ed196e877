/*
 * Parses one Base64-encoded X.509 certificate and fills a CertInfo with the subject CN as display
 * name, a SHA1 fingerprint, the validity dates, the issuer name and the Base64 text as given.
 * readCertificate builds the object, and the remaining methods are plain accessors.
 */
package com.tornebex.smartman.tools.x509;

import com.tornebex.smartman.tools.StringUtilities;
import com.tornebex.smartman.tools.base64.BASE64Decoder;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Vector;

import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.X509Principal;

public class CertInfo {

    private String displayName;
    private Date   validFrom;
    private Date   validTo;
    private String b64Data;
    private String fingerprint;
    private String issuer;

    public static CertInfo readCertificate(String b64Data) throws Exception {

        CertInfo info = new CertInfo();
        // Stored before decoding, exactly as passed, white space included.
        info.setB64Data(b64Data);

        InputStream in = new ByteArrayInputStream(new BASE64Decoder().decodeBuffer(b64Data));
        // Asks for the "BC" provider by name, so the Bouncy Castle provider must be registered or
        // getInstance throws.
        CertificateFactory cf = CertificateFactory.getInstance("X.509", "BC");
        X509Certificate x509 = (X509Certificate) cf.generateCertificate(in);

        X509Principal subject = new X509Principal(x509.getSubjectX500Principal().getEncoded());

        Vector<?> vec = subject.getValues(X509Name.CN);
        // Takes the first CN value and uses an empty string when the subject has none.
        String cn = vec != null && vec.size() > 0 ? (String) vec.elementAt(0) : "";

        info.setDisplayName(cn);

        //
        // get fingerprint
        //

        MessageDigest md = MessageDigest.getInstance("SHA1");
        // The digest covers the certificate's full DER encoding, so it changes with any byte of
        // the certificate.
        md.update(x509.getEncoded());
        byte[] fp = md.digest();
        info.setFingerprint(StringUtilities.byteToHexStr(fp));

        //
        // get validity values
        //

        info.setValidFrom(x509.getNotBefore());
        info.setValidTo(x509.getNotAfter());

        //
        // get issuer
        //

        info.setIssuer(x509.getIssuerDN().getName());

        return info;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Date getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(Date validFrom) {
        this.validFrom = validFrom;
    }

    public Date getValidTo() {
        return validTo;
    }

    public void setValidTo(Date validTo) {
        this.validTo = validTo;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public String getB64Data() {
        return b64Data;
    }

    public void setB64Data(String b64Data) {
        this.b64Data = b64Data;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }
}
