/*
 * SyncML Alert command that adds an optional Data value and a Correlator string to the common
 * command fields and may also carry items. ProtocolTools builds one by storing its alert code in
 * Data. The DOM output (toNode) and the streamed output (toXml) write the same children in the
 * order CmdID, NoResp, Cred, Data, Meta, Correlator, then the items.
 */
package com.tornebex.smartman.oma.ds.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name = "Alert")
public class Alert extends ItemizedCommand {
	/**
	 * Data and Correlator are optional when parsing, and each is written only when non-null.
	 */
	@Element(name = "Data", required = false)
	private Data data;
	@Element(name = "Correlator", required = false)
	private String correlator;

	public Alert() {
	}

	public Alert(Long cmdId) {
		super(cmdId);
	}

	public Alert(Long cmdId, Cred cred, Meta meta) {
		super(cmdId, cred, meta);
	}

	public String getCorrelator() {
		return correlator;
	}

	public Alert setCorrelator(String correlator) {
		this.correlator = correlator;
		return this;
	}

	@Override
	public String getCommandName() {
		return CMD_ALERT;
	}

	public Data getData() {
		return data;
	}

	public Alert setData(Data data) {
		this.data = data;
		return this;
	}

	@Override
	public Node toNode(Document doc) {
		Node root = doc.createElement("Alert");

		root.appendChild(doc.createElement("CmdID")).setTextContent(cmdID.toString());
		
		// optional elements; <Cred?, Data?, Meta?, Correlator?, Item*>
		if (noResp != null) {
			root.appendChild(doc.createElement("NoResp"));
		}
		if (cred != null) {
			root.appendChild(cred.toNode(doc));
		}
		if (data != null) {
			root.appendChild(data.toNode(doc));
		}
		if (meta != null) {
			root.appendChild(meta.toNode(doc));
		}
		if (correlator != null) {
			root.appendChild(doc.createElement("Correlator")).setTextContent(correlator);
		}
		// A null item list is tolerated here and gives an Alert with no Item children.
		if (items != null) {
			for (Item item : items)
				root.appendChild(item.toNode(doc));
		}

		return root;
	}

	@Override
	public void toXml(AbstractXmlWriter serializer) throws IOException {
		serializer.startTag(null, "Alert");

		XmlUtil.createTag(serializer, "CmdID", cmdID.toString());
		
		// optional elements; <Cred?, Data?, Meta?, Correlator?, Item*>
		if (noResp != null) {
			XmlUtil.createTag(serializer, "NoResp");
		}
		if (cred != null) {
			cred.toXml(serializer);
		}
		if (data != null) {
			data.toXml(serializer);
		}
		if (meta != null) {
			meta.toXml(serializer);
		}
		if (correlator != null) {
			XmlUtil.createTag(serializer, "Correlator", correlator);
		}
		if (items != null) {
			for (Item item : items)
				item.toXml(serializer);
		}

		serializer.endTag();
	}
}
