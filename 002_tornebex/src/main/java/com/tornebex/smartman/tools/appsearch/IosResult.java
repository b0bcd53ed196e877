package com.tornebex.smartman.tools.appsearch;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One app of an App Store search or lookup reply; fields of the reply that are not read here are
 * ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IosResult {

	/**
	 * Stays null when the reply has no trackName field.
	 */
	private String trackName;

	public String getTrackName() {
		return trackName;
	}
}
