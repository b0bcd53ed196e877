/*
 * Wraps exactly one Item inside a Record element and serializes it to a DOM node or a streaming
 * writer by delegating to that item.
 */
package com.tornebex.smartman.oma.ds.protocol.elements;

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

    /**
     * Leaves item null, so an item must be set before toNode or toXml, which both call into it
     * without a check.
     */
    public Record() {
        this(null);
    }

    public Record(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }

    public Record setItem(final Item item) {
        this.item = item;
        return this;
    }

    @Override
    public Node toNode(Document doc) {
        Node root = doc.createElement("Record");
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
