/*
 * Models the Get command with the same layout as Delete: CmdID, then NoResp, Cred, Meta and every
 * Item in list order. toNode builds DOM nodes and toXml streams the same tags, so the two outputs
 * match element for element.
 */
package com.tornebex.smartman.oma.ds.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name = "Get")
public class Get extends ItemizedCommand {

	public Get() {
		super();
	}

	public Get(Long cmdID) {
		super(cmdID);
	}

	public Get(Long cmdID, Cred cred, Meta meta) {
		super(cmdID, cred, meta);
	}

	public String getCommandName() {
		return ElementName.GET;
	}

	public Node toNode(Document doc) {
		Node root = doc.createElement(ElementName.GET);
		// cmdID is dereferenced unconditionally, so a Get built with the no-arg constructor needs
		// a cmdID before writing. NoResp appears as an empty tag whenever noResp is non-null.
		root.appendChild(doc.createElement(ElementName.CMDID)).setTextContent(this.cmdID.toString());
		if (this.noResp != null) root.appendChild(doc.createElement(ElementName.NORESP));
		if (this.cred != null) root.appendChild(this.cred.toNode(doc));
		if (this.meta != null) root.appendChild(this.meta.toNode(doc));
		// items stays null until addItem or setItems runs, so a Get with no items writes none.
		if (this.items != null) for (Item item: this.items) root.appendChild(item.toNode(doc));
		return root;
	}

	public void toXml(AbstractXmlWriter serializer) throws IOException {
		serializer.startTag(null, ElementName.GET);
		XmlUtil.createTag(serializer, ElementName.CMDID, this.cmdID.toString());
		if (this.noResp != null) XmlUtil.createTag(serializer, ElementName.NORESP);
		if (this.cred != null) this.cred.toXml(serializer);
		if (this.meta != null) this.meta.toXml(serializer);
		if (this.items != null) for (Item item: this.items) item.toXml(serializer);
		serializer.endTag();
	}

}
