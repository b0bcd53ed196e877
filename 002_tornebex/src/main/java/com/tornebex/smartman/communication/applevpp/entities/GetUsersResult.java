/*
 * Pairs a batch of users with its since-modified token; AppleVPPClient.getUsers merges them into
 * one of two user sets and keeps the token.
 */
package com.tornebex.smartman.communication.applevpp.entities;

import java.util.List;

public class GetUsersResult {
	private List<VPPUser>	users;
	private String sinceModifiedToken;


	public GetUsersResult(List<VPPUser> users, String sinceModifiedToken) {
		super();
		this.users = users;
		this.sinceModifiedToken = sinceModifiedToken;
	}

	public List<VPPUser> getUsers() {
		return users;
	}

	public String getSinceModifiedToken() {
		return sinceModifiedToken;
	}


}
