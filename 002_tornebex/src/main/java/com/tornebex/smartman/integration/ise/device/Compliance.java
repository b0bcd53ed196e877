package com.tornebex.smartman.integration.ise.device;

import org.simpleframework.xml.Element;

/**
 * The compliance attribute of a device. A null failure reason or remediation is left out when
 * writing.
 */
public class Compliance {
	
	@Element(name = "status", required=false)
	private Boolean status;
	
	@Element(name = "failure_reason", required=false)
	private String failureReason;
	
	@Element(name = "remediation", required=false)
	private String remediation;

	/**
	 * Returns the Boolean itself, so the result is null when status was absent from the document
	 * or never set.
	 */
	public Boolean isStatus() {
		return status;
	}

	public void setStatus(Boolean status) {
		this.status = status;
	}

	public void setFailureReason(String failureReason) {
		this.failureReason = failureReason;
	}

	public void setRemediation(String remediation) {
		this.remediation = remediation;
	}

}
