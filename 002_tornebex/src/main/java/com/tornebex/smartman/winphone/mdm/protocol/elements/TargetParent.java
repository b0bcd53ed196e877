/*
 * Wraps a single LocURI inside a TargetParent element. Simple XML maps it for reading, and it is
 * written by hand in both DOM and streaming form.
 */
package com.tornebex.smartman.winphone.mdm.protocol.elements;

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

	public TargetParent() {
		this(null);
	}

	public TargetParent(String locURI) {
		this.locURI = locURI;
	}

	public String getLocURI() {
		return locURI;
	}

	public void setLocURI(String locURI) {
		this.locURI = locURI;
	}

	@Override
	public Node toNode(Document doc) {
		Node e = doc.createElement("TargetParent");
		// A null locURI still yields a LocURI element, just an empty one.
		e.appendChild(doc.createElement("LocURI")).setTextContent(locURI);
		return e;
	}

	@Override
	public void toXml(AbstractXmlWriter xml) throws IOException {
		xml.startTag("SYNCML:SYNCML1.2", "TargetParent");
		XmlUtil.createTag(xml, "SYNCML:SYNCML1.2", "LocURI", locURI);
		xml.endTag();
	}

}
