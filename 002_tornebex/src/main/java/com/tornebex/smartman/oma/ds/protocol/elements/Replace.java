/*
 * Represents a Replace command whose output matches the other itemized commands: CmdID, NoResp
 * when set, Cred and Meta when present, then each item in list order, produced alike by toNode and
 * toXml. cmdID must be set first, as both methods call its toString.
 */
package com.tornebex.smartman.oma.ds.protocol.elements;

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
        // appendChild returns the new CmdID element, so the text lands on it rather than on the
        // Replace element.
        root.appendChild(doc.createElement("CmdID")).setTextContent(cmdID.toString());
        if (noResp != null) {
            root.appendChild(doc.createElement("NoResp"));
        }
        if (cred != null)
            root.appendChild(cred.toNode(doc));
        if (meta != null)
            root.appendChild(meta.toNode(doc));
        for (Item item : items) {
            root.appendChild(item.toNode(doc));
        }
        return root;
    }

    @Override
    public void toXml(AbstractXmlWriter serializer) throws IOException {
        // Opens Replace without a namespace; the final endTag closes it after every item has
        // written itself.
        serializer.startTag(null, "Replace");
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
