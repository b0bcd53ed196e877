/*
 * Anchor element in the syncml:metinf namespace with an optional Last and a required Next value.
 * toNode and toXml both write Last only when it is set and write Next unconditionally.
 */
package com.tornebex.smartman.winphone.mdm.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name="Anchor")
@Namespace(reference="syncml:metinf")
public class Anchor implements XMLElement {

	@Element(name="Last", required=false)
	@Namespace(reference="syncml:metinf")
	private String last;
	
	@Element(name="Next")
	@Namespace(reference="syncml:metinf")
	private String next;
	
	public Anchor() {
		this(null, null);
	}
	
	/**
	 * Next-only form: Last stays null and is left out when written, so new Anchor("5") gives just
	 * a Next of 5.
	 */
	public Anchor(String next) {
		this(null, next);
	}
	
	public Anchor(String last, String next) {
		this.last = last;
		this.next = next;
	}

	/**
	 * @return the last
	 */
	public String getLast() {
		return last;
	}

	/**
	 * @param last the last to set
	 */
	public void setLast(String last) {
		this.last = last;
	}

	/**
	 * @return the next
	 */
	public String getNext() {
		return next;
	}

	/**
	 * @param next the next to set
	 */
	public void setNext(String next) {
		this.next = next;
	}

	@Override
	public Node toNode(Document doc) {
		final String namespace = "syncml:metinf";
		// The Anchor element itself is created without a namespace; only its Last and Next
		// children use syncml:metinf.
		Node root = doc.createElement("Anchor");
		if (last != null) {
			org.w3c.dom.Element node = doc.createElementNS(namespace, "Last");
			node.setTextContent(last);
			root.appendChild(node);
		}
		org.w3c.dom.Element node = doc.createElementNS(namespace, "Next");
		node.setTextContent(next);
		root.appendChild(node);
		return root;
	}

	@Override
	public void toXml(AbstractXmlWriter serializer) throws IOException {
		final String namespace = "syncml:metinf";
		// The stream form opens Anchor under SYNCML:SYNCML1.2 and writes its children in
		// syncml:metinf.
		serializer.startTag("SYNCML:SYNCML1.2", "Anchor");
		if (last != null) {
			XmlUtil.createTag(serializer, namespace, "Last", last);
		}
		XmlUtil.createTag(serializer, namespace, "Next", next);
		serializer.endTag();
	}
	
}
