/*
 * A Replace command built from a command ID, optional Cred and Meta, and the inherited item list.
 * Both writers emit CmdID first, then Cred and Meta when present, then every item.
 */
package com.tornebex.smartman.winphone.mdm.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name = "Replace")
public class Replace extends ItemizedCommand {
    public Replace() {
    }

    public Replace(Long cmdID) {
        super(cmdID);
    }

    public Replace(Long cmdID, Cred cred, Meta meta) {
        super(cmdID, cred, meta);
    }

    @Override
    public String getCommandName() {
        return "Replace";
    }

    @Override
    public Node toNode(Document doc) {
        Node root = doc.createElement("Replace");

        // appendChild returns the new CmdID element, so its text is set in the same statement;
        // cmdID must not be null.
        root.appendChild(doc.createElement("CmdID")).setTextContent(cmdID.toString());

        if (cred != null)
            root.appendChild(cred.toNode(doc));

        if (meta != null)
            root.appendChild(meta.toNode(doc));

        // Items follow the optional children, keeping their list order.
        for (Item item : items) {
            root.appendChild(item.toNode(doc));
        }

        return root;
    }

    @Override
    public void toXml(AbstractXmlWriter serializer) throws IOException {
        // Mirrors toNode's child order in the SyncML namespace.
        serializer.startTag("SYNCML:SYNCML1.2", "Replace");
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
