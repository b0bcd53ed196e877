/*
 * Maps a specialcontent XML element for Simple XML; both attributes are optional and unknown ones
 * are ignored, so absent flags read back as false.
 */
package com.tornebex.smartman.data.bo;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name="specialcontent", strict=false)
class SpecialContent {

	@Attribute(name="includebookmarks", required=false)
	private boolean includeBookmarks;
	
	@Attribute(name="includesms", required=false)
	private boolean includeSms;
	
	public boolean includeBookmarks() {
		return includeBookmarks;
	}
	
	public boolean includeSms() {
		return includeSms;
	}
}
