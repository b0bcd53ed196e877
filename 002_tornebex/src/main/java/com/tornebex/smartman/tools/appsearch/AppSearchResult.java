package com.tornebex.smartman.tools.appsearch;

/**
 * One app found by an App Store search.
 */
public class AppSearchResult {

	private IosResult iosResult;

	/**
	 * Holds the given result as is; null is accepted.
	 */
	public AppSearchResult(IosResult iosResult) {
		this.iosResult = iosResult;
	}
}
