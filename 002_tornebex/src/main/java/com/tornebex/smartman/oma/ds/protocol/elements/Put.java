/*
 * Represents a Put command: an itemized command with an optional Lang string, written to a DOM
 * node or to a streaming writer. Both paths emit CmdID, then NoResp and Lang when set, then Cred
 * and Meta when present, then every item in list order. cmdID must be non-null before either call,
 * as its toString is taken unconditionally.
 */
package com.tornebex.smartman.oma.ds.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class Put extends ItemizedCommand implements XMLElement {
    /**
     * Optional language value, emitted as Lang between NoResp and Cred when non-null.
     */
    @Element(name = "Lang", required = false)
    private String lang;

    public Put() {
    }

    public Put(Long cmdID) {
        super(cmdID);
    }

    public Put(Long cmdID, Cred cred, Meta meta) {
        super(cmdID, cred, meta);
    }

    @Override
    public String getCommandName() {
        return "Put";
    }

    public String getLang() {
        return lang;
    }

    public Put setLang(final String lang) {
        this.lang = lang;
        return this;
    }

    @Override
    public Node toNode(Document doc) {
        Node root = doc.createElement("Put");
        root.appendChild(doc.createElement("CmdID")).setTextContent(cmdID.toString());
        if (noResp != null) {
            root.appendChild(doc.createElement("NoResp"));
        }
        if (lang != null) {
            // appendChild returns the appended node, so the text is set on the new Lang element
            // itself rather than on Put.
            root.appendChild(doc.createElement("Lang")).setTextContent(lang);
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
        serializer.startTag(null, "Put");
        XmlUtil.createTag(serializer,"CmdID", cmdID.toString());
        if (noResp != null)
            XmlUtil.createTag(serializer,"NoResp");
        if (lang != null)
            XmlUtil.createTag(serializer,"Lang", lang);
        if (cred != null)
            cred.toXml(serializer);
        if (meta != null)
            meta.toXml(serializer);
        for (Item item: items)
            item.toXml(serializer);
        serializer.endTag();
    }
}
