/*
 * Describes the location a command or header points at: a required LocURI with an optional name
 * and filter. The two writers emit the same children in the same order and leave out LocName and
 * Filter when they are null.
 */
package com.tornebex.smartman.winphone.mdm.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name="Target")
public class Target implements XMLElement {
	@Element(name="LocURI")
	private String locURI;
	@Element(name="LocName", required=false)
	private String locName;
	@Element(name="Filter", required=false)
	private Filter filter;

	public Target() {
		this(null, null, null);
	}

	/**
	 * With this form, only LocURI is written, since locName and filter stay null.
	 */
	public Target(String locURI) {
		this(locURI, null, null);
	}

	public Target(String locURI, String locName, Filter filter) {
		this.locURI = locURI;
		this.locName = locName;
		this.filter = filter;
	}

	public String getLocURI() {
		return locURI;
	}

	public void setLocURI(String locURI) {
		this.locURI = locURI;
	}

	public String getLocName() {
		return locName;
	}

	public void setLocName(String locName) {
		this.locName = locName;
	}

	public Filter getFilter() {
		return filter;
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	@Override
	public Node toNode(Document doc) {
		Node e = doc.createElement("Target");
		// LocURI is written even when null, in which case the element is empty.
		e.appendChild(doc.createElement("LocURI")).setTextContent(locURI);
		if (locName != null) {
			e.appendChild(doc.createElement("LocName")).setTextContent(locName);
		}
		if (filter != null) {
			e.appendChild(filter.toNode(doc));
		}
		return e;
	}

	@Override
	public void toXml(AbstractXmlWriter xml) throws IOException {
		xml.startTag("SYNCML:SYNCML1.2", "Target");
		XmlUtil.createTag(xml, "SYNCML:SYNCML1.2", "LocURI", locURI);
		if (locName != null) {
			XmlUtil.createTag(xml, "SYNCML:SYNCML1.2", "LocName", locName);
		}
		if (filter != null) {
			filter.toXml(xml);
		}
		xml.endTag();
	}
}
