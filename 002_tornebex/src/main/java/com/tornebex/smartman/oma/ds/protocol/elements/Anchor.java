/*
 * Sync anchor pair in the syncml:metinf namespace, made of an optional Last value and a required
 * Next value. Both output methods place every element in that namespace and write Last only when
 * it is set, before Next.
 */
package com.tornebex.smartman.oma.ds.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name = "Anchor")
@Namespace(reference = "syncml:metinf")
public class Anchor implements XMLElement {
	@Element(name = "Last", required = false)
	@Namespace(reference = "syncml:metinf")
	private String last;
	/**
	 * Next is required when parsing and always written on output, while Last is skipped when null;
	 * the one-argument constructor sets only Next.
	 */
	@Element(name = "Next")
	@Namespace(reference = "syncml:metinf")
	private String next;

	public Anchor() {
		this(null, null);
	}

	public Anchor(String next) {
		this(null, next);
	}
	
	public Anchor(String last, String next) {
		this.last = last;
		this.next = next;
	}

	public String getLast() {
		return last;
	}

	public Anchor setLast(String last) {
		this.last = last;
		return this;
	}

	public String getNext() {
		return next;
	}

	public Anchor setNext(String next) {
		this.next = next;
		return this;
	}

	@Override
	public Node toNode(Document doc) {
		Node root = doc.createElementNS("syncml:metinf", "Anchor");

		if (last != null) {
			Node child = doc.createElementNS("syncml:metinf", "Last");
			child.setTextContent(last);
			root.appendChild(child);
		}

		Node child = doc.createElementNS("syncml:metinf", "Next");
		child.setTextContent(next);
		root.appendChild(child);

		return root;
	}

	@Override
	public void toXml(AbstractXmlWriter serializer) throws IOException {
		serializer.startTag("syncml:metinf", "Anchor");

		if (last != null) {
			XmlUtil.createTag(serializer, "syncml:metinf", "Last", last);
		}

		XmlUtil.createTag(serializer, "syncml:metinf", "Next", next);

		serializer.endTag();
	}
}
