/*
 * Holds one certificate installed on a device, identified by an InstalledCertificateId that pairs
 * the device id with the SHA-1 fingerprint. The id and fingerprint accessors required by
 * InstalledCertificateDTO go through that key object. The setters create the key on first use, so
 * either one can be called first. The remaining fields hold the certificate's names, validity
 * dates, identity flag and X.509 data, stored exactly as given. toString prints all of them except
 * the X.509 data.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.InstalledCertificateDTO;

import java.util.Date;

/**
 * Entity whose identity is the composite key of device id and SHA-1 fingerprint.
 */
public class InstalledCertificate implements InstalledCertificateDTO {

	private static final long serialVersionUID = 358311288663576256L;

	// Fields

	private InstalledCertificateId compositeId;
	private String commonName;
	private String subjectDN;
	private String issuerDN;
	private Date validFrom;
	/**
	 * No check ties the two validity dates together; validTo can be earlier than validFrom if it
	 * is set that way.
	 */
	private Date validTo;
	/**
	 * A Boolean, so it has three states: true, false, and null when never set.
	 */
	private Boolean identity;
	/**
	 * Kept as a String; nothing here parses it or checks that it is a certificate.
	 */
	private String x509Data;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public InstalledCertificate() {
	}

	/** constructor with id */
	public InstalledCertificate(InstalledCertificateId compositeId) {
		// The key object itself is kept, so setId and setFingerprintSha1 later change this same
		// instance.
		this.compositeId = compositeId;
	}

	// Property accessors

	public InstalledCertificateId getCompositeId() {
		return this.compositeId;
	}

	public void setCompositeId(InstalledCertificateId compositeId) {
		this.compositeId = compositeId;
	}

	@Override
	public Integer getId() {
		// No null check here. An instance made by the default constructor needs setId,
		// setFingerprintSha1 or setCompositeId before this call, or it throws
		// NullPointerException.
		return this.compositeId.getDeviceId();
	}

	@Override
	public void setId(Integer id) {
		// Creates the key on demand. Its fingerprint part stays null until setFingerprintSha1
		// runs.
		if (this.compositeId == null) {
			this.compositeId = new InstalledCertificateId();
		}
		this.compositeId.setDeviceId(id);
	}

	@Override
	public String getFingerprintSha1() {
		return this.compositeId.getFingerprintSha1();
	}

	@Override
	public void setFingerprintSha1(String fingerprintSha1) {
		if (this.compositeId == null) {
			this.compositeId = new InstalledCertificateId();
		}
		this.compositeId.setFingerprintSha1(fingerprintSha1);
	}

	@Override
	public String getCommonName() {
		return this.commonName;
	}

	@Override
	public void setCommonName(String commonName) {
		this.commonName = commonName;
	}

	@Override
	public String getSubjectDN() {
		return this.subjectDN;
	}

	@Override
	public void setSubjectDN(String subjectDN) {
		this.subjectDN = subjectDN;
	}

	@Override
	public String getIssuerDN() {
		return this.issuerDN;
	}

	@Override
	public void setIssuerDN(String issuerDN) {
		this.issuerDN = issuerDN;
	}

	@Override
	public Date getValidFrom() {
		return this.validFrom;
	}

	@Override
	public void setValidFrom(Date validFrom) {
		this.validFrom = validFrom;
	}

	@Override
	public Date getValidTo() {
		return this.validTo;
	}

	@Override
	public void setValidTo(Date validTo) {
		this.validTo = validTo;
	}

	@Override
	public Boolean getIdentity() {
		return this.identity;
	}

	@Override
	public void setIdentity(Boolean identity) {
		this.identity = identity;
	}

	@Override
	public String getX509Data() {
		return this.x509Data;
	}

	@Override
	public void setX509Data(String x509Data) {
		this.x509Data = x509Data;
	}

	@Override
	public Date getInsertDate() {
		return this.insertDate;
	}

	@Override
	public void setInsertDate(Date insertDate) {
		this.insertDate = insertDate;
	}

	@Override
	public Date getUpdateDate() {
		return this.updateDate;
	}

	@Override
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	@Override
	public Integer getTan() {
		return this.tan;
	}

	@Override
	public void setTan(Integer tan) {
		this.tan = tan;
	}

	@Override
	public String toString() {
		// getId and getFingerprintSha1 both read compositeId, so it must be set before toString is
		// called.
		StringBuffer buff = new StringBuffer();
		buff.append("Id:").append(getId());
		buff.append(", FingerprintSha1:").append(getFingerprintSha1());
		buff.append(", CommonName:").append(getCommonName());
		buff.append(", SubjectDN:").append(getSubjectDN());
		buff.append(", IssuerDN:").append(getIssuerDN());
		buff.append(", ValidFrom:").append(getValidFrom());
		buff.append(", ValidTo:").append(getValidTo());
		buff.append(", Identity:").append(getIdentity());
		buff.append(", InsertDate:").append(getInsertDate());
		buff.append(", UpdateDate:").append(getUpdateDate());
		buff.append(", Tan:").append(getTan());
		return buff.toString();
	}

}
