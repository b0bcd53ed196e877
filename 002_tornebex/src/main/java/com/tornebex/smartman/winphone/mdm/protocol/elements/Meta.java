/*
 * Holds the optional metadata of a SyncML command and writes it out in either of two ways: as a
 * DOM node or streamed through a kXML writer. Simple XML annotations map the same fields when
 * reading. Both writers emit only the non-null fields, in the same fixed order. The simple
 * children go in the syncml:metinf namespace. Anchor and Mem are written by their own toNode or
 * toXml. The EMI list yields one element per entry.
 */
package com.tornebex.smartman.winphone.mdm.protocol.elements;

import java.io.IOException;
import java.util.ArrayList;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name = "Meta")
public class Meta implements XMLElement {
    /**
     * Every child is optional on read, so a Meta element with no children reads as an object whose
     * fields are all null.
     */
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
     * Numeric fields are boxed so that null can mean absent; both writers print them with
     * Long.toString, so 1024 becomes the text 1024.
     */
    @Element(name = "Size", required = false)
    @Namespace(reference = "syncml:metinf")
    private Long size;
    /**
     * Anchor is a nested element that writes itself; it comes sixth, after Size and before
     * Version.
     */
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
     * Inline means each EMI element sits directly inside Meta with no wrapping list element; the
     * field stays null when none were read.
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

    /**
     * Builds a Meta element and appends only the non-null fields, in declaration order; when every
     * field is null the result is an empty Meta element.
     */
    @Override
    public Node toNode(Document doc) {
        Node root = doc.createElement("Meta");

        if (format != null) {
            // Simple children get the syncml:metinf namespace through createElementNS, while the
            // Meta element itself is created without one.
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
            // The Anchor and Mem children come from their own toNode, so their names and
            // namespaces are decided there.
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

        // An empty list adds nothing; a list of two strings adds two EMI siblings in list order.
        if (emi != null) {
            for (String emiStr : emi) {
                Node child = doc.createElementNS("syncml:metinf", "EMI");
                child.setTextContent(emiStr);
                root.appendChild(child);
            }
        }

        if (mem != null) {
            Node child = mem.toNode(doc);
            root.appendChild(child);
        }

        return root;
    }

    /**
     * Streams the same children in the same order as toNode, so the two output paths agree on
     * element order; startTag and endTag must stay paired around every child write.
     */
    @Override
    public void toXml(AbstractXmlWriter serializer) throws IOException {
        // The Meta tag goes in the SyncML namespace; its simple children are written in
        // syncml:metinf through XmlUtil.createTag.
        serializer.startTag("SYNCML:SYNCML1.2", "Meta");
        if (format != null)
            XmlUtil.createTag(serializer, "syncml:metinf", "Format", format);
        if (type != null)
            XmlUtil.createTag(serializer, "syncml:metinf", "Type", type);
        if (mark != null)
            XmlUtil.createTag(serializer, "syncml:metinf", "Mark", mark);
        if (size != null)
            XmlUtil.createTag(serializer, "syncml:metinf", "Size", size.toString());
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
            for (String emiStr : emi)
                XmlUtil.createTag(serializer, "syncml:metinf", "EMI", emiStr);
        }
        // Mem is written last, after all EMI entries, matching toNode.
        if (mem != null)
            mem.toXml(serializer);

        serializer.endTag();
    }
}
