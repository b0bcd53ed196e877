/*
 * Models the Delete command, an itemized command whose writers emit CmdID, then NoResp, Cred, Meta
 * and each Item, in that order. toNode builds them as a DOM node and toXml streams them as tags.
 * The no-arg constructor serves the parser, so code that writes a Delete must first give it a
 * cmdID.
 */
package com.tornebex.smartman.oma.ds.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name = "Delete")
public class Delete extends ItemizedCommand {

	public Delete() {
		super();
	}

	public Delete(Long cmdID) {
		super(cmdID);
	}

	public Delete(Long cmdID, Cred cred, Meta meta) {
		super(cmdID, cred, meta);
	}

	public String getCommandName() {
		return ElementName.DELETE;
	}

	public Node toNode(Document doc) {
		Node root = doc.createElement(ElementName.DELETE);
		// CmdID is written without a null check, so cmdID must be set. NoResp is written as an
		// empty element whenever noResp is non-null.
		root.appendChild(doc.createElement(ElementName.CMDID)).setTextContent(this.cmdID.toString());
		if (this.noResp != null) root.appendChild(doc.createElement(ElementName.NORESP));
		if (this.cred != null) root.appendChild(this.cred.toNode(doc));
		if (this.meta != null) root.appendChild(this.meta.toNode(doc));
		// items stays null until addItem or setItems runs, so a Delete with no items writes none.
		if (this.items != null) for (Item item: this.items) root.appendChild(item.toNode(doc));
		return root;
	}

	public void toXml(AbstractXmlWriter serializer) throws IOException {
		serializer.startTag(null, ElementName.DELETE);
		XmlUtil.createTag(serializer, ElementName.CMDID, this.cmdID.toString());
		if (this.noResp != null) XmlUtil.createTag(serializer, ElementName.NORESP);
		if (this.cred != null) this.cred.toXml(serializer);
		if (this.meta != null) this.meta.toXml(serializer);
		if (this.items != null) for (Item item: this.items) item.toXml(serializer);
		serializer.endTag();
	}

}
