/*
 * Pairs one Target with one Source as a MapItem entry inside Map. Both elements are required when
 * parsing, and both writers emit Target then Source with no null check. The null fields left by
 * the no-arg constructor must therefore be set before writing. The setters return this for
 * chaining.
 */
package com.tornebex.smartman.oma.ds.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class MapItem implements XMLElement {

	@Element(name = "Target")
	private Target target;
	@Element(name = "Source")
	private Source source;

	public MapItem() {
		this(null, null);
	}

	public MapItem(Target target, Source source) {
		this.target = target;
		this.source = source;
	}

	public Target getTarget() {
		return target;
	}

	public MapItem setTarget(Target target) {
		this.target = target;
		return this;
	}

	public Source getSource() {
		return source;
	}

	public MapItem setSource(Source source) {
		this.source = source;
		return this;
	}

	@Override
	public Node toNode(Document doc) {
		Node root = doc.createElement(ElementName.MAPITEM);
		root.appendChild(this.target.toNode(doc));
		root.appendChild(this.source.toNode(doc));
		return root;
	}

	@Override
	public void toXml(AbstractXmlWriter serializer) throws IOException {
		serializer.startTag(null, ElementName.MAPITEM);
		this.target.toXml(serializer);
		this.source.toXml(serializer);
		serializer.endTag();
	}

}
