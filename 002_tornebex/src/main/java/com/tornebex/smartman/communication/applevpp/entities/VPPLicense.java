package com.tornebex.smartman.communication.applevpp.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A VPP license of one app (adamId). Fields the class does not know are ignored, so additions to
 * the service response do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VPPLicense implements Serializable {

	private static final long serialVersionUID = -9115203482228417826L;

	protected String licenseId;
	protected String status;
	protected String adamId;
	/**
	 * A primitive field, so it is 0 when the response lacks the field. Likewise isIrrevocable is
	 * false.
	 */
	protected int productTypeId;
	protected String pricingParam;
	protected String productTypeName;
	protected boolean isIrrevocable;

	public String getLicenseId() {
		return licenseId;
	}

	public String getStatus() {
		return status;
	}

	public String getAdamId() {
		return adamId;
	}

	public int getProductTypeId() {
		return productTypeId;
	}

	public String getPricingParam() {
		return pricingParam;
	}

	public String getProductTypeName() {
		return productTypeName;
	}

	/**
	 * The "is" prefix is stripped from the getter name, so the bean property is isIrrevocable,
	 * matching the field.
	 */
	public boolean isIsIrrevocable() {
		return isIrrevocable;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("VPPLicense [licenseId=");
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
		// The license id identifies a license, so a changed copy of a license replaces the older
		// one in a set.
		final int prime = 31;
		int result = 1;
		// Example: with a null licenseId the hash is 31 * 1 + 0 = 31.
		result = prime * result + ((licenseId == null) ? 0 : licenseId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Same class only, so a subclass instance never equals a VPPLicense.
		if (getClass() != obj.getClass())
			return false;
		VPPLicense other = (VPPLicense) obj;
		// Two licenses without a licenseId count as equal, so a set keeps only one of them.
		if (licenseId == null) {
			if (other.licenseId != null)
				return false;
		} else if (!licenseId.equals(other.licenseId))
			return false;
		return true;
	}

}
