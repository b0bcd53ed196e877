/*
 * Models the Map command: CmdID, a required Target and Source, optional Cred and Meta, then one
 * MapItem per mapping, in that order in both writers. The constructor always creates an empty
 * mapItems list, so addMapItem can append without a null check. The chained setters and adders
 * return this.
 */
package com.tornebex.smartman.oma.ds.protocol.elements;

import java.io.IOException;
import java.util.ArrayList;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class Map extends AbstractCommand implements XMLElement {

	@Element(name = "Source")
	private Source source;

	@Element(name = "Target")
	private Target target;

	@ElementList(inline = true, entry = ElementName.MAPITEM, required = true)
	private ArrayList<MapItem> mapItems;

	public Map() {
		this(null, null, null, null, null);
	}

	public Map(Long cmdID) {
		this(cmdID, null, null, null, null);
	}

	/**
	 * The constructor takes Target before Source, and the writers emit them in that same order.
	 */
	public Map(Long cmdID, Target target, Source source, Cred cred, Meta meta) {
		super(cmdID, cred, meta);
		this.target = target;
		this.source = source;
		this.mapItems = new ArrayList<MapItem>();
	}

	@Override
	public String getCommandName() {
		return ElementName.MAP;
	}

	public Source getSource() {
		return source;
	}

	public Map setSource(Source source) {
		this.source = source;
		return this;
	}

	public Target getTarget() {
		return target;
	}

	public Map setTarget(Target target) {
		this.target = target;
		return this;
	}

	public ArrayList<MapItem> getMapItems() {
		return mapItems;
	}

	/**
	 * Stores the given list itself, so later addMapItem calls append to the caller's list. A null
	 * list makes addMapItem and both writers throw NullPointerException.
	 */
	public Map setMapItems(ArrayList<MapItem> mapItems) {
		this.mapItems = mapItems;
		return this;
	}

	public Map addMapItem(MapItem mapItem) {
		this.mapItems.add(mapItem);
		return this;
	}

	public Map addMapItem(Target target, Source source) {
		this.mapItems.add(new MapItem(target, source));
		return this;
	}

	public Node toNode(Document doc) {
		Node root = doc.createElement(ElementName.MAP);
		root.appendChild(doc.createElement(ElementName.CMDID)).setTextContent(this.cmdID.toString());
		// Target and Source are written without a null check, so a Map made with the no-arg
		// constructor needs both set before writing.
		root.appendChild(this.target.toNode(doc));
		root.appendChild(this.source.toNode(doc));
		if (this.cred != null) root.appendChild(this.cred.toNode(doc));
		if (this.meta != null) root.appendChild(this.meta.toNode(doc));
		for (MapItem mapItem: mapItems) root.appendChild(mapItem.toNode(doc));
		return root;
	}

	public void toXml(AbstractXmlWriter serializer) throws IOException {
		serializer.startTag(ElementName.MAP);
		XmlUtil.createTag(serializer, ElementName.CMDID, this.cmdID.toString());
		this.target.toXml(serializer);
		this.source.toXml(serializer);
		if (this.cred != null) this.cred.toXml(serializer);
		if (this.meta != null) this.meta.toXml(serializer);
		for (MapItem mapItem: mapItems) mapItem.toXml(serializer);
		serializer.endTag();
	}

}
