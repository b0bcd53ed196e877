/*
 * Holds the single LocURI of a TargetParent and writes it as a TargetParent element wrapping one
 * LocURI child, either into a DOM tree through toNode or as a stream through toXml.
 */
package com.tornebex.smartman.oma.dm.protocol.elements;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "TargetParent")
public class TargetParent implements com.tornebex.smartman.oma.dm.protocol.elements.XMLElement
{
    //<!--Required fields
    //
    @Element(name = "LocURI")
    private java.lang.String locURI;

    //--><!ELEMENT TargetParent (LocURI)>

    public TargetParent()
    {
        this(null);
    }

    public TargetParent(java.lang.String locUri)
    {
        this.locURI = locUri;
    }

    /**
     * Gets the locUri value for this TargetParent.
     * 
     * @return locUri
     */
    public java.lang.String getLocURI()
    {
        return locURI;
    }

    /**
     * Sets the locUri value for this TargetParent.
     * 
     * @param locUri
     */
    public void setLocURI(java.lang.String locUri)
    {
        this.locURI = locUri;
    }

    @Override
    public org.w3c.dom.Node toNode(org.w3c.dom.Document doc)
    {
        org.w3c.dom.Node root = doc.createElement("TargetParent");

        // A null locURI is not skipped: setTextContent(null) leaves an empty LocURI element, which
        // is the same result that XmlUtil.createTag gives for null text in toXml.
        root.appendChild(doc.createElement("LocURI")).setTextContent(locURI);

        return root;
    }

    @Override
    public void toXml(org.kxml.io.AbstractXmlWriter serializer) throws java.io.IOException
    {
        serializer.startTag(null, "TargetParent");

        com.tornebex.smartman.oma.dm.protocol.elements.XmlUtil.createTag(serializer, "LocURI", locURI);

        serializer.endTag();
    }
}
