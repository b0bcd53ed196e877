/*
 * Represents a certificate installed on a device, as a serializable wrapper whose accessors read
 * and write its DTO directly. The static fromX509Data builds such a DTO from Base64 certificate
 * data. It decodes the bytes and parses them with the Bouncy Castle provider. It then fills in the
 * common name, SHA-1 fingerprint, subject and issuer, validity dates, identity flag and re-encoded
 * data.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.InstalledCertificateDTO;
import com.tornebex.smartman.data.dao.SmDTOFactory;
import com.tornebex.smartman.tools.StringUtilities;
import com.tornebex.smartman.tools.base64.BASE64Decoder;
import com.tornebex.smartman.tools.base64.BASE64Encoder;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.X509Principal;

public class InstalledCertificate implements Serializable {

	private static final long serialVersionUID = 7700315755019095840L;

	private static final String OID_SERVERAUTH = "1.3.6.1.5.5.7.3.1";
	private static final String OID_CLIENTAUTH = "1.3.6.1.5.5.7.3.2";
	
	InstalledCertificateDTO dto;

	public InstalledCertificate(){
		this(BoUtil.getInstance().getCoreDtoFactory().createInstalledCertificateDTO(null));
	}
	
	/**
	 * Rejecting null here lets every accessor use dto without further checks.
	 */
	InstalledCertificate(InstalledCertificateDTO dto){
		if (dto==null)
			throw new IllegalArgumentException("InstalledCertificateDto cannot be null");
		this.dto = dto;
	}
	
	//create from X509-Data and Device:
	public static InstalledCertificateDTO fromX509Data(String certDataB64, DeviceDTO device,
										SmDTOFactory dtoFactory) throws CertificateException{
		//create DTO
		InstalledCertificateDTO parsedCert = dtoFactory.createInstalledCertificateDTO(device);
		//parse certificate data
		try {
			// Any failure in this try block, from bad Base64 to a missing "BC" provider or SHA1
			// digest, is rethrown as a CertificateException that names the device.
			byte[] certData = (new BASE64Decoder()).decodeBuffer(certDataB64);
			InputStream in = new ByteArrayInputStream(certData);

			// create certificateFactory
			CertificateFactory cf = CertificateFactory.getInstance("X.509", "BC");
			X509Certificate x509 = (X509Certificate) cf.generateCertificate(in);

			//fingerprint
			MessageDigest md = MessageDigest.getInstance("SHA1");
			// The fingerprint is the SHA-1 digest of the certificate's DER encoding, stored as a
			// hex string.
			md.update(x509.getEncoded());
			byte[] fp = md.digest();

			//CN
			X509Principal subject = new X509Principal(x509.getSubjectX500Principal().getEncoded());
			@SuppressWarnings("rawtypes")
			Vector vec = subject.getValues(X509Name.CN);
			String cn;
			if (vec != null && vec.size() > 0)
				cn = (String) vec.elementAt(0);
			else
				cn = "";

			parsedCert.setCommonName(cn);
			boolean identityCert = false;

			// is a CA or not ?
			if (x509.getBasicConstraints() == -1) {
				@SuppressWarnings("rawtypes")
				List extKeyUsage = x509.getExtendedKeyUsage();
				// A non-CA certificate counts as an identity when its extended key usage lists
				// clientAuth but not serverAuth: [clientAuth] gives true, [clientAuth, serverAuth]
				// gives false, and a missing extension leaves it false.
				if (extKeyUsage != null)
					identityCert = x509.getExtendedKeyUsage().contains(OID_CLIENTAUTH)
							&& !x509.getExtendedKeyUsage().contains(OID_SERVERAUTH);
			}

			parsedCert.setIdentity(identityCert);
			parsedCert.setFingerprintSha1(StringUtilities.byteToHexStr(fp));
			parsedCert.setSubjectDN(x509.getSubjectDN().toString());
			parsedCert.setIssuerDN(x509.getIssuerDN().toString());
			parsedCert.setValidFrom(x509.getNotBefore());
			parsedCert.setValidTo(x509.getNotAfter());
			// Stores the decoded bytes re-encoded rather than the input string, so the saved data
			// always follows this encoder's Base64 layout.
			parsedCert.setX509Data((new BASE64Encoder()).encode(certData));
			
			return parsedCert;
		
		} catch (Exception e) {
			throw new CertificateException("could not parse certificate data for device \"" + device + "\"", e);
		} 

	}
	public String getFingerprintSha1() {
		return dto.getFingerprintSha1();
	}

	public void setFingerprintSha1(String fingerprintSha1) {
		dto.setFingerprintSha1(fingerprintSha1);
	}

	public String getCommonName() {
		return dto.getCommonName();
	}

	public void setCommonName(String commonName) {
		dto.setCommonName(commonName);
	}

	public String getSubjectDN() {
		return dto.getSubjectDN();
	}

	public void setSubjectDN(String subjectDN) {
		dto.setSubjectDN(subjectDN);
	}

	public String getIssuerDN() {
		return dto.getIssuerDN();
	}

	public void setIssuerDN(String issuerDN) {
		dto.setIssuerDN(issuerDN);
	}

	public Date getValidFrom() {
		return dto.getValidFrom();
	}

	public void setValidFrom(Date validFrom) {
		dto.setValidFrom(validFrom);
	}

	public Date getValidTo() {
		return dto.getValidTo();
	}

	public void setValidTo(Date validTo) {
		dto.setValidTo(validTo);
	}

	public Boolean getIdentity() {
		return dto.getIdentity();
	}

	public void setIdentity(Boolean identity) {
		dto.setIdentity(identity);
	}
	
	public String getX509Data(){
		return dto.getX509Data();
	}
	
	public void setX509Data(String x509Data){
		dto.setX509Data(x509Data);
	}

	InstalledCertificateDTO getInstalledCertificateDTO() {
		return dto;
	}
	
}
