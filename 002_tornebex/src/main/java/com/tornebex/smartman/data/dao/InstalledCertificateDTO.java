/*
 * Holds one certificate's identifying data: a SHA-1 fingerprint, names, the issuer, a validity
 * window as java.util.Date values, an identity flag and the certificate data as a String.
 */
package com.tornebex.smartman.data.dao;

import java.util.Date;

/**
 * A certificate installed on a device; its id is the id of the device.
 */
public interface InstalledCertificateDTO
    extends BaseDTO
{
    public String getFingerprintSha1();

    public void setFingerprintSha1( String fingerprintSha1 );

    public String getCommonName();

    public void setCommonName( String commonName );

    public String getSubjectDN();

    public void setSubjectDN( String subjectDN );

    public String getIssuerDN();

    public void setIssuerDN( String issuerDN );

    public Date getValidFrom();

    public void setValidFrom( Date validFrom );

    public Date getValidTo();

    public void setValidTo( Date validTo );

    /**
     * Boxed Boolean, so the flag can also be null rather than only true or false.
     */
    public Boolean getIdentity();

    public void setIdentity( Boolean identity );

    public String getX509Data();

    public void setX509Data( String x509Data );
}
