/*
 * Models a SyncML Target: a required location URI with an optional display name and filter. It can
 * be built empty for Simple XML or from a URI alone, and both writers emit LocURI first, then
 * LocName and Filter only when they are set.
 */
package com.tornebex.smartman.oma.ds.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name="Target")
public class Target implements XMLElement {

	/**
	 * The only required child; it is written even when null.
	 */
	@Element(name="LocURI")
	private String locURI;
	@Element(name="LocName", required=false)
	private String locName;
	@Element(name="Filter", required=false)
	private Filter filter;

	public Target() {
		this(null, null, null);
	}
	
	public Target(String locURI) {
		this(locURI, null, null);
	}

	/**
	 * locName and filter may be null; null means the element is left out when writing.
	 */
	public Target(String locURI, String locName, Filter filter) {
		this.locURI = locURI;
		this.locName = locName;
		this.filter = filter;
	}

	public String getLocURI() {
		return locURI;
	}

	public Target setLocURI(String locURI) {
		this.locURI = locURI;
		return this;
	}

	public String getLocName() {
		return locName;
	}

	public Target setLocName(String locName) {
		this.locName = locName;
		return this;
	}

	public Filter getFilter() {
		return filter;
	}

	public Target setFilter(Filter filter) {
		this.filter = filter;
		return this;
	}
	
	@Override
	public Node toNode(Document doc) {
		Node root = doc.createElement("Target");
		root.appendChild(doc.createElement("LocURI")).setTextContent(locURI);
		if(locName != null) {
			root.appendChild(doc.createElement("LocName")).setTextContent(locName);
		}
		if(filter != null) {
			root.appendChild(filter.toNode(doc));
		}
		return root;
	}
	
	@Override
	public void toXml(AbstractXmlWriter serializer) throws IOException {
		serializer.startTag(null, "Target");
		// With a null locURI, XmlUtil still writes an empty LocURI tag.
		XmlUtil.createTag(serializer, "LocURI", locURI);
		if(locName != null) {
			XmlUtil.createTag(serializer, "LocName", locName);
		}
		if(filter != null) {
			filter.toXml(serializer);
		}
		serializer.endTag();
	}
}
