/*
 * Two-part key made of a device id and a fingerprintSha1 string, with content-based equals and
 * hashCode so keys built separately from equal parts compare equal; it implements Serializable.
 */
package com.tornebex.smartman.persistence.hibernate;

import java.io.Serializable;

public class InstalledCertificateId
	implements
		Serializable
{
	private static final long serialVersionUID = 8019936110914736213L;
	
	private Integer deviceId;
	private String fingerprintSha1;
	
	public InstalledCertificateId()
	{
	    super();
	}
	
	public InstalledCertificateId(
		Integer deviceId,
		String fingerprintSha1)
	{
		super();
		this.deviceId = deviceId;
		this.fingerprintSha1 = fingerprintSha1;
	}
	
	public Integer getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}
	
	public String getFingerprintSha1() {
		return fingerprintSha1;
	}
	public void setFingerprintSha1(String fingerprintSha1) {
		this.fingerprintSha1 = fingerprintSha1;
	}
	
	public boolean equals(Object other) {
	    if (this == other) return true;
	    if ( (other == null ) ) return false;
	    if ( !(other instanceof InstalledCertificateId) ) return false;
	    InstalledCertificateId castOther = (InstalledCertificateId) other; 
	    
	    // A part matches when both sides are the same reference, including both null, or both are
	    // non-null and equal; both parts must match.
	    return 	( (getDeviceId()==castOther.getDeviceId()) || ( getDeviceId()!=null && castOther.getDeviceId()!=null && getDeviceId().equals(castOther.getDeviceId()) ) )
	 && ( (getFingerprintSha1()==castOther.getFingerprintSha1()) || ( getFingerprintSha1()!=null && castOther.getFingerprintSha1()!=null && getFingerprintSha1().equals(castOther.getFingerprintSha1()) ) );
	}
	
	public int hashCode() {
	    // Starts at 17, then applies 37 * result + hash per part; a deviceId of 2 gives 37 * 17 +
	    // 2 = 631, and the fingerprint hash is then folded in as 631 * 37 + its hash.
	    int result = 17;
	    
	    result = 37 * result + getDeviceId().hashCode();
	    result = 37 * result + getFingerprintSha1().hashCode();
	    
	    return result;
	}

}
