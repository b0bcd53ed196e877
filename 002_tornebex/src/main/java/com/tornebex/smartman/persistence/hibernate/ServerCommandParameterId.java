/*
 * Two-part Integer key made of a command id and a position, with equality and hash both taken from
 * the two values. ServerCommandParameter uses it as its identity.
 */
package com.tornebex.smartman.persistence.hibernate;

public class ServerCommandParameterId implements java.io.Serializable {

	private static final long serialVersionUID = -1900299158267679284L;
	// Fields

	private Integer commandId;
	private Integer position;

	// Constructors

	/** default constructor */
	public ServerCommandParameterId() {
	}

	/** full constructor */
	public ServerCommandParameterId(Integer commandId, Integer position) {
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

	public boolean equals(Object other) {
		if ((this == other))
			return true;
		if ((other == null))
			return false;
		if (!(other instanceof ServerCommandParameterId))
			return false;
		ServerCommandParameterId castOther = (ServerCommandParameterId) other;

		// Each part matches when both are null or both are equal, and the key matches only when
		// both parts do.
		return ((this.getCommandId() == castOther.getCommandId()) || (this
				.getCommandId() != null
				&& castOther.getCommandId() != null && this.getCommandId()
				.equals(castOther.getCommandId())))
				&& ((this.getPosition() == castOther.getPosition()) || (this
						.getPosition() != null
						&& castOther.getPosition() != null && this
						.getPosition().equals(castOther.getPosition())));
	}

	public int hashCode() {
		int result = 17;

		// Both parts must be non-null before hashing; for (3, 2) the result is 37*17+3 = 632, then
		// 37*632+2 = 23386.
		result = 37 * result + this.getCommandId().hashCode();
		result = 37 * result + this.getPosition().hashCode();
		return result;
	}

}
