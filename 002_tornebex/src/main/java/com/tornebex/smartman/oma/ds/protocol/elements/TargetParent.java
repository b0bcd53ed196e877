/*
 * Models a TargetParent element holding only a required location URI, written the same way by the
 * DOM and kXML paths.
 */
package com.tornebex.smartman.oma.ds.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name="TargetParent")
public class TargetParent implements XMLElement {

	@Element(name="LocURI")
	private String locURI;

	/**
	 * Used by Simple XML, which fills locURI after construction.
	 */
	public TargetParent() {
		this(null);
	}
	
	public TargetParent(String locURI) {
		this.locURI = locURI;
	}

	public String getLocURI() {
		return locURI;
	}

	public TargetParent setLocURI(String locURI) {
		this.locURI = locURI;
		return this;
	}

	@Override
	public Node toNode(Document doc) {
		Node root = doc.createElement("TargetParent");
		root.appendChild(doc.createElement("LocURI")).setTextContent(locURI);
		return root;
	}
	
	@Override
	public void toXml(AbstractXmlWriter serializer) throws IOException {
		serializer.startTag(null, "TargetParent");
		// No null check: an unset locURI gives an empty LocURI element.
		XmlUtil.createTag(serializer, "LocURI", locURI);
		serializer.endTag();
	}
}
