/*
 * Chal element wrapping one Meta. Meta is required when Simple XML reads it, and toNode and toXml
 * call it directly, so a Chal built with the no-argument constructor needs setMeta before writing.
 */
package com.tornebex.smartman.winphone.mdm.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name="Chal")
public class Chal implements XMLElement {

	@Element(name="Meta")
	private Meta meta;
	
	public Chal() {
		this(null);
	}
	
	public Chal(Meta meta) {
		this.meta = meta;
	}
	
	/**
	 * @return the meta
	 */
	public Meta getMeta() {
		return meta;
	}

	/**
	 * @param meta the meta to set
	 */
	public void setMeta(Meta meta) {
		this.meta = meta;
	}

	@Override
	public Node toNode(Document doc) {
		Node root = doc.createElement("Chal");
		root.appendChild(meta.toNode(doc));
		return root;
	}

	@Override
	public void toXml(AbstractXmlWriter serializer) throws IOException {
		// Meta is the only child between the start and end tag.
		serializer.startTag("SYNCML:SYNCML1.2", "Chal");
		meta.toXml(serializer);
		serializer.endTag();
	}

}
