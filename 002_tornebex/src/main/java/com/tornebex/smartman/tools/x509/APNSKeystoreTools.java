/*
 * Loads a PKCS12 keystore holding a single certificate and pulls out the data used for push: the
 * validity dates, the push topic from the subject's UID field, and whether the subject CN names a
 * development certificate. One constructor reads the Base64 keystore and its encrypted password
 * from the customer's properties; the other takes raw bytes and a password. Both feed
 * loadKeystore, which sets all fields. Any failure is wrapped in a plain Exception, so a
 * constructed instance always has its keystore set.
 */
package com.tornebex.smartman.tools.x509;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.Customer;
import com.tornebex.smartman.data.bo.CustomerBO;
import com.tornebex.smartman.tools.base64.BASE64Decoder;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;

import org.apache.log4j.Logger;

public class APNSKeystoreTools {

    private static Logger logger = Logger.getLogger(APNSKeystoreTools.class);

    private static final String FIELD_CN = "CN";
    private static final String FIELD_UID = "UID";
    /**
     * Matched like FIELD_UID, for subjects whose UID attribute is written as this dotted
     * identifier.
     */
    private static final String FIELD_UID_NEW = "0.9.2342.19200300.100.1.1";
    private static final String CN_DEVELOPMENT = "Development";
    private static final String CN_PRODUCTION = "Production";

    private KeyStore keystore;
    private String pushTopic;
    private Date validFrom;
    private Date validTo;
    private boolean development;

    public APNSKeystoreTools(Integer customerId) throws Exception {
        logger.debug("analyzing APNS keystore for customer id " + customerId);
        CustomerBO customerBo = new CustomerBO();
        Customer customer = customerBo.getDetailed(customerId);
        String keystore = customer.getPropertyValue("APPLE_PUSHSERVER_PKCS12_KEYSTORE");
        String keystorePwd = customer.getPropertyValue("APPLE_PUSHSERVER_PKCS12_KEYSTORE_PASSWORD");
        // The stored password is encrypted, and it is decrypted before the null check below.
        keystorePwd = BoUtil.getInstance().decryptValue(keystorePwd);

        // A blank password passes this check, but a null password or a missing or empty keystore
        // does not.
        if ((keystorePwd == null) || (keystore == null) || (keystore.length() < 1)) {
            throw new Exception("could not find keystore or password");
        }

        try {
            // decodeBuffer strips white space, so the stored Base64 may contain line breaks.
            byte[] keystoreBytes = new BASE64Decoder().decodeBuffer(keystore);
            InputStream keystoreIn = new ByteArrayInputStream(keystoreBytes);
            loadKeystore(keystoreIn, keystorePwd.toCharArray());
        }
        catch (Exception e) {
            throw new Exception("could not load keystore for customer=\"" + customer + "\"", e);
        }
    }

    public APNSKeystoreTools(byte[] keystore, char[] password) throws Exception {

        logger.debug("analyzing APNS keystore");
        try {
            InputStream keystoreIn = new ByteArrayInputStream(keystore);
            loadKeystore(keystoreIn, password);
        }
        catch (Exception e) {
            throw new Exception("could not load keystore", e);
        }
    }

    private void loadKeystore(InputStream keystoreIn, char[] password) throws Exception {

        try {
            KeyStore tmp = KeyStore.getInstance("PKCS12");
            tmp.load(keystoreIn, password);
            // Exactly one entry is required, so the certificate read from the first alias is the
            // only one.
            if (tmp.size() != 1) {
                throw new Exception("keystore has " + tmp.size() + " entries, but should have only one");
            }

            Enumeration<String> aliases = tmp.aliases();
            Certificate cert = tmp.getCertificate(aliases.nextElement());
            // A certificate that is not X.509 fails this cast, and the failure is wrapped in the
            // exception below.
            X509Certificate x509cert = (X509Certificate) cert;
            validFrom = x509cert.getNotBefore();
            validTo = x509cert.getNotAfter();

            // analyze x509
            String subject = x509cert.getSubjectDN().toString();

            // analyze the subject fields

            String[] fields = subject.split(", ");

            // The DN string is split on ", ", so fields are read in order and a later CN or UID
            // field overwrites an earlier one.
            for (String field : fields) {
                if (field.startsWith(FIELD_CN)) {
                    if (field.contains(CN_DEVELOPMENT)) {
                        this.development = true;
                    }
                    else if (field.contains(CN_PRODUCTION)) {
                        this.development = false;
                    }
                    else {
                        // CN fields naming neither environment count as production.
                        this.development = false;
                    }
                }
                else if (field.startsWith(FIELD_UID) || field.startsWith(FIELD_UID_NEW)){
                    // vals[1] is the text between the first and second '='; e.g. "UID=abc" gives
                    // "abc".
                    String[] vals = field.split("=");
                    this.pushTopic = vals[1];
                }
            }
            // Assigned last, so keystore is set only after parsing has succeeded.
            this.keystore = tmp;
        }
        catch (Exception e) {
            throw new Exception("could not load keystore", e);
        }
    }

    public KeyStore getKeystore() {
        return keystore;
    }

    public String getPushTopic() {
        return pushTopic;
    }

    public boolean isDevelopmentCert() {
        return this.development;
    }

    public Date getValidFrom() {
        return this.validFrom;
    }

    public Date getValidTo() {
        return this.validTo;
    }
}
