/*
 * Stand-in for BlackBerry's BES API (com.rim.bes.bas.baa.FindUsersResult), which is not served.
 * Only the members that the project calls.
 */
package com.rim.bes.bas.baa;

public class FindUsersResult extends FindUsersResultType {

	private FindUsersResult() {
	}

	public FindUsersResult(ReturnStatus<FindUsersReturnStatusEnumType> findUsersReturnStatus) {
		super(findUsersReturnStatus);
	}
}
