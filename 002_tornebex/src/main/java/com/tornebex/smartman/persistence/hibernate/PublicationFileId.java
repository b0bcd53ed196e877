/*
 * Pairs a publication id with a file name to form one key value. equals compares the two parts
 * with checks that allow null, and hashCode combines them.
 */
package com.tornebex.smartman.persistence.hibernate;

import java.io.Serializable;

/**
 * Composite key of publication id and file name.
 */
public class PublicationFileId implements Serializable {

	private static final long serialVersionUID = 2328210327515493771L;

	// Fields

	private Integer publicationId;
	private String file;

	// Constructors

	/** default constructor */
	public PublicationFileId() {
	}

	/** full constructor */
	public PublicationFileId(Integer publicationId, String file) {
		// Neither argument is checked here. A null part is kept and later makes hashCode throw.
		this.publicationId = publicationId;
		this.file = file;
	}

	// Property accessors

	public Integer getPublicationId() {
		return this.publicationId;
	}

	public void setPublicationId(Integer publicationId) {
		this.publicationId = publicationId;
	}

	public String getFile() {
		return this.file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	@Override
	public boolean equals(Object other) {
		if ((this == other))
			return true;
		if ((other == null))
			return false;
		if (!(other instanceof PublicationFileId))
			return false;
		PublicationFileId castOther = (PublicationFileId) other;

		// Two keys are equal only when both parts match. A part matches when both sides are the
		// same reference, which covers both being null, or when both are non-null and equal by
		// equals.
		return ((this.getPublicationId() == castOther.getPublicationId())
				|| (this.getPublicationId() != null && castOther.getPublicationId() != null
						&& this.getPublicationId().equals(castOther.getPublicationId())))
				&& ((this.getFile() == castOther.getFile())
				|| (this.getFile() != null && castOther.getFile() != null
						&& this.getFile().equals(castOther.getFile())));
	}

	@Override
	public int hashCode() {
		int result = 17;

		// Example: publicationId 2 and file "b" give 37*17+2=631, then 631*37+98=23445. Both parts
		// must be non-null.
		result = 37 * result + this.getPublicationId().hashCode();
		result = 37 * result + this.getFile().hashCode();
		return result;
	}

}
