/*
 * Wraps one Item in a Record element and writes it as a DOM node or through kXML.
 */
package com.tornebex.smartman.winphone.mdm.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name = "Record")
public class Record implements XMLElement {
    /**
     * Item is required on read; the default constructor leaves it null.
     */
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
        // Both writers call the item without a null check, so an item must be set before writing.
        root.appendChild(item.toNode(doc));
        return root;
    }

    @Override
    public void toXml(AbstractXmlWriter serializer) throws IOException {
        serializer.startTag("SYNCML:SYNCML1.2", "Record");
        item.toXml(serializer);
        serializer.endTag();
    }
}
