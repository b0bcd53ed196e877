/*
 * Represents a SyncML Filter: a required Meta plus optional Field, Record and FilterType. Simple
 * XML fills the fields on read. toNode and toXml emit the children in the order Meta, Field,
 * Record, FilterType, skipping those that are null. The shorter constructors chain to the
 * four-argument one, passing nulls.
 */
package com.tornebex.smartman.winphone.mdm.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name=ElementName.FILTER)
public class Filter implements XMLElement {

    /**
     * Required by the binding. toNode calls meta.toNode with no null check, so Meta must be set
     * before a DOM node is built, while toXml omits Meta when it is null.
     */
    @Element(name=ElementName.META)
    private Meta meta;
    @Element(name=ElementName.FIELD, required=false)
    private Field field;
    @Element(name=ElementName.RECORD, required=false)
    private Record record;
    /**
     * This is a plain text child, written only when non-null, as a FilterType tag with this string
     * as its content.
     */
    @Element(name=ElementName.FILTERTYPE, required=false)
    private String filterType;


    /**
     * Leaves every field null for Simple XML to populate; setMeta must be called before toNode is
     * used.
     */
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
		Node root = doc.createElement(ElementName.FILTER);
		root.appendChild(meta.toNode(doc));
		if(field != null) {root.appendChild(field.toNode(doc));}
		if(record != null) {root.appendChild(record.toNode(doc));}
		if(filterType != null) {root.appendChild(doc.createElement(ElementName.FILTERTYPE)).setTextContent(filterType);}
		return root;
	}
	@Override
	public void toXml(AbstractXmlWriter serializer) throws IOException {
		serializer.startTag(ElementName.NAMESPACE_SYNCML, ElementName.FILTER);
		if(meta != null) {meta.toXml(serializer);}
		if(field != null) {field.toXml(serializer);}
		if(record != null) {record.toXml(serializer);}
		if(filterType != null) {XmlUtil.createTag(serializer, ElementName.NAMESPACE_SYNCML, ElementName.FILTERTYPE, filterType);			}
		serializer.endTag();
	}

}
