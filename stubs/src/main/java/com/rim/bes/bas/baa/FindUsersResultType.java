/*
 * Stand-in for BlackBerry's BES API (com.rim.bes.bas.baa.FindUsersResultType), which is not served.
 * Only the members that the project calls.
 */
package com.rim.bes.bas.baa;

import com.rim.bes.bas.UserSearchResult;
import java.util.ArrayList;
import java.util.List;

public class FindUsersResultType {

	private ReturnStatus<FindUsersReturnStatusEnumType> findUsersReturnStatus;
	private List<UserSearchResult> userSearchResult = new ArrayList<UserSearchResult>();

	protected FindUsersResultType() {
	}

	public FindUsersResultType(ReturnStatus<FindUsersReturnStatusEnumType> findUsersReturnStatus) {
		this.findUsersReturnStatus = findUsersReturnStatus;
	}

	public ReturnStatus<FindUsersReturnStatusEnumType> getFindUsersReturnStatus() {
		return findUsersReturnStatus;
	}

	/**
	 * One page of found users; the last one is where the next page starts.
	 */
	public List<UserSearchResult> getUserSearchResult() {
		return userSearchResult;
	}
}
