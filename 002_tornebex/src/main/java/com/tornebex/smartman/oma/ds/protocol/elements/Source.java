package com.tornebex.smartman.oma.ds.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Client-side address element: LocURI is required, LocName is optional.
 */
@Root(name = "Source")
public class Source implements XMLElement {

    /**
     * URI or LUID of the Source in the client.
     */
    @Element(name = "LocURI")
    private String locURI;

    /**
     * Optional display name of the Source.
     */
    @Element(name = "LocName", required = false)
    private String locName;

    /**
     * Instantiates a new Source instance.
     * <code>locURI</code> elements need to manually set before any use.
     */
    public Source() {
        this(null);
    }

    /**
     * Instantiates a new Source instance with a <code>locURI</code> element.
     * <code>locName</code> elements need to manually set before any use.
     * @param locURI	the <code>Source</code>'s <code>locURI</code>
     */
    public Source(String locURI) {
        this(locURI, null);
    }

    /**
     * Instantiates a new Source instance with the passed <code>locURI</code>
     * and<code>locName</code> elements.
     * @param locURI	the <code>Source</code>'s <code>locURI</code>
     * @param locName	the <code>Source</code>'s <code>locName</code>
     */
    public Source(String locURI, String locName) {
        this.locURI = locURI;
        this.locName = locName;
    }

    // GETTERS & SETTERS

    public String getLocURI() {
        return this.locURI;
    }

    public Source setLocURI(String locURI) {
        this.locURI = locURI;
        return this;
    }

    public String getLocName() {
        return this.locName;
    }

    public Source setLocName(String locName) {
        this.locName = locName;
        return this;
    }

    // XML

    @Override
    public Node toNode(Document document) {
        // A null locURI still produces an empty LocURI element; only LocName is left out when
        // null.
        Node sourceElement = document.createElement("Source");

        Node locURIElement = document.createElement("LocURI");
        locURIElement.setTextContent(this.locURI);
        sourceElement.appendChild(locURIElement);

        if (this.locName != null) {
            Node locNameElement = document.createElement("LocName");
            locNameElement.setTextContent(this.locName);
            sourceElement.appendChild(locNameElement);
        }

        return sourceElement;
    }

    /**
     * Writes the same elements in the same order as toNode.
     */
    @Override
    public void toXml(AbstractXmlWriter serializer) throws IOException {
        serializer.startTag(null, "Source");

        XmlUtil.createTag(serializer, "LocURI", this.locURI);

        if (this.locName != null) {
            XmlUtil.createTag(serializer, "LocName", this.locName);
        }
        serializer.endTag();
    }

}
