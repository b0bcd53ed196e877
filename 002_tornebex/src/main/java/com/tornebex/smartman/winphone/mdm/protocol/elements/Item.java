/*
 * Represents one SyncML Item, the unit carried inside Delete, Get and Exec commands and inside
 * Field. All seven children are optional. Simple XML fills them on read, and the convenience
 * constructors delegate to the seven-argument one with nulls and false. The two writers emit
 * whichever children are set. MoreData has no content, so it is kept as a presence flag rather
 * than a value.
 */
package com.tornebex.smartman.winphone.mdm.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name = ElementName.ITEM, strict = false)
public class Item implements XMLElement {

    @Element(name = ElementName.TARGET, required = false)
    private Target target;

    @Element(name = ElementName.SOURCE, required = false)
    private Source source;

    @Element(name = ElementName.SOURCEPARENT, required = false)
    private SourceParent sourceParent;

    @Element(name = ElementName.TARGETPARENT, required = false)
    private TargetParent targetParent;

    @Element(name = ElementName.META, required = false)
    private Meta meta;

    @Element(name = ElementName.DATA, required = false)
    private Data data;

    /**
     * Presence marker: a fresh Object when MoreData is set and null otherwise. The object itself
     * is never read; hasMoreData and both writers only test it against null.
     */
    @Element(name = ElementName.MOREDATA, required = false)
    private Object moreData;

    public Item() {
        this(null, null, null, null, null, null, false);
    }

    public Item(Source source) {
        this(null, source, null, null, null, null, false);
    }

    public Item(Target target) {
        this(target, null, null, null, null, null, false);
    }

    public Item(Target target, Data data) {
        this(target, null, null, null, null, data, false);
    }

    /**
     * Builds the same Item as the Target-and-Data constructor, then attaches a new Meta holding
     * only the given format. Because Meta is written before Data, the format precedes the payload
     * in the output.
     */
    public Item(Target target, Data data, String format) {
        this(target, null, null, null, null, data, false);
        Meta meta = new Meta();
        meta.setFormat(format);
        setMeta(meta);
    }

    /**
     * Every other constructor ends here. moreData goes through setMoreData, which turns the
     * boolean into the presence marker: true stores a new Object and false stores null.
     */
    public Item(Target target, Source source, SourceParent sourceParent, TargetParent targetParent, Meta meta,
            Data data, boolean moreData) {
        this.target = target;
        this.source = source;
        this.sourceParent = sourceParent;
        this.targetParent = targetParent;
        this.meta = meta;
        this.data = data;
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

    /**
     * Replaces the whole Meta, including one built by the format constructor, so any format set
     * there is lost.
     */
    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public Data getData() {
        return this.data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Reports the marker: true only while moreData is non-null, which setMoreData(true) or a
     * constructor given true produces.
     */
    public boolean hasMoreData() {
        if (moreData != null) {
            return true;
        } else {
            return false;
        }
    }

    public void setMoreData(boolean moreData) {
        this.moreData = moreData ? new Object() : null;
    }

    @Override
    public Node toNode(Document doc) {
        // Children go out as Target, Source, SourceParent, TargetParent, Meta, Data, then
        // MoreData. toXml follows the same order.
        Node root = doc.createElement(ElementName.ITEM);
        if (target != null) {
            root.appendChild(target.toNode(doc));
        }
        if (source != null) {
            root.appendChild(source.toNode(doc));
        }
        if (sourceParent != null) {
            root.appendChild(sourceParent.toNode(doc));
        }
        if (targetParent != null) {
            root.appendChild(targetParent.toNode(doc));
        }
        if (meta != null) {
            root.appendChild(meta.toNode(doc));
        }
        if (data != null) {
            root.appendChild(data.toNode(doc));
        }
        // MoreData goes out as an empty element with no text content.
        if (moreData != null) {
            root.appendChild(doc.createElement(ElementName.MOREDATA));
        }
        return root;
    }

    @Override
    public void toXml(AbstractXmlWriter serializer) throws IOException {
        // The Item start tag goes in the SyncML namespace. Each child then writes its own tags in
        // turn, and endTag closes Item, so this must run as one uninterrupted sequence on the
        // serializer.
        serializer.startTag(ElementName.NAMESPACE_SYNCML, ElementName.ITEM);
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
        // Only the tag name is passed, since MoreData carries no content.
        if (moreData != null) {
            XmlUtil.createTag(serializer, ElementName.MOREDATA);
        }
        serializer.endTag();
    }

}
