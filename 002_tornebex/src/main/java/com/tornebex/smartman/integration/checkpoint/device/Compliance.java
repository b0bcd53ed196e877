/*
 * A bean that Jackson converts to and from JSON, ignoring unknown properties on read, holding one
 * device's compliance verdict; DeviceResponseBuilder fills one of these per device and nests it in
 * Device.
 */
package com.tornebex.smartman.integration.checkpoint.device;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 
 * Class representing the compliance of a {@link Device}
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Compliance {

	/**
	 * Boxed, so null is a possible value; DeviceResponseBuilder checks for null before it unboxes
	 * this field.
	 */
	private Boolean compliant;
	
	private Boolean networkAccessAllowed;

	private String failureReason;

	private String remediation;

	public Boolean getCompliant() {
		return compliant;
	}

	public void setCompliant(Boolean compliant) {
		this.compliant = compliant;
	}

	public Boolean getNetworkAccessAllowed() {
		return networkAccessAllowed;
	}

	public void setNetworkAccessAllowed(Boolean networkAccessAllowed) {
		this.networkAccessAllowed = networkAccessAllowed;
	}

	public String getFailureReason() {
		return failureReason;
	}

	public void setFailureReason(String failureReason) {
		this.failureReason = failureReason;
	}

	public String getRemediation() {
		return remediation;
	}

	public void setRemediation(String remediation) {
		this.remediation = remediation;
	}
	
	
}
