/*
 * Holds the content of a Data element: a text value plus an optional Anchor and DevInf child. On
 * parsing, commit sorts the mixed content list into the three fields. On writing, toNode and toXml
 * emit the text first, then Anchor, then DevInf, skipping whichever is null. The numeric getters
 * parse the stored text, so they work only when it holds digits.
 */
package com.tornebex.smartman.oma.ds.protocol.elements;

import java.io.IOException;
import java.util.List;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;
import org.simpleframework.xml.core.Commit;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name = "Data", strict = false)
public class Data implements XMLElement {

	/**
	 * Text content; null means no text is written. Every setter and the Number constructor store
	 * the value's toString, so 42L becomes "42".
	 */
	private String data;

	private Anchor anchor;

	private DevInf devInf;

	/**
	 * The content as read: text, Anchor and DevInf in document order (the parser takes text
	 * together with child elements only as one mixed list); {@link #commit()} sorts it into the
	 * fields above.
	 */
	@ElementListUnion({ @ElementList(entry = "Anchor", type = Anchor.class, inline = true, required = false),
			@ElementList(entry = "DevInf", type = DevInf.class, inline = true, required = false) })
	@Text(required = false)
	private List<Object> content;

	public Data() {
		this.data = null;
	}

	public Data(String data) {
		this.data = data;
	}

	public Data(Number data) {
		this.data = data.toString();
	}

	/**
	 * Runs after the parser fills content. Text parts are joined in order, and an Anchor or DevInf
	 * that occurs twice keeps the last one. For text "12", then an Anchor, then "34", data becomes
	 * "1234" and anchor holds that Anchor.
	 */
	@Commit
	private void commit() {
		if (content == null) {
			return;
		}
		for (Object part : content) {
			if (part instanceof Anchor) {
				this.anchor = (Anchor) part;
			} else if (part instanceof DevInf) {
				this.devInf = (DevInf) part;
			} else {
				this.data = this.data == null ? part.toString() : this.data + part;
			}
		}
	}

	public String getContent() {
		return this.data;
	}

	/**
	 * Integer.parseInt throws NumberFormatException when data is null or is not a plain integer,
	 * such as "12a".
	 */
	public Integer getDataAsInteger() {
		return Integer.parseInt(this.data);
	}

	public Long getDataAsLong() {
		return Long.parseLong(this.data);
	}

	public Data setContent(String content) {
		this.data = content;
		return this;
	}

	public Data setContent(Number content) {
		this.data = content.toString();
		return this;
	}

	public Data setContent(Object content) {
		this.data = content.toString();
		return this;
	}

	public Anchor getAnchor() {
		return anchor;
	}

	public Data setAnchor(Anchor anchor) {
		this.anchor = anchor;
		return this;
	}

	public DevInf getDevInf() {
		return devInf;
	}

	public Data setDevInf(DevInf devInf) {
		this.devInf = devInf;
		return this;
	}

	public Node toNode(Document doc) {
		Node root = doc.createElement(ElementName.DATA);
		if (this.data != null) root.setTextContent(this.data);
		if (this.anchor != null) root.appendChild(this.anchor.toNode(doc));
		if (this.devInf != null) root.appendChild(this.devInf.toNode(doc));
		return root;
	}

	public void toXml(AbstractXmlWriter serializer) throws IOException {
		serializer.startTag(ElementName.DATA);
		if (this.data != null) serializer.write(this.data);
		if (this.anchor != null) this.anchor.toXml(serializer);
		if (this.devInf != null) this.devInf.toXml(serializer);
		serializer.endTag();
	}

}
