/*
 * Wraps a single Item as a Field element and writes it either as a DOM node or to a serializer,
 * with the Item as its only child.
 */
package com.tornebex.smartman.winphone.mdm.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name=ElementName.FIELD)
public class Field implements XMLElement {

    /**
     * Required by the binding, and both writers dereference it without a check, so the null left
     * by the no-arg constructor must be replaced before output.
     */
    @Element(name=ElementName.ITEM)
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
    public void setItem(Item item) {
        this.item = item;
    }

	@Override
	public Node toNode(Document doc) {
		Node root = doc.createElement(ElementName.FIELD);
		root.appendChild(item.toNode(doc));
		return root;
	}

	@Override
	public void toXml(AbstractXmlWriter serializer) throws IOException {
		serializer.startTag(ElementName.NAMESPACE_SYNCML, ElementName.FIELD);
		item.toXml(serializer);
		serializer.endTag();
	}

}
