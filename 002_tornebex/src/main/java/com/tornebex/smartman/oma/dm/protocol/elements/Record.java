/*
 * Record wraps one Item in a Record element, writing it as a DOM node or onto a kXML stream;
 * Filter carries it as an optional child.
 */
package com.tornebex.smartman.oma.dm.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name = "Record")
public class Record implements XMLElement {

    @Element(name = "Item")
    private Item item;

    public Record() {
        this(null);
    }

    public Record(Item item) {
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
        Node root = doc.createElement("Record");
        // The item is used without a null check, so the null left by the no-arg constructor must
        // be replaced before serializing.
        root.appendChild(item.toNode(doc));
        return root;
    }

    @Override
    public void toXml(AbstractXmlWriter serializer) throws IOException {
        serializer.startTag(null, "Record");
        item.toXml(serializer);
        serializer.endTag();
    }
}
