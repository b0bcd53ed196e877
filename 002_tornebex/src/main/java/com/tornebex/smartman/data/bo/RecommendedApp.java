/*
 * Maps one Application XML element with Simple XML. Every element is optional, and the class has
 * only setters, so values are set in code and reach the XML through the annotated fields.
 */
package com.tornebex.smartman.data.bo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * An app recommended or required for a device, one Application element of a
 * {@link RecommendedAppList}.
 */
@Root(name = "Application")
public class RecommendedApp {

	@Element(name = "Name", required = false)
	private String name;

	@Element(name = "Description", required = false)
	private String description;

	@Element(name = "Version", required = false)
	private String version;

	/**
	 * When the Required element is missing on reading, this primitive keeps its default false; the
	 * same holds for Recommended just below.
	 */
	@Element(name = "Required", required = false)
	private boolean required;

	@Element(name = "Recommended", required = false)
	private boolean recommended;

	@Element(name = "DownloadLink", required = false)
	private String downloadLink;

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setRecommended(boolean recommended) {
		this.recommended = recommended;
	}

	public void setDownloadLink(String downloadLink) {
		this.downloadLink = downloadLink;
	}
}
