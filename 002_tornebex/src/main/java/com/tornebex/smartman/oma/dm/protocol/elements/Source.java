/*
 * Represents a Source location made of a required LocURI and an optional LocName. Simple XML
 * annotations bind it when parsing. It is written back either as a DOM element or through a kXML
 * writer, with LocURI first.
 */
package com.tornebex.smartman.oma.dm.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name = "Source")
public class Source implements XMLElement {

	@Element(name = "LocURI")
	private String		locURI;

	@Element(name = "LocName", required = false)
	private String		locName;

	/**
	 * The empty form leaves both fields null until the binding or the setters fill them.
	 */
	public Source() {
		this(null, null);
	}

	public Source(String locURI) {
		this(locURI, null);
	}

	public Source(String locURI, String locName) {
		this.locURI = locURI;
		this.locName = locName;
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
	
	
	// dom representation generation
	public Node toNode(Document doc) {
		Node element = doc.createElement("Source");
		
		// LocURI is always written, even when null, while LocName is added only when set.
		element.appendChild(doc.createElement("LocURI")).setTextContent(locURI);
		if (locName != null)
			element.appendChild(doc.createElement("LocName")).setTextContent(locName);
		
		return element;
	}
	
	// xml representation generation
	@Override
	public void toXml(AbstractXmlWriter serializer) throws IOException {
		serializer.startTag(null, "Source");

		XmlUtil.createTag(serializer, "LocURI", locURI);
		if (locName != null)
			XmlUtil.createTag(serializer, "LocName", locName);
		
		serializer.endTag();
	}
}
