package com.tornebex.smartman.communication.applevpp.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A user registered with the VPP service. Fields the class does not know are ignored, so
 * additions to the service response do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VPPUser implements Serializable {

	private static final long serialVersionUID = 3528104657192830416L;

	protected String userId;
	protected String clientUserIdStr;
	protected String itsIdHash;
	protected String email;
	protected String status;
	protected String inviteUrl;

	public String getUserId() {
		return userId;
	}

	public String getClientUserIdStr() {
		return clientUserIdStr;
	}

	public String getItsIdHash() {
		return itsIdHash;
	}

	public String getEmail() {
		return email;
	}

	public String getStatus() {
		return status;
	}

	public String getInviteUrl() {
		return inviteUrl;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("VPPUser [userId=");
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

	@Override
	public int hashCode() {
		// The service's user id identifies a user, so a changed copy of a user replaces the older
		// one in a set.
		final int prime = 31;
		int result = 1;
		// Example: with a null userId the hash is 31 * 1 + 0 = 31.
		result = prime * result + ((userId == null) ? 0 : userId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Same class only, so a subclass instance never equals a VPPUser.
		if (getClass() != obj.getClass())
			return false;
		VPPUser other = (VPPUser) obj;
		// Two users without a userId count as equal, so a set keeps only one of them.
		if (userId == null) {
			if (other.userId != null)
				return false;
		} else if (!userId.equals(other.userId))
			return false;
		return true;
	}

}
