/*
 * Copy command element with the same layout as Add: CmdID, optional Cred and Meta, then Items in
 * order. It is written either as a DOM node via toNode or streamed to a kXML writer via toXml.
 */
package com.tornebex.smartman.winphone.mdm.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

@Root(name="Copy")
public class Copy extends ItemizedCommand {

	public Copy() {
		super();
	}
	
	public Copy(Long cmdID) {
		super(cmdID);
	}
	
	public Copy(Long cmdID, Cred cred, Meta meta) {
		super(cmdID, cred, meta);
	}
	
	@Override
	public String getCommandName() {
		return (CMD_COPY);
	}

	@Override
	public Node toNode(Document doc) {
		Node root = doc.createElement("Copy");
		Element node = doc.createElement("CmdID");
		node.setTextContent(cmdID.toString());
		root.appendChild(node);
		if (cred != null) {
			root.appendChild(cred.toNode(doc));
		}
		if (meta != null) {
			root.appendChild(meta.toNode(doc));
		}
		// The inherited items list must be non-null here; each Item writes its own node.
		for (Item item : items) {
			root.appendChild(item.toNode(doc));
		}
		return root;
	}

	@Override
	public void toXml(AbstractXmlWriter serializer) throws IOException {
		// Child tags go between this startTag and the final endTag, in the same order toNode uses.
		serializer.startTag("SYNCML:SYNCML1.2", "Copy");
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
