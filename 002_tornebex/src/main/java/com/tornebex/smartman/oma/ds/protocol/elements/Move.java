/*
 * Represents a Move command that carries items and serializes it either to a DOM node or through a
 * streaming writer. Both paths emit CmdID, then NoResp if set, then Cred and Meta if present, then
 * every item in list order. Command ID, credentials, meta and items come from the itemized-command
 * base class, and cmdID must be set before serializing because both paths call toString on it.
 */
package com.tornebex.smartman.oma.ds.protocol.elements;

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
        root.appendChild(doc.createElement("CmdID")).setTextContent(cmdID.toString());
        if (noResp != null) {
            // NoResp is emitted as an empty element; only its presence matters, not the field's
            // value.
            root.appendChild(doc.createElement("NoResp"));
        }
        if (cred != null)
            root.appendChild(cred.toNode(doc));
        if (meta != null)
            root.appendChild(meta.toNode(doc));
        for (Item item: items)
            root.appendChild(item.toNode(doc));
        return root;
    }

    @Override
    public void toXml(AbstractXmlWriter serializer) throws IOException {
        serializer.startTag(null, "Move");
        XmlUtil.createTag(serializer,"CmdID", cmdID.toString());
        if (noResp != null)
            XmlUtil.createTag(serializer,"NoResp");
        if (cred != null)
            cred.toXml(serializer);
        if (meta != null)
            meta.toXml(serializer);
        for (Item item: items)
            item.toXml(serializer);
        serializer.endTag();
    }
}
