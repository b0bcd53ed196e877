/*
 * SyncML Copy command carrying items, parsed through Simple XML or built by hand. Its DOM and
 * streamed output share one layout: CmdID, then NoResp, Cred and Meta when set, then each item.
 */
package com.tornebex.smartman.oma.ds.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name = "Copy")
public class Copy extends ItemizedCommand {

	public Copy() {
	}

	public Copy(Long cmdId) {
		super(cmdId);
	}

	public Copy(Long cmdId, Cred cred, Meta meta) {
		super(cmdId, cred, meta);
	}

	@Override
	public String getCommandName() {
		return CMD_COPY;
	}

	@Override
	public Node toNode(Document doc) {
		Node root = doc.createElement("Copy");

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
		for (Item item : items) {
			root.appendChild(item.toNode(doc));
		}

		return root;
	}

	@Override
	public void toXml(AbstractXmlWriter serializer) throws IOException {
		serializer.startTag(null, "Copy");

		// This writes the same children in the same order as toNode above, so editing one method
		// needs the same edit in the other.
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
