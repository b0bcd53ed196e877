package com.tornebex.smartman.oma.ds.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Holds only a LocURI for the parent of a source item.
 */
@Root(name = "SourceParent")
public class SourceParent implements XMLElement {

    /**
     * URI or LUID of the SourceParent in the client.
     */
    @Element(name = "LocURI")
    private String locURI;

    /**
     * Instantiates a new SourceParent instance.
     * <code>locURI</code> elements need to manually set before any use.
     */
    public SourceParent() {
        this(null);
    }

    /**
     * Instantiates a new SourceParent instance with a <code>locURI</code> element.
     * @param locURI	the <code>SourceParent</code>'s <code>locURI</code>
     */
    public SourceParent(String locURI) {
        this.locURI = locURI;
    }

    // GETTERS & SETTERS

    public String getLocURI() {
        return this.locURI;
    }

    public SourceParent setLocURI(String locURI) {
        this.locURI = locURI;
        return this;
    }

    // XML

    @Override
    public Node toNode(Document document) {
        // A null locURI still yields the LocURI element, which is mapped as required when parsed.
        Node sourceElement = document.createElement("SourceParent");

        Node locURIElement = document.createElement("LocURI");
        locURIElement.setTextContent(this.locURI);
        sourceElement.appendChild(locURIElement);

        return sourceElement;
    }

    @Override
    public void toXml(AbstractXmlWriter serializer) throws IOException {
        serializer.startTag(null, "SourceParent");

        XmlUtil.createTag(serializer, "LocURI", this.locURI);

        serializer.endTag();
    }

}
