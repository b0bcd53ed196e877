/*
 * Authentication challenge element wrapping a single Meta, which is required both when parsing and
 * when writing.
 */
package com.tornebex.smartman.oma.ds.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name = "Chal")
public class Chal implements XMLElement {
	@Element(name = "Meta")
	private Meta meta;

	public Chal() {
		this(null);
	}

	public Chal(Meta meta) {
		this.meta = meta;
	}

	public Meta getMeta() {
		return meta;
	}

	public Chal setMeta(Meta meta) {
		this.meta = meta;
		return this;
	}

	@Override
	public Node toNode(Document doc) {
		// meta is used without a null check in both output methods, so a Chal from the no-argument
		// constructor throws NullPointerException unless setMeta is called first.
		Node root = doc.createElement("Chal");

		// <Meta>
		root.appendChild(meta.toNode(doc));

		return root;
	}

	@Override
	public void toXml(AbstractXmlWriter serializer) throws IOException {
		serializer.startTag(null, "Chal");

		// <Meta>
		meta.toXml(serializer);

		serializer.endTag();
	}
}
