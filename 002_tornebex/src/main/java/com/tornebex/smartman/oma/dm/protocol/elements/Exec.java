/*
 * Exec models a command that carries a command id, optional credentials and meta, an optional
 * correlator and a single item, and renders it either into a DOM tree through toNode or onto a
 * kXML stream through toXml. Both methods emit children in the same order (CmdID, Cred, Meta,
 * Correlator, Item), so a change to one needs the same change in the other.
 */
package com.tornebex.smartman.oma.dm.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name = "Exec")
public class Exec extends ItemizedCommand {

    /**
     * Optional; when null, neither output path writes a Correlator element.
     */
    @Element(name = "Correlator", required = false)
    private String correlator;

    public Exec() {
    }

    public Exec(Long cmdID, Cred cred, Meta meta) {
        super(cmdID, cred, meta);
    }

    public Exec(Long cmdID) {
        super(cmdID);
    }

    public String getCorrelator() {
        return correlator;
    }

    public void setCorrelator(String correlator) {
        this.correlator = correlator;
    }

    @Override
    public String getCommandName() {
        return "Exec";
    }

    @Override
    public Node toNode(Document doc) {
        Node root = doc.createElement("Exec");
        root.appendChild(doc.createElement("CmdID")).setTextContent(cmdID.toString());

        if (cred != null) {
            root.appendChild(this.cred.toNode(doc));
        }
        if (meta != null) {
            root.appendChild(this.meta.toNode(doc));
        }
        if (correlator != null) {
            root.appendChild(doc.createElement("Correlator")).setTextContent(correlator);
        }
        // Only the first entry of the inherited items list is written, so the list needs at least
        // one item, and any further items are left out of the output.
        root.appendChild(items.get(0).toNode(doc));

        return root;
    }

    @Override
    public void toXml(AbstractXmlWriter serializer) throws IOException {
        serializer.startTag(null, "Exec");
        XmlUtil.createTag(serializer, "CmdID", cmdID.toString());
        if (cred != null) {
            cred.toXml(serializer);
        }
        if (meta != null) {
            meta.toXml(serializer);
        }
        if (correlator != null) {
            XmlUtil.createTag(serializer, "Correlator", correlator);
        }
        items.get(0).toXml(serializer);
        serializer.endTag();
    }
}
