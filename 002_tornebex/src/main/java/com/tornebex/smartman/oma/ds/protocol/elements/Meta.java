/*
 * Models the Meta element of a SyncML message, whose children are carried in the syncml:metinf
 * namespace: format, type, mark, size, anchor, version, nonce, message and object size limits, EMI
 * strings and memory info, all optional. Fields are filled through chained setters and read back
 * by getters, while the Simple XML annotations map the same fields when parsing. Output goes
 * either into a DOM document with toNode or into a streaming writer with toXml. Both skip every
 * null field and emit the children in one fixed order, and Anchor and Mem render themselves and
 * are nested as they stand.
 */
package com.tornebex.smartman.oma.ds.protocol.elements;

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
 * The Meta root itself has no namespace; only its children are qualified with syncml:metinf.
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
     * Inline list: each string becomes its own sibling EMI element with no wrapping list element,
     * and an empty or null list produces no EMI at all.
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

    public Meta setFormat(final String format) {
        this.format = format;
        return this;
    }

    public String getType() {
        return type;
    }

    public Meta setType(final String type) {
        this.type = type;
        return this;
    }

    public String getMark() {
        return mark;
    }

    public Meta setMark(final String mark) {
        this.mark = mark;
        return this;
    }

    public Long getSize() {
        return size;
    }

    public Meta setSize(final Long size) {
        this.size = size;
        return this;
    }

    public Anchor getAnchor() {
        return anchor;
    }

    public Meta setAnchor(final Anchor anchor) {
        this.anchor = anchor;
        return this;
    }

    public String getVersion() {
        return version;
    }

    public Meta setVersion(final String version) {
        this.version = version;
        return this;
    }

    public String getNextNonce() {
        return nextNonce;
    }

    public Meta setNextNonce(final String nextNonce) {
        this.nextNonce = nextNonce;
        return this;
    }

    public Long getMaxMsgSize() {
        return maxMsgSize;
    }

    public Meta setMaxMsgSize(final Long maxMsgSize) {
        this.maxMsgSize = maxMsgSize;
        return this;
    }

    public Long getMaxObjSize() {
        return maxObjSize;
    }

    public Meta setMaxObjSize(final Long maxObjSize) {
        this.maxObjSize = maxObjSize;
        return this;
    }

    public ArrayList<String> getEmi() {
        return emi;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up in the next
     * serialization.
     */
    public Meta setEmi(final ArrayList<String> emi) {
        this.emi = emi;
        return this;
    }

    public Mem getMem() {
        return mem;
    }

    public Meta setMem(final Mem mem) {
        this.mem = mem;
        return this;
    }

    @Override
    public Node toNode(Document doc) {
        // Each optional field adds at most one child in a fixed position; for example, a Meta with
        // only type and maxMsgSize set yields Type then MaxMsgSize, whatever order the setters
        // were called in.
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
            // Numeric values are written as their decimal text, so a size of 2048 becomes the text
            // 2048.
            child.setTextContent(size.toString());
            root.appendChild(child);
        }
        if (anchor != null) {
            // Anchor builds its own element in the given document, so the child can be appended
            // here directly.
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
        if (emi != null) {
            // One EMI element per list entry, kept in list order.
            for (String emiStr : emi) {
                Node child = doc.createElementNS("syncml:metinf", "EMI");
                child.setTextContent(emiStr);
                root.appendChild(child);
            }
        }
        if (mem != null) {
            // Mem supplies its own namespaced Mem element; its FreeMem and FreeID must already be
            // set, since Mem converts them with toString.
            Node child = mem.toNode(doc);
            root.appendChild(child);
        }
        return root;
    }

    @Override
    public void toXml(AbstractXmlWriter serializer) throws IOException {
        // Mirrors toNode step for step, so the streamed and DOM forms carry the same children in
        // the same order; a change to one sequence needs the same change in the other.
        serializer.startTag(null, "Meta");
        if (format != null)
            XmlUtil.createTag(serializer, "syncml:metinf", "Format", format);
        if (type != null)
            XmlUtil.createTag(serializer, "syncml:metinf", "Type", type);
        if (mark != null)
            XmlUtil.createTag(serializer, "syncml:metinf", "Mark", mark);
        if (size != null)
            XmlUtil.createTag(serializer, "syncml:metinf", "Size", size.toString());
        // Anchor and Mem write their own start and end tags into the same writer, nested inside
        // Meta.
        if (anchor != null)
            anchor.toXml(serializer);
        if (version != null)
            XmlUtil.createTag(serializer, "syncml:metinf", "Version", version);
        if (nextNonce != null)
            XmlUtil.createTag(serializer, "syncml:metinf", "NextNonce", nextNonce);
        if (maxMsgSize != null)
            XmlUtil.createTag(serializer, "syncml:metinf", "MaxMsgSize", maxMsgSize.toString());
        if (maxObjSize != null)
            XmlUtil.createTag(serializer, "syncml:metinf", "MaxObjSize", maxObjSize.toString());
        if (emi != null) {
            for (String emiStr : emi) {
                XmlUtil.createTag(serializer, "syncml:metinf", "EMI", emiStr);
            }
        }
        if (mem != null)
            mem.toXml(serializer);
        // Closes the Meta tag opened at the start, so every nested writer call before this must
        // leave its own tags balanced.
        serializer.endTag();
    }
}
