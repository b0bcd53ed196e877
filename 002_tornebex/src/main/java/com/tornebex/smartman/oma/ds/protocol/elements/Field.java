/*
 * Wraps a single Item as a Field element, the optional middle part of a Filter. The Item is
 * required when parsing. Both writers call it without a check, so the null item left by the no-arg
 * constructor must be replaced before writing.
 */
package com.tornebex.smartman.oma.ds.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name = "Field")
public class Field implements XMLElement {

	@Element(name = "Item")
	private Item item;

	public Field() {
		this(null);
	}

	public Field(Item item) {
		this.item = item;
	}

	public Item getItem() {
		return item;
	}

	public Field setItem(Item item) {
		this.item = item;
		return this;
	}

	public Node toNode(Document doc) {
		Node root = doc.createElement(ElementName.FIELD);
		root.appendChild(this.item.toNode(doc));
		return root;
	}

	public void toXml(AbstractXmlWriter serializer) throws IOException {
		serializer.startTag(null, ElementName.FIELD);
		this.item.toXml(serializer);
		serializer.endTag();
	}

}
