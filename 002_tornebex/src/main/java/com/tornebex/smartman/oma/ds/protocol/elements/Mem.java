/*
 * Models a Mem metadata element in the syncml:metinf namespace that holds free memory, a free ID
 * count and a shared-memory flag, and writes it either as a DOM node or through a streaming XML
 * writer. Both output paths emit the same children in the same order: an empty SharedMem only when
 * the flag is set, then FreeMem, then FreeID. Setters return this so calls can be chained.
 */
package com.tornebex.smartman.oma.ds.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name = "Mem")
@Namespace(reference = "syncml:metinf")
public class Mem implements XMLElement {
    /**
     * The shared flag is kept as presence rather than as a value: any non-null object means
     * SharedMem is set, and null means it is absent.
     */
    @Element(name = "SharedMem", required = false)
    @Namespace(reference = "syncml:metinf")
    private Object sharedMem;
    @Element(name = "FreeMem")
    @Namespace(reference = "syncml:metinf")
    private Long freeMem;
    @Element(name = "FreeID")
    @Namespace(reference = "syncml:metinf")
    private Long freeID;

    public Mem() {
        // Leaves FreeMem and FreeID null, so both must be set before toNode or toXml, which call
        // toString on them without a check.
        this(false, null, null);
    }

    public Mem(Long freeMem, Long freeID) {
        this(false, freeMem, freeID);
    }

    public Mem(boolean sharedMem, Long freeMem, Long freeID) {
        this.freeMem = freeMem;
        this.freeID = freeID;
        this.setSharedMem(sharedMem);
    }

    public boolean isSharedMem() {
        if (sharedMem != null)
            return true;
        return false;
    }

    public Mem setSharedMem(final boolean sharedMem) {
        // Maps true to a fresh placeholder object and false to null, which are the only two states
        // isSharedMem tells apart.
        this.sharedMem = sharedMem ? new Object() : null;
        return this;
    }

    public Long getFreeMem() {
        return freeMem;
    }

    public Mem setFreeMem(final Long freeMem) {
        this.freeMem = freeMem;
        return this;
    }

    public Long getFreeID() {
        return freeID;
    }

    public Mem setFreeID(final Long freeID) {
        this.freeID = freeID;
        return this;
    }

    @Override
    public Node toNode(Document doc) {
        Node root = doc.createElementNS("syncml:metinf", "Mem");
        if (sharedMem != null) {
            Node child = doc.createElementNS("syncml:metinf", "SharedMem");
            root.appendChild(child);
        }
        {
            Node child = doc.createElementNS("syncml:metinf", "FreeMem");
            child.setTextContent(freeMem.toString());
            root.appendChild(child);
        }
        {
            Node child = doc.createElementNS("syncml:metinf", "FreeID");
            child.setTextContent(freeID.toString());
            root.appendChild(child);
        }
        return root;
    }

    @Override
    public void toXml(AbstractXmlWriter serializer) throws IOException {
        serializer.startTag("syncml:metinf", "Mem");
        if (sharedMem != null)
            XmlUtil.createTag(serializer, "syncml:metinf", "SharedMem", null);
        XmlUtil.createTag(serializer, "syncml:metinf", "FreeMem", freeMem.toString());
        XmlUtil.createTag(serializer, "syncml:metinf", "FreeID", freeID.toString());
        serializer.endTag();
    }
}
