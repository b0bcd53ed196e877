/*
 * Read-only record of one mapped file, filled from XML attributes by the Simple XML framework. The
 * id, file, path, error and size attributes are required, while both spellings lastmodified and
 * lastModified are optional and kept in separate fields.
 */
package com.tornebex.smartman.data.bo;

import org.simpleframework.xml.Attribute;

class MappingEntry {

	@Attribute
	private String id;
	@Attribute(name = "file")
	private String filename;
	@Attribute(name = "lastmodified", required = false)
	private String lastmodified;
	@Attribute(name = "lastModified", required = false)
	private String lastModified;
	@Attribute
	private String path;
	@Attribute
	private int error;
	@Attribute
	private long size;

	public String getId() {
		return id;
	}

	public String getFilename() {
		return filename;
	}

	public String getPath() {
		return path;
	}

	public int getError() {
		return error;
	}

	public String getLastModified() {
		return lastModified;
	}

	public String getLastmodified() {
		return lastmodified;
	}

	public long getSize() {
		return size;
	}

	@Override
	public String toString() {
		// Prints only the camelCase lastModified value, not lastmodified.
		return String.format("MappingEntry [id: %s, file: '%s', path: '%s', size: %d, lastModified: %s, error: %d]",
				getId(), getFilename(), getPath(), getSize(), getLastModified(), getError());
	}
}
