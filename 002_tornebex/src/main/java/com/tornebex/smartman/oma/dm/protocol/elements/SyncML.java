/*
 * Represents a whole SyncML message as one header followed by one body. The Simple XML annotations
 * bind those two child elements, while toNode and toXml write the message out by delegating to
 * SyncHdr and then SyncBody, matching the order in the DTD line below.
 */
package com.tornebex.smartman.oma.dm.protocol.elements;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "SyncML")
public class SyncML implements com.tornebex.smartman.oma.dm.protocol.elements.XMLElement
{
    @Element(name = "SyncHdr")
    private com.tornebex.smartman.oma.dm.protocol.elements.SyncHdr syncHdr;

    @Element(name = "SyncBody")
    private com.tornebex.smartman.oma.dm.protocol.elements.SyncBody syncBody;

    //--><!ELEMENT SyncML (SyncHdr, SyncBody)>

    public SyncML()
    {
        this(null, null);
    }

    /**
     * Either argument may be null here, but both must be set before toNode or toXml is called,
     * since those methods dereference them without checks.
     */
    public SyncML(com.tornebex.smartman.oma.dm.protocol.elements.SyncHdr syncHdr,
                  com.tornebex.smartman.oma.dm.protocol.elements.SyncBody syncBody)
    {
        this.syncHdr = syncHdr;
        this.syncBody = syncBody;
    }

    /**
     * Gets the syncHdr value for this SyncML.
     * 
     * @return syncHdr
     */
    public com.tornebex.smartman.oma.dm.protocol.elements.SyncHdr getSyncHdr()
    {
        return syncHdr;
    }

    /**
     * Sets the syncHdr value for this SyncML.
     * 
     * @param syncHdr
     */
    public void setSyncHdr(com.tornebex.smartman.oma.dm.protocol.elements.SyncHdr syncHdr)
    {
        this.syncHdr = syncHdr;
    }

    /**
     * Gets the syncBody value for this SyncML.
     * 
     * @return syncBody
     */
    public com.tornebex.smartman.oma.dm.protocol.elements.SyncBody getSyncBody()
    {
        return syncBody;
    }

    /**
     * Sets the syncBody value for this SyncML.
     * 
     * @param syncBody
     */
    public void setSyncBody(com.tornebex.smartman.oma.dm.protocol.elements.SyncBody syncBody)
    {
        this.syncBody = syncBody;
    }

    @Override
    public org.w3c.dom.Node toNode(org.w3c.dom.Document doc)
    {
        org.w3c.dom.Node root = doc.createElement("SyncML");

        root.appendChild(syncHdr.toNode(doc));
        root.appendChild(syncBody.toNode(doc));

        // Attaching the root makes it the document element, so this can be called only once per
        // Document; DOM rejects a second root element on the same Document.
        doc.appendChild(root);

        return root;
    }

    @Override
    public void toXml(org.kxml.io.AbstractXmlWriter serializer) throws java.io.IOException
    {
        serializer.startTag(null, "SyncML");

        syncHdr.toXml(serializer);
        syncBody.toXml(serializer);

        serializer.endTag();
    }
}
