/*
 * A value object pairing a command id and a position, compared by value: equals treats two keys as
 * equal when both parts match, with null matching only null, and hashCode mixes both parts.
 */
package com.tornebex.smartman.persistence.hibernate;

import java.io.Serializable;

public class ClientCommandParameterId implements Serializable {

	private static final long serialVersionUID = 3403035145403895621L;

	// Fields

	private Integer commandId;
	private Integer position;

	// Constructors

	/** default constructor */
	public ClientCommandParameterId() {
	}

	/** full constructor */
	public ClientCommandParameterId(Integer commandId, Integer position) {
		this.commandId = commandId;
		this.position = position;
	}

	// Property accessors

	public Integer getCommandId() {
		return this.commandId;
	}

	public void setCommandId(Integer commandId) {
		this.commandId = commandId;
	}

	public Integer getPosition() {
		return this.position;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	@Override
	public boolean equals(Object other) {
		if ((this == other))
			return true;
		if ((other == null))
			return false;
		if (!(other instanceof ClientCommandParameterId))
			return false;
		ClientCommandParameterId castOther = (ClientCommandParameterId) other;

		// Two nulls match through ==; two distinct Integer objects of the same value, such as
		// separately boxed 1000s, fail == and then match through equals.
		return ((this.getCommandId() == castOther.getCommandId())
				|| (this.getCommandId() != null && castOther.getCommandId() != null
						&& this.getCommandId().equals(castOther.getCommandId())))
				&& ((this.getPosition() == castOther.getPosition())
				|| (this.getPosition() != null && castOther.getPosition() != null
						&& this.getPosition().equals(castOther.getPosition())));
	}

	@Override
	public int hashCode() {
		// Needs both fields non-null, since it calls hashCode on each. For commandId 5 and
		// position 2: 17*37+5 = 634, then 634*37+2 = 23460.
		int result = 17;

		result = 37 * result + this.getCommandId().hashCode();
		result = 37 * result + this.getPosition().hashCode();
		return result;
	}

}
