/*
 * A SourceParent element holding a single required LocURI, written as a DOM node or through kXML
 * in the SyncML namespace.
 */
package com.tornebex.smartman.winphone.mdm.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name = "SourceParent")
public class SourceParent implements XMLElement {
    @Element(name = "LocURI")
    private String locURI;

    /**
     * Starts with a null locURI, which should be set before either writer runs.
     */
    public SourceParent() {
        this(null);
    }

    public SourceParent(String locURI) {
        this.locURI = locURI;
    }

    public String getLocURI() {
        return locURI;
    }

    public void setLocURI(String locURI) {
        this.locURI = locURI;
    }

    @Override
    public Node toNode(Document doc) {
        Node root = doc.createElement("SourceParent");
        // LocURI is always appended, because it is the element's only content and is required when
        // reading.
        root.appendChild(doc.createElement("LocURI")).setTextContent(locURI);
        return root;
    }

    @Override
    public void toXml(AbstractXmlWriter serializer) throws IOException {
        serializer.startTag("SYNCML:SYNCML1.2", "SourceParent");
        XmlUtil.createTag(serializer, "SYNCML:SYNCML1.2", "LocURI", locURI);
        serializer.endTag();
    }
}
