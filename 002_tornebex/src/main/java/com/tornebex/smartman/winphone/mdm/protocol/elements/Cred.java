/*
 * Cred element holding an optional Meta and a required Data, used by AbstractCommand's cred field.
 * Both writers emit Meta first when it is set, then Data.
 */
package com.tornebex.smartman.winphone.mdm.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name="Cred")
public class Cred implements XMLElement {

	@Element(name="Meta", required=false)
	private Meta meta;
	
	/**
	 * Required for reading and for writing: toNode and toXml call data directly, so Cred() or
	 * Cred(null) needs setData before writing.
	 */
	@Element(name="Data")
	private Data data;
	
	public Cred() {
		this(null, null);
	}
	
	/**
	 * Data-only form; Meta stays null and is left out of the output.
	 */
	public Cred(Data data) {
		this(null, data);
	}
	
	public Cred(Meta meta, Data data) {
		this.meta = meta;
		this.data = data;
	}
	
	/**
	 * @return the meta
	 */
	public Meta getMeta() {
		return meta;
	}

	/**
	 * @param meta the meta to set
	 */
	public void setMeta(Meta meta) {
		this.meta = meta;
	}

	/**
	 * @return the data
	 */
	public Data getData() {
		return data;
	}

	/**
	 * @param data the data to set
	 */
	public void setData(Data data) {
		this.data = data;
	}

	@Override
	public Node toNode(Document doc) {
		Node root = doc.createElement("Cred");
		if (meta != null) {
			root.appendChild(meta.toNode(doc));
		}
		root.appendChild(data.toNode(doc));
		return root;
	}

	@Override
	public void toXml(AbstractXmlWriter serializer) throws IOException {
		serializer.startTag("SYNCML:SYNCML1.2", "Cred");
		if (meta != null) {
			meta.toXml(serializer);
		}
		data.toXml(serializer);
		serializer.endTag();
	}

}
