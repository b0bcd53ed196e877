/*
 * Move writes a command made of a CmdID, optional Cred and Meta, and all items from the inherited
 * list, building either a DOM subtree through toNode or a kXML stream through toXml with the same
 * child order.
 */
package com.tornebex.smartman.oma.dm.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name = "Move")
public class Move extends ItemizedCommand {

    public Move() {
    }

    public Move(Long cmdID) {
        super(cmdID);
    }

    public Move(Long cmdID, Cred cred, Meta meta) {
        super(cmdID, cred, meta);
    }

    @Override
    public String getCommandName() {
        return "Move";
    }

    @Override
    public Node toNode(Document doc) {
        Node root = doc.createElement("Move");

        // The id is written without a null check, so a Move made with the no-arg constructor must
        // be given an id before either output path runs.
        root.appendChild(doc.createElement("CmdID")).setTextContent(cmdID.toString());

        if (cred != null) {
            root.appendChild(this.cred.toNode(doc));
        }
        if (meta != null) {
            root.appendChild(this.meta.toNode(doc));
        }
        for (Item item : items) {
            root.appendChild(item.toNode(doc));
        }

        return root;
    }

    @Override
    public void toXml(AbstractXmlWriter serializer) throws IOException {
        serializer.startTag(null, "Move");

        XmlUtil.createTag(serializer, "CmdID", cmdID.toString());

        if (cred != null) {
            cred.toXml(serializer);
        }
        if (meta != null) {
            meta.toXml(serializer);
        }
        // Every item is written in list order; with no items, the Move element holds only its
        // header children.
        for (Item item : items) {
            item.toXml(serializer);
        }
        serializer.endTag();
    }
}
