/*
 * Keys for an entry in the certificate section, and the two values its type key may take.
 */
package com.dalvavio.mobilecontrol.android.profile.keys;

public interface CertificateParameterKeys {
    // ###################################################################
    // certificate section
    public static final String SECTION_TYPE_CERTIFICATE = "certificate";
    public static final String PARAM_CERTIFICATE_TYPE = "type";
    public static final String PARAM_CERTIFICATE_VALUE = "value";
    public static final String PARAM_CERTIFICATE_NAME = "name";
    public static final String PARAM_CERTIFICATE_PASSWORD = "password";

    /**
     * This is the same literal as the section type string, so "certificate" names either the
     * section or a type depending on where it is read.
     */
    public static final String VALUE_CERTIFICATE_TYPE_CERTIFICATE = "certificate";
    public static final String VALUE_CERTIFICATE_TYPE_PKCS12 = "pkcs12";

}
