/*
 * Meta collects optional message and object attributes (format, type, mark, size, anchor, version,
 * next nonce, size limits, EMI strings and a Mem block) and writes each non-null one as a child in
 * the syncml:metinf namespace. toNode builds them into a DOM Document and toXml streams them
 * through a kXML writer; both follow field order and must stay aligned. Commands, Items and
 * Filters embed a Meta, while Anchor and Mem serialize themselves through their own toNode and
 * toXml.
 */
package com.tornebex.smartman.oma.dm.protocol.elements;

import java.io.IOException;
import java.util.ArrayList;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Nothing here is required: every field starts null, and an all-null Meta serializes as an empty
 * Meta element.
 */
@Root(name = "Meta")
public class Meta implements XMLElement {

    @Element(name = "Format", required = false)
    @Namespace(reference = "syncml:metinf")
    private String format;
    @Element(name = "Type", required = false)
    @Namespace(reference = "syncml:metinf")
    private String type;
    @Element(name = "Mark", required = false)
    @Namespace(reference = "syncml:metinf")
    private String mark;
    /**
     * Numbers are kept as Long and written with toString, so a size of 1024 becomes the text
     * "1024".
     */
    @Element(name = "Size", required = false)
    @Namespace(reference = "syncml:metinf")
    private Long size;
    @Element(name = "Anchor", required = false)
    @Namespace(reference = "syncml:metinf")
    private Anchor anchor;
    @Element(name = "Version", required = false)
    @Namespace(reference = "syncml:metinf")
    private String version;
    @Element(name = "NextNonce", required = false)
    @Namespace(reference = "syncml:metinf")
    private String nextNonce;
    @Element(name = "MaxMsgSize", required = false)
    @Namespace(reference = "syncml:metinf")
    private Long maxMsgSize;
    @Element(name = "MaxObjSize", required = false)
    @Namespace(reference = "syncml:metinf")
    private Long maxObjSize;
    /**
     * inline = true with entry EMI means the strings appear as repeated sibling EMI elements
     * directly under Meta, with no wrapping list element.
     */
    @ElementList(name = "EMI", required = false, inline = true, entry = "EMI")
    @Namespace(reference = "syncml:metinf")
    private ArrayList<String> emi;
    @Element(name = "Mem", required = false)
    @Namespace(reference = "syncml:metinf")
    private Mem mem;

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Anchor getAnchor() {
        return anchor;
    }

    public void setAnchor(Anchor anchor) {
        this.anchor = anchor;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getNextNonce() {
        return nextNonce;
    }

    public void setNextNonce(String nextNonce) {
        this.nextNonce = nextNonce;
    }

    public Long getMaxMsgSize() {
        return maxMsgSize;
    }

    public void setMaxMsgSize(Long maxMsgSize) {
        this.maxMsgSize = maxMsgSize;
    }

    public Long getMaxObjSize() {
        return maxObjSize;
    }

    public void setMaxObjSize(Long maxObjSize) {
        this.maxObjSize = maxObjSize;
    }

    /**
     * The list itself is returned and stored as given, so changes the caller makes to it show up
     * in the next serialization.
     */
    public ArrayList<String> getEmi() {
        return emi;
    }

    public void setEmi(ArrayList<String> emi) {
        this.emi = emi;
    }

    public Mem getMem() {
        return mem;
    }

    public void setMem(Mem mem) {
        this.mem = mem;
    }

    @Override
    public Node toNode(Document doc) {
        // The Meta root is created without a namespace while its text children use syncml:metinf;
        // toXml likewise starts Meta with a null namespace.
        Node root = doc.createElement("Meta");
        if (format != null) {
            Node child = doc.createElementNS("syncml:metinf", "Format");
            child.setTextContent(format);
            root.appendChild(child);
        }
        if (type != null) {
            Node child = doc.createElementNS("syncml:metinf", "Type");
            child.setTextContent(type);
            root.appendChild(child);
        }
        if (mark != null) {
            Node child = doc.createElementNS("syncml:metinf", "Mark");
            child.setTextContent(mark);
            root.appendChild(child);
        }
        if (size != null) {
            Node child = doc.createElementNS("syncml:metinf", "Size");
            child.setTextContent(size.toString());
            root.appendChild(child);
        }
        if (anchor != null) {
            // Anchor builds its own node, so its element name and namespace come from that class
            // rather than from this method.
            Node child = anchor.toNode(doc);
            root.appendChild(child);
        }
        if (version != null) {
            Node child = doc.createElementNS("syncml:metinf", "Version");
            child.setTextContent(version);
            root.appendChild(child);
        }
        if (nextNonce != null) {
            Node child = doc.createElementNS("syncml:metinf", "NextNonce");
            child.setTextContent(nextNonce);
            root.appendChild(child);
        }
        // MaxMsgSize and MaxObjSize are independent; either can be set alone, and only the
        // non-null ones are written.
        if (maxMsgSize != null) {
            Node child = doc.createElementNS("syncml:metinf", "MaxMsgSize");
            child.setTextContent(maxMsgSize.toString());
            root.appendChild(child);
        }
        if (maxObjSize != null) {
            Node child = doc.createElementNS("syncml:metinf", "MaxObjSize");
            child.setTextContent(maxObjSize.toString());
            root.appendChild(child);
        }
        // A null list and an empty list both write nothing, while a list of two strings writes two
        // EMI elements in list order.
        if (emi != null) {
            for (String emiStr : emi) {
                Node child = doc.createElementNS("syncml:metinf", "EMI");
                child.setTextContent(emiStr);
                root.appendChild(child);
            }
        }
        if (mem != null) {
            // Mem supplies its own namespaced root, placed last among the children.
            Node child = mem.toNode(doc);
            root.appendChild(child);
        }

        return root;
    }

    @Override
    public void toXml(AbstractXmlWriter serializer) throws IOException {
        // Children follow the same order as toNode: Format, Type, Mark, Size, Anchor, Version,
        // NextNonce, MaxMsgSize, MaxObjSize, EMI, Mem.
        serializer.startTag(null, "Meta");
        if (format != null) {
            // The four-argument createTag carries the metinf namespace for each text child,
            // matching createElementNS in toNode.
            XmlUtil.createTag(serializer, "syncml:metinf", "Format", format);
        }
        if (type != null) {
            XmlUtil.createTag(serializer, "syncml:metinf", "Type", type);
        }
        if (mark != null) {
            XmlUtil.createTag(serializer, "syncml:metinf", "Mark", mark);
        }
        if (size != null) {
            XmlUtil.createTag(serializer, "syncml:metinf", "Size", size.toString());
        }
        if (anchor != null) {
            anchor.toXml(serializer);
        }
        if (version != null) {
            XmlUtil.createTag(serializer, "syncml:metinf", "Version", version);
        }
        if (nextNonce != null) {
            XmlUtil.createTag(serializer, "syncml:metinf", "NextNonce", nextNonce);
        }
        if (maxMsgSize != null) {
            XmlUtil.createTag(serializer, "syncml:metinf", "MaxMsgSize", maxMsgSize.toString());
        }
        if (maxObjSize != null) {
            XmlUtil.createTag(serializer, "syncml:metinf", "MaxObjSize", maxObjSize.toString());
        }
        if (emi != null) {
            for (String emiStr : emi) {
                // Each EMI string becomes its own tag, so the stream output matches the repeated
                // elements produced by toNode.
                XmlUtil.createTag(serializer, "syncml:metinf", "EMI", emiStr);
            }
        }
        if (mem != null) {
            mem.toXml(serializer);
        }
        serializer.endTag();
    }
}
