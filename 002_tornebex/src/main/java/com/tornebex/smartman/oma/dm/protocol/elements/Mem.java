/*
 * Mem describes memory figures (an optional SharedMem flag, FreeMem and FreeID) and writes them as
 * elements in the syncml:metinf namespace, through toNode into a DOM or through toXml onto a kXML
 * stream; Meta embeds it as its last child.
 */
package com.tornebex.smartman.oma.dm.protocol.elements;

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

    @Element(name = "SharedMem", required = false)
    @Namespace(reference = "syncml:metinf")
    private Object sharedMem;
    @Element(name = "FreeMem")
    @Namespace(reference = "syncml:metinf")
    private Long freeMem;
    @Element(name = "FreeID")
    @Namespace(reference = "syncml:metinf")
    private Long freeID;

    /**
     * Leaves freeMem and freeID null, and both output paths call toString on them unchecked, so
     * they have to be set before serializing.
     */
    public Mem() {
        this(false, null, null);
    }

    public Mem(Long freeMem, Long freeID) {
        this(false, freeMem, freeID);
    }

    public Mem(boolean sharedMem, Long freeMem, Long freeID) {
        this.freeMem = freeMem;
        this.freeID = freeID;
        // Routed through setSharedMem so the boolean becomes either the marker object or null.
        setSharedMem(sharedMem);
    }

    public boolean isSharedMem() {
        if (sharedMem != null) {
            return true;
        }
        return false;
    }

    public void setSharedMem(boolean sharedMem) {
        this.sharedMem = sharedMem ? new Object() : null;
    }

    public Long getFreeMem() {
        return freeMem;
    }

    public void setFreeMem(Long freeMem) {
        this.freeMem = freeMem;
    }

    public Long getFreeID() {
        return freeID;
    }

    public void setFreeID(Long freeID) {
        this.freeID = freeID;
    }

    @Override
    public Node toNode(Document doc) {
        // Unlike Meta, the Mem root itself is created with the namespace URI, as are all three
        // children.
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
        if (sharedMem != null) {
            // SharedMem is passed null text, matching the childless element toNode creates.
            XmlUtil.createTag(serializer, "syncml:metinf", "SharedMem", null);
        }
        XmlUtil.createTag(serializer, "syncml:metinf", "FreeMem", freeMem.toString());
        XmlUtil.createTag(serializer, "syncml:metinf", "FreeID", freeID.toString());
        serializer.endTag();
    }
}
