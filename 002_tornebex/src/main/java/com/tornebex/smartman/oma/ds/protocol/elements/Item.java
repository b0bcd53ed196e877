/*
 * Models an Item, the unit a command carries: optional Target, Source, SourceParent, TargetParent,
 * Meta and Data elements plus a MoreData flag. Each field is parsed from its element when present.
 * toNode and toXml write a field only when it is non-null, so an empty Item writes as a bare Item
 * element. Setters return this to allow chained building.
 */
package com.tornebex.smartman.oma.ds.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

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
	 * MoreData has no content; it is kept as a marker whose presence, not its value, carries
	 * meaning. setMoreData(true) stores a fresh Object, false stores null, and hasMoreData tests
	 * for non-null.
	 */
	@Element(name = "MoreData", required = false)
	private Object moreData;

	public Item() {
		// Leaves every element null and MoreData off, the state the parser starts from.
		this(null, null, null, null, null, null, false);
	}

	public Item(Target target, Source source, SourceParent sourceParent, TargetParent targetParent, Meta meta, Data data, boolean moreData) {
		this.target = target;
		this.source = source;
		this.sourceParent = sourceParent;
		this.targetParent = targetParent;
		this.meta = meta;
		this.data = data;
		// Goes through setMoreData, so the boolean becomes the marker object or null.
		this.setMoreData(moreData);
	}

	public Target getTarget() {
		return target;
	}

	public Item setTarget(Target target) {
		this.target = target;
		return this;
	}

	public Source getSource() {
		return source;
	}

	public Item setSource(Source source) {
		this.source = source;
		return this;
	}

	public SourceParent getSourceParent() {
		return sourceParent;
	}

	public Item setSourceParent(SourceParent sourceParent) {
		this.sourceParent = sourceParent;
		return this;
	}

	public TargetParent getTargetParent() {
		return targetParent;
	}

	public Item setTargetParent(TargetParent targetParent) {
		this.targetParent = targetParent;
		return this;
	}

	public Meta getMeta() {
		return meta;
	}

	public Item setMeta(Meta meta) {
		this.meta = meta;
		return this;
	}

	public Data getData() {
		return data;
	}

	public Item setData(Data data) {
		this.data = data;
		return this;
	}

	/**
	 * True whenever moreData is non-null, whether it was set by setMoreData(true) or filled in
	 * during parsing.
	 */
	public boolean hasMoreData() {
		if (this.moreData != null) return true;
		return false;
	}

	public Item setMoreData(boolean moreData) {
		this.moreData = moreData ? new Object() : null;
		return this;
	}

	public Node toNode(Document doc) {
		Node root = doc.createElement(ElementName.ITEM);
		// Target is written before Source, as the constructor takes them; both writers use this
		// same order.
		if (this.target != null) root.appendChild(this.target.toNode(doc));
		if (this.source != null) root.appendChild(this.source.toNode(doc));
		if (this.sourceParent != null) root.appendChild(this.sourceParent.toNode(doc));
		if (this.targetParent != null) root.appendChild(this.targetParent.toNode(doc));
		if (this.meta != null) root.appendChild(this.meta.toNode(doc));
		if (this.data != null) root.appendChild(this.data.toNode(doc));
		// MoreData is written as an empty element, so the flag round-trips only as presence.
		if (this.moreData != null) root.appendChild(doc.createElement(ElementName.MOREDATA));
		return root;
	}

	/**
	 * Emits the same children in the same order as toNode, ending with the MoreData tag.
	 */
	public void toXml(AbstractXmlWriter serializer) throws IOException {
		serializer.startTag(null, ElementName.ITEM);
		if (this.target != null) this.target.toXml(serializer);
		if (this.source != null) this.source.toXml(serializer);
		if (this.sourceParent != null) this.sourceParent.toXml(serializer);
		if (this.targetParent != null) this.targetParent.toXml(serializer);
		if (this.meta != null) this.meta.toXml(serializer);
		if (this.data != null) this.data.toXml(serializer);
		if (this.moreData != null) XmlUtil.createTag(serializer, ElementName.MOREDATA);
		serializer.endTag();		
	}

}
