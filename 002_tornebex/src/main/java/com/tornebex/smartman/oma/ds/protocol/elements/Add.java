/*
 * SyncML Add command carrying items, either parsed through Simple XML or built by hand. toNode
 * builds a DOM element and toXml streams the same element through a kxml writer. Both emit
 * children in the same order, so a change to one must be mirrored in the other.
 */
package com.tornebex.smartman.oma.ds.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name = "Add")
public class Add extends ItemizedCommand {

	public Add() {
	}

	public Add(Long cmdID) {
		super(cmdID);
	}

	public Add(Long cmdId, Cred cred, Meta meta) {
		super(cmdId, cred, meta);
	}

	@Override
	public String getCommandName() {
		return CMD_ADD;
	}

	@Override
	public Node toNode(Document doc) {
		Node root = doc.createElement("Add");

		// CmdID comes first and is written unconditionally, so cmdID must be set before output.
		root.appendChild(doc.createElement("CmdID")).setTextContent(cmdID.toString());

		// optional elements; <Cred?, Meta?, Item+>
		if (noResp != null) {
			root.appendChild(doc.createElement("NoResp"));
		}
		if (cred != null) {
			root.appendChild(cred.toNode(doc));
		}
		if (meta != null) {
			root.appendChild(meta.toNode(doc));
		}
		// Items follow the optional elements, in list order.
		for (Item item : items) {
			root.appendChild(item.toNode(doc));
		}

		return root;
	}

	@Override
	public void toXml(AbstractXmlWriter serializer) throws IOException {
		serializer.startTag(null, "Add");

		XmlUtil.createTag(serializer, "CmdID", cmdID.toString());

		// optional elements; <Cred?, Meta?, Item+>
		if (noResp != null) {
			XmlUtil.createTag(serializer, "NoResp");
		}
		if (cred != null) {
			cred.toXml(serializer);
		}
		if (meta != null) {
			meta.toXml(serializer);
		}
		for (Item item : items) {
			item.toXml(serializer);
		}

		serializer.endTag();
	}
}
