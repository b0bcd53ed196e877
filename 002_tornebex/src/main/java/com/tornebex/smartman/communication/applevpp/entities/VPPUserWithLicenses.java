/*
 * Extends VPPUser with the list of licenses the user holds; AppleVPPClient.getUser returns it, and
 * isUserExistingInVPPAccount treats a non-null result as proof the user exists.
 */
package com.tornebex.smartman.communication.applevpp.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered user together with the licenses assigned to it.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VPPUserWithLicenses extends VPPUser {

	private static final long serialVersionUID = -2284617305943175082L;

	private List<VPPLicense>	licenses;

	/**
	 * Creates the list on first call, so callers never get null, and additions to the returned
	 * list change this object.
	 */
	public List<VPPLicense> getLicenses() {
		if (licenses == null) {
			licenses = new ArrayList<>();
		}
		return licenses;
	}

	/**
	 * Prints the raw field, so licenses shows null until getLicenses has run once.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("VPPUserWithLicenses [licenses=");
		builder.append(licenses);
		builder.append(", userId=");
		builder.append(userId);
		builder.append(", clientUserIdStr=");
		builder.append(clientUserIdStr);
		builder.append(", itsIdHash=");
		builder.append(itsIdHash);
		builder.append(", email=");
		builder.append(email);
		builder.append(", status=");
		builder.append(status);
		builder.append(", inviteUrl=");
		builder.append(inviteUrl);
		builder.append("]");
		return builder.toString();
	}

}
