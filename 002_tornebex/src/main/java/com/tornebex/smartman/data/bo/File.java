/*
 * Serializable business-side view of a stored file record whose FileDTO holds the path, size and
 * MIME type. It converts between java.io.File and the stored absolute path string, and turns a
 * null size or MIME type into 0 or an empty string. The DTO is exposed publicly, unlike the
 * package-private accessors of the sibling wrappers.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.FileDTO;

import java.io.Serializable;

/**
 * This class shadows java.io.File inside the package, which is why the JDK type is written out in
 * full below.
 */
public class File implements Serializable {
	
	/**
	 * Use this for serialization
	 */
	static final long serialVersionUID = -6918975353471892749L;
	
	FileDTO file;
	
	/**
	 * Starts from an empty DTO made by the core DTO factory.
	 */
	public File() {
		this.file = BoUtil.getInstance().getCoreDtoFactory().createFileDTO();
	}

	/**
	 * Refuses null so the accessors never dereference a missing DTO.
	 */
	File(FileDTO fileDto) throws IllegalArgumentException {
		if (fileDto == null) {
			throw new IllegalArgumentException("FileDto cannot be null");
		}
		this.file = fileDto;
	}

	public Integer getId() {
		return file.getId();
	}

	/**
	 * Builds a new java.io.File from the stored path on each call.
	 */
	public java.io.File getFile() {
		return new java.io.File(file.getFile());
	}
	public void setFile(java.io.File aFile) {
		// Stores the absolute form of the path, so relative files are resolved against the current
		// working directory at the moment of the call.
		file.setFile(aFile.getAbsolutePath());
	}

	public long getSize() {
		// A null size reads as 0.
		return (file.getSize() == null) ? 0 : file.getSize().longValue();
	}
	public void setSize(long size) {
		// The long is cast to int before being boxed for the DTO.
		file.setSize(new Integer((int) size));
	}

	public String getMimeType() {
		// A null MIME type reads as an empty string, never as null.
		return (file.getMimeType() == null) ? new String() : file.getMimeType();
	}
	public void setMimeType(String mimeType) {
		file.setMimeType(mimeType);
	}
	
	public FileDTO getFileDTO() {
		return file;
	}
}
