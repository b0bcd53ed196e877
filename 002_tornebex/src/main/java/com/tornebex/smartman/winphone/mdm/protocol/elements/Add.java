/*
 * Add command element, writable two ways: toNode builds a DOM node and toXml streams through a
 * kXML writer. Both emit CmdID, then Cred and Meta if set, then each Item in list order.
 */
package com.tornebex.smartman.winphone.mdm.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

@Root(name="Add")
public class Add extends ItemizedCommand {

	public Add() {
		super();
	}
	
	public Add(Long cmdID) {
		super(cmdID);
	}
	
	public Add(Long cmdID, Cred cred, Meta meta) {
		super(cmdID, cred, meta);
	}
	
	@Override
	public String getCommandName() {
		return (CMD_ADD);
	}

	@Override
	public Node toNode(Document doc) {
		Node root = doc.createElement("Add");
		Element node = doc.createElement("CmdID");
		node.setTextContent(cmdID.toString());
		root.appendChild(node);
		if (cred != null) {
			root.appendChild(cred.toNode(doc));
		}
		if (meta != null) {
			root.appendChild(meta.toNode(doc));
		}
		// Assumes the inherited items list is non-null; an empty list writes no Item elements.
		for (Item item : items) {
			root.appendChild(item.toNode(doc));
		}
		return root;
	}

	@Override
	public void toXml(AbstractXmlWriter serializer) throws IOException {
		// Tags use the SYNCML:SYNCML1.2 namespace, and the endTag below closes this Add after all
		// children.
		serializer.startTag("SYNCML:SYNCML1.2", "Add");
		XmlUtil.createTag(serializer, "SYNCML:SYNCML1.2", "CmdID", cmdID.toString());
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
