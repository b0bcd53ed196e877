/*
 * A Source element that names a location by a required LocURI and an optional LocName. It is read
 * through Simple XML and written as a DOM node or through kXML.
 */
package com.tornebex.smartman.winphone.mdm.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name = "Source")
public class Source implements XMLElement {
    @Element(name = "LocURI")
    private String locURI;
    @Element(name = "LocName", required = false)
    private String locName;

    /**
     * Leaves both values null; locURI needs a value before writing, since both writers emit it.
     */
    public Source() {
        this(null, null);
    }

    public Source(String locURI) {
        this(locURI, null);
    }

    public Source(String locURI, String locName) {
        this.locURI = locURI;
        this.locName = locName;
    }

    public String getLocURI() {
        return locURI;
    }

    public void setLocURI(String locURI) {
        this.locURI = locURI;
    }

    public String getLocName() {
        return locName;
    }

    public void setLocName(String locName) {
        this.locName = locName;
    }

    @Override
    public Node toNode(Document doc) {
        Node root = doc.createElement("Source");
        // LocURI is appended unconditionally because it is required on read; LocName is added only
        // when set.
        root.appendChild(doc.createElement("LocURI")).setTextContent(locURI);
        if (locName != null)
            root.appendChild(doc.createElement("LocName")).setTextContent(locName);

        return root;
    }

    @Override
    public void toXml(AbstractXmlWriter serializer) throws IOException {
        // Same order as toNode: LocURI, then LocName if present.
        serializer.startTag("SYNCML:SYNCML1.2", "Source");
        XmlUtil.createTag(serializer, "SYNCML:SYNCML1.2", "LocURI", locURI);

        if (locName != null)
            XmlUtil.createTag(serializer, "SYNCML:SYNCML1.2", "LocName", locName);
        serializer.endTag();
    }
}
