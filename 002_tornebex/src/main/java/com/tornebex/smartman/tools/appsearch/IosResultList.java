package com.tornebex.smartman.tools.appsearch;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * The JSON reply of an App Store search or lookup: the number of apps found and the apps.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IosResultList {

	/**
	 * Taken from the reply as sent; it is not checked against the size of results.
	 */
	private int resultCount;

	/**
	 * Starts empty, so a reply without results gives an empty list.
	 */
	private List<IosResult> results = new ArrayList<IosResult>();

	public int getResultCount() {
		return resultCount;
	}

	public List<IosResult> getResults() {
		return results;
	}
}
