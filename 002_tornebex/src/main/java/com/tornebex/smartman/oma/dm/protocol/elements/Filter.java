/*
 * Filter groups a Meta with an optional Field, Record and FilterType string and serializes them in
 * that fixed order, as a DOM subtree through toNode or as streamed XML through toXml. Each
 * optional part is skipped when null, and Field and Record in turn delegate to their single Item.
 */
package com.tornebex.smartman.oma.dm.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name = "Filter")
public class Filter implements XMLElement {

    /**
     * Required in the mapping, unlike the other three fields, yet the no-arg constructor still
     * starts it as null.
     */
    @Element(name = "Meta")
    private Meta meta;
    @Element(name = "Field", required = false)
    private Field field;
    @Element(name = "Record", required = false)
    private Record record;
    @Element(name = "FilterType", required = false)
    private String filterType;

    public Filter() {
        this(null, null, null, null);
    }

    public Filter(Meta meta) {
        this(meta, null, null, null);
    }

    public Filter(Meta meta, Field field, Record record, String filterType) {
        this.meta = meta;
        this.field = field;
        this.record = record;
        this.filterType = filterType;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public Record getRecord() {
        return record;
    }

    public void setRecord(Record record) {
        this.record = record;
    }

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    @Override
    public Node toNode(Document doc) {
        Node root = doc.createElement("Filter");

        // This path calls meta without checking for null, so a Filter built with the no-arg
        // constructor needs setMeta before toNode.
        root.appendChild(meta.toNode(doc));
        if (field != null) {
            root.appendChild(field.toNode(doc));
        }
        if (record != null) {
            root.appendChild(record.toNode(doc));
        }
        if (filterType != null) {
            // FilterType is held as a String, so it is written as a plain text element rather than
            // through a nested XMLElement.
            root.appendChild(doc.createElement("FilterType")).setTextContent(filterType);
        }

        return root;
    }

    @Override
    public void toXml(AbstractXmlWriter serializer) throws IOException {
        serializer.startTag(null, "Filter");
        // Here a null meta is simply omitted, giving a Filter element with only whichever optional
        // children are set.
        if (meta != null) {
            meta.toXml(serializer);
        }
        if (field != null) {
            field.toXml(serializer);
        }
        if (record != null) {
            record.toXml(serializer);
        }
        if (filterType != null) {
            XmlUtil.createTag(serializer, "FilterType", filterType);
        }
        serializer.endTag();
    }
}
