/*
 * Credentials element made of an optional Meta and a required Data, mapped for Simple XML parsing
 * and written either as a DOM node or through a kxml writer, with Meta first.
 */
package com.tornebex.smartman.oma.ds.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name = "Cred")
public class Cred implements XMLElement {
	@Element(name = "Meta", required = false)
	private Meta meta;
	/**
	 * Both output methods use data without a null check, so a Cred from the no-argument
	 * constructor needs setData before it is serialized.
	 */
	@Element(name = "Data")
	private Data data;

	public Cred() {
		this(null, null);
	}

	public Cred(Data data) {
		this(null, data);
	}
	
	public Cred(Meta meta, Data data) {
		this.meta = meta;
		this.data = data;
	}

	public Meta getMeta() {
		return meta;
	}

	public Cred setMeta(Meta meta) {
		this.meta = meta;
		return this;
	}

	public Data getData() {
		return data;
	}

	public Cred setData(Data data) {
		this.data = data;
		return this;
	}

	@Override
	public Node toNode(Document doc) {
		Node root = doc.createElement("Cred");

		// optional <Meta> element
		if (meta != null)
			root.appendChild(meta.toNode(doc));

		// <Data>
		root.appendChild(data.toNode(doc));

		return root;
	}

	@Override
	public void toXml(AbstractXmlWriter serializer) throws IOException {
		serializer.startTag(null, "Cred");

		// optional <Meta> element
		if (meta != null)
			meta.toXml(serializer);

		// <Data>
		data.toXml(serializer);

		serializer.endTag();
	}
}
