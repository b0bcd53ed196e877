/*
 * Flags for whether bookmarks and SMS are included, held as two optional attributes of the
 * specialcontent element; an absent attribute leaves its flag false.
 */
package com.tornebex.smartman.data.bo.backupconfig;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "specialcontent")
public class SpecialContent {
	@Attribute(name = "includebookmarks", required = false)
	private boolean includeBookmarks;
	@Attribute(name = "includesms", required = false)
	private boolean includeSms;

	public boolean isIncludeBookmarks() {
		return includeBookmarks;
	}

	public void setIncludeBookmarks(boolean includeBookmarks) {
		this.includeBookmarks = includeBookmarks;
	}

	public boolean isIncludeSms() {
		return includeSms;
	}

	public void setIncludeSms(boolean includeSms) {
		this.includeSms = includeSms;
	}
}
