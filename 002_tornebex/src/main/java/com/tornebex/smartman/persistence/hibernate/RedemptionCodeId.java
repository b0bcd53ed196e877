/*
 * Holds a two-part key, an Integer and a String, and compares and hashes instances by both values
 * rather than by reference, so two separately built keys with the same parts act as the same key.
 */
package com.tornebex.smartman.persistence.hibernate;

public class RedemptionCodeId implements java.io.Serializable {

	private static final long serialVersionUID = 556163924608998273L;
	// Fields

	private Integer rcsobjectId;
	private String code;

	// Constructors

	/** default constructor */
	public RedemptionCodeId() {
	}

	/** full constructor */
	public RedemptionCodeId(Integer rcsobjectId, String code) {
		this.code = code;
		this.rcsobjectId = rcsobjectId;
	}

	// Property accessors

	public Integer getRcsobjectId() {
		return this.rcsobjectId;
	}

	public void setRcsobjectId(Integer rcsobjectId) {
		this.rcsobjectId = rcsobjectId;
	}

	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Two keys match only when each part matches, with null counting as equal to null; the test is
	 * instanceof, so a subclass instance can also compare equal.
	 */
	public boolean equals(Object other) {
		if ((this == other))
			return true;
		if ((other == null))
			return false;
		if (!(other instanceof RedemptionCodeId))
			return false;
		RedemptionCodeId castOther = (RedemptionCodeId) other;

		return ((this.getRcsobjectId() == castOther.getRcsobjectId()) || (this
				.getRcsobjectId() != null
				&& castOther.getRcsobjectId() != null && this.getRcsobjectId()
				.equals(castOther.getRcsobjectId())))
				&& ((this.getCode() == castOther.getCode()) || (this.getCode() != null
						&& castOther.getCode() != null && this.getCode()
						.equals(castOther.getCode())));
	}

	public int hashCode() {
		int result = 17;

		// Both parts are dereferenced, so each must be non-null before hashing; for (5, "ABC")
		// this gives 37*17+5 = 634, then 37*634 + 64578 = 88036.
		result = 37 * result + this.getRcsobjectId().hashCode();
		result = 37 * result + this.getCode().hashCode();
		return result;
	}

	@Override
	public String toString() {
		StringBuffer buff = new StringBuffer();

		// For (5, "ABC") the output is "RcsObjectId:5, Code:ABC"; a null part prints as "null".
		buff.append("RcsObjectId:").append(this.getRcsobjectId());
		buff.append(", Code:").append(this.getCode());

		return buff.toString();
	}
}
