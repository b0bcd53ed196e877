/*
 * A license together with the user it is assigned to, read from JSON with unknown properties
 * skipped. Equality and hashing add the licenseId to the parent's, and AppleVPPClient keeps these
 * objects in per-adamId HashSets. It removes incoming licenses before adding them, because
 * HashSet.add keeps an existing equal element rather than replacing it. The copy constructor lifts
 * a plain VPPLicense into this type with no user attached.
 */
package com.tornebex.smartman.communication.applevpp.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VPPLicenseWithUser extends VPPLicense {

	private static final long serialVersionUID = -7587233557068514267L;

	private String clientUserIdStr;
	private String userId;
	private String itsIdHash;

	public VPPLicenseWithUser() {}

	/**
	 * Copies the seven license fields one by one, so copy must not be null.
	 */
	public VPPLicenseWithUser(VPPLicense copy) {
		this.licenseId = copy.getLicenseId();
		this.status = copy.getStatus();
		this.adamId = copy.getAdamId();
		this.productTypeId = copy.getProductTypeId();
		this.pricingParam = copy.getPricingParam();
		this.productTypeName = copy.getProductTypeName();
		this.isIrrevocable = copy.isIsIrrevocable();

		// A plain license carries no assignee, so the user fields start empty.
		this.clientUserIdStr = null;
		this.userId = null;
		this.itsIdHash = null;
	}

	
	public String getClientUserIdStr() {
		return clientUserIdStr;
	}

	public String getUserId() {
		return userId;
	}

	public String getItsIdHash() {
		return itsIdHash;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("VPPLicenseWithUser [clientUserIdStr=");
		builder.append(clientUserIdStr);
		builder.append(", userId=");
		builder.append(userId);
		builder.append(", itsIdHash=");
		builder.append(itsIdHash);
		builder.append(", licenseId=");
		builder.append(licenseId);
		builder.append(", status=");
		builder.append(status);
		builder.append(", adamId=");
		builder.append(adamId);
		builder.append(", productTypeId=");
		builder.append(productTypeId);
		builder.append(", pricingParam=");
		builder.append(pricingParam);
		builder.append(", productTypeName=");
		builder.append(productTypeName);
		builder.append(", isIrrevocable=");
		builder.append(isIrrevocable);
		builder.append("]");
		return builder.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// With parent hash h and licenseId hash k the result is 31*h + k; a null licenseId adds 0.
		int result = super.hashCode();
		result = prime * result + ((licenseId == null) ? 0 : licenseId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// super.equals compares the licenseId as well, so a changed copy of a license equals the
		// older one and replaces it in a set.
		if (!super.equals(obj))
			return false;
		// Requires the exact same runtime class, so a plain VPPLicense never equals a
		// VPPLicenseWithUser, even with the same licenseId.
		if (getClass() != obj.getClass())
			return false;
		VPPLicenseWithUser other = (VPPLicenseWithUser) obj;
		if (licenseId == null) {
			if (other.licenseId != null)
				return false;
		} else if (!licenseId.equals(other.licenseId))
			return false;
		return true;
	}


}
