/*
 * Wraps the single required LocURI of a SourceParent element for Simple XML binding, with matching
 * DOM and kXML writers that emit just that child.
 */
package com.tornebex.smartman.oma.dm.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name = "SourceParent")
public class SourceParent implements XMLElement {

	@Element(name = "LocURI")
	private String		locURI;

	public SourceParent() {
		this(null);
	}

	public SourceParent(String locURI) {
		this.locURI = locURI;
	}
	
	public String getLocURI() {
		return locURI;
	}

	public void setLocURI(String locURI) {
		this.locURI = locURI;
	}

	
	// dom representation generation
	public Node toNode(Document doc) {
		Node element = doc.createElement("SourceParent");
		
		// LocURI is written without a null check, so it should be supplied by setLocURI or the
		// one-argument constructor before writing.
		element.appendChild(doc.createElement("LocURI")).setTextContent(locURI);
		
		return element;
	}
	
	// xml representation generation
	@Override
	public void toXml(AbstractXmlWriter serializer) throws IOException {
		serializer.startTag(null, "SourceParent");

		XmlUtil.createTag(serializer, "LocURI", locURI);
		
		serializer.endTag();
	}
}
