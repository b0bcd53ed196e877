/*
 * A Move command carrying a command ID, optional Cred and Meta, and the item list inherited from
 * ItemizedCommand. It is written as a DOM node or through kXML, in the order CmdID, Cred, Meta,
 * then the items.
 */
package com.tornebex.smartman.winphone.mdm.protocol.elements;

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

        // cmdID.toString() is called directly, so a command ID must be set before writing.
        root.appendChild(doc.createElement("CmdID")).setTextContent(cmdID.toString());

        if (cred != null)
            root.appendChild(cred.toNode(doc));

        if (meta != null)
            root.appendChild(meta.toNode(doc));

        // Each item is appended after Cred and Meta, in list order.
        for (Item item : items) {
            root.appendChild(item.toNode(doc));
        }

        return root;
    }

    @Override
    public void toXml(AbstractXmlWriter serializer) throws IOException {
        // Uses the same child order as toNode.
        serializer.startTag("SYNCML:SYNCML1.2", "Move");
        XmlUtil.createTag(serializer, "SYNCML:SYNCML1.2", "CmdID", cmdID.toString());

        if (cred != null)
            cred.toXml(serializer);
        if (meta != null)
            meta.toXml(serializer);

        for (Item item: items)
            item.toXml(serializer);

        serializer.endTag();
    }
}
