/*
 * Pairs one batch of licenses with its since-modified token; AppleVPPClient.getLicenses merges the
 * licenses into its per-adamId cache and stores the token for the next request.
 */
package com.tornebex.smartman.communication.applevpp.entities;

import java.util.List;

public class GetLicensesResult {
	private List<VPPLicenseWithUser>	licenses;
	private String sinceModifiedToken;


	/**
	 * The list is kept as the same reference, not copied.
	 */
	public GetLicensesResult(List<VPPLicenseWithUser> licenses, String sinceModifiedToken) {
		super();
		this.licenses = licenses;
		this.sinceModifiedToken = sinceModifiedToken;
	}

	public List<VPPLicenseWithUser> getLicenses() {
		return licenses;
	}

	public String getSinceModifiedToken() {
		return sinceModifiedToken;
	}

}
