/*
 * Models a Filter: a required Meta, then an optional Field, Record and FilterType, written in that
 * order by both toNode and toXml. Setters return this, so a filter can be built by chaining, as in
 * new Filter(meta).setFilterType(type).
 */
package com.tornebex.smartman.oma.ds.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name = "Filter")
public class Filter implements XMLElement {

	@Element(name = "Meta")
	private Meta meta;
	
	@Element(name = "Field", required= false)
	private Field field;
	
	@Element(name = "Record", required = false)
	private Record record;

	@Element(name = "FilterType", required = false)
	private String filterType;

	/**
	 * Leaves every part null for the parser to fill. Meta then comes from the required annotation.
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

	public Filter setMeta(Meta meta) {
		this.meta = meta;
		return this;
	}

	public Field getField() {
		return this.field;
	}

	public Filter setField(Field field) {
		this.field = field;
		return this;
	}

	public Record getRecord() {
		return this.record;
	}

	public Filter setRecord(Record record) {
		this.record = record;
		return this;
	}

	public String getFilterType() {
		return filterType;
	}

	public Filter setFilterType(String filterType) {
		this.filterType = filterType;
		return this;
	}
	
	/**
	 * toNode needs meta to be set, because it calls meta.toNode directly; toXml writes Meta only
	 * when it is present.
	 */
	public Node toNode(Document doc) {
		Node root = doc.createElement(ElementName.FILTER);
		root.appendChild(this.meta.toNode(doc));
		if (this.field != null) root.appendChild(this.field.toNode(doc));
		if (this.record != null) root.appendChild(this.record.toNode(doc));
		// FilterType is plain text, wrapped in its own element only when it is set.
		if (this.filterType != null) root.appendChild(doc.createElement(ElementName.FILTERTYPE)).setTextContent(this.filterType);
		return root;
	}

	public void toXml(AbstractXmlWriter serializer) throws IOException {
		serializer.startTag(null, ElementName.FILTER);
		if (this.meta != null) this.meta.toXml(serializer);
		if (this.field != null) this.field.toXml(serializer);
		if (this.record != null) this.record.toXml(serializer);
		if (this.filterType != null) XmlUtil.createTag(serializer, ElementName.FILTERTYPE, this.filterType);
		serializer.endTag();
	}

}
