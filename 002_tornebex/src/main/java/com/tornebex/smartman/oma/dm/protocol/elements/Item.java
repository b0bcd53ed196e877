/*
 * Item holds the addressing and payload parts of a single entry (Target, Source, their parent
 * forms, Meta and Data) plus a MoreData flag, and serializes whichever parts are non-null. Get,
 * Replace and Move emit a list of these, while Exec, Field and Record each emit one. Both toNode
 * and toXml visit the parts in field order and leave null parts out entirely.
 */
package com.tornebex.smartman.oma.dm.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * strict = false lets the mapping ignore child elements that match no field when reading an Item.
 */
@Root(name = "Item", strict = false)
public class Item implements XMLElement {

    @Element(name = "Target", required = false)
    private Target target;
    @Element(name = "Source", required = false)
    private Source source;
    @Element(name = "SourceParent", required = false)
    private SourceParent sourceParent;
    @Element(name = "TargetParent", required = false)
    private TargetParent targetParent;
    @Element(name = "Meta", required = false)
    private Meta meta;
    @Element(name = "Data", required = false)
    private Data data;
    /**
     * Held as an Object only as a presence marker: any non-null value means the empty MoreData
     * element is written, null means it is absent.
     */
    @Element(name = "MoreData", required = false)
    private Object moreData;

    public Item() {
        // Every part starts null and the flag false, so serializing a freshly built Item gives an
        // empty Item element.
        this(null, null, null, null, null, null, false);
    }

    public Item(Target target, Source source, SourceParent sourceParent, TargetParent targetParent, Meta meta, Data data, boolean moreData) {
        this.target = target;
        this.source = source;
        this.sourceParent = sourceParent;
        this.targetParent = targetParent;
        this.meta = meta;
        this.data = data;
        // Goes through the setter so the boolean is turned into the marker object the same way as
        // in later updates.
        setMoreData(moreData);
    }

    public Target getTarget() {
        return target;
    }

    public void setTarget(Target target) {
        this.target = target;
    }

    public Source getSource() {
        return source;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    public SourceParent getSourceParent() {
        return sourceParent;
    }

    public void setSourceParent(SourceParent sourceParent) {
        this.sourceParent = sourceParent;
    }

    public TargetParent getTargetParent() {
        return targetParent;
    }

    public void setTargetParent(TargetParent targetParent) {
        this.targetParent = targetParent;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public boolean hasMoreData() {
        // True whenever the marker is non-null, whatever object it holds.
        if (moreData != null) {
            return true;
        }
        return false;
    }

    public void setMoreData(boolean moreData) {
        // true stores a fresh marker object and false clears it to null, so repeated calls only
        // switch presence on or off.
        this.moreData = moreData ? new Object() : null;
    }

    /**
     * Output order is Target, Source, SourceParent, TargetParent, Meta, Data, MoreData, the field
     * order. toXml uses the same sequence, so change both together.
     */
    @Override
    public Node toNode(Document doc) {
        Node root = doc.createElement("Item");
        if (target != null) {
            Node child = target.toNode(doc);
            root.appendChild(child);
        }
        if (source != null) {
            Node child = source.toNode(doc);
            root.appendChild(child);
        }
        if (sourceParent != null) {
            Node child = sourceParent.toNode(doc);
            root.appendChild(child);
        }
        if (targetParent != null) {
            Node child = targetParent.toNode(doc);
            root.appendChild(child);
        }
        if (meta != null) {
            Node child = meta.toNode(doc);
            root.appendChild(child);
        }
        if (data != null) {
            Node child = data.toNode(doc);
            root.appendChild(child);
        }
        if (moreData != null) {
            // MoreData is written as an empty element; only its presence carries the flag.
            root.appendChild(doc.createElement("MoreData"));
        }
        return root;
    }

    @Override
    public void toXml(AbstractXmlWriter serializer) throws IOException {
        serializer.startTag(null, "Item");
        if (target != null) {
            target.toXml(serializer);
        }
        if (source != null) {
            source.toXml(serializer);
        }
        if (sourceParent != null) {
            sourceParent.toXml(serializer);
        }
        if (targetParent != null) {
            targetParent.toXml(serializer);
        }
        if (meta != null) {
            meta.toXml(serializer);
        }
        if (data != null) {
            data.toXml(serializer);
        }
        if (moreData != null) {
            // The two-argument createTag form writes the MoreData tag with no text, matching the
            // empty element built in toNode.
            XmlUtil.createTag(serializer, "MoreData");
        }
        serializer.endTag();
    }
}
