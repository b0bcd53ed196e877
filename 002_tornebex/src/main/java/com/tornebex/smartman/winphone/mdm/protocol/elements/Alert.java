/*
 * Alert command: an ItemizedCommand with an optional Data, which holds the alert code as text that
 * ProtocolTools parses, and an optional Correlator string. toNode and toXml write the same child
 * order: CmdID, Cred, Data, Meta, Correlator, then Items. Each skips any null part, including a
 * null items list.
 */
package com.tornebex.smartman.winphone.mdm.protocol.elements;

import java.io.IOException;

import org.kxml.io.AbstractXmlWriter;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Root(name="Alert")
public class Alert extends ItemizedCommand {

	/**
	 * Optional when reading, but ProtocolTools.getInitiationAlert calls getData().getContent() on
	 * each alert, so it expects Data to be present.
	 */
	@Element(name="Data", required=false)
	private Data data;
	
	@Element(name="Correlator", required=false)
	private String correlator;

	public Alert() {
		super();
	}
	
	public Alert(Long cmdID) {
		super(cmdID);
	}
	
	public Alert(Long cmdID, Cred cred, Meta meta) {
		super(cmdID, cred, meta);
	}
	
	/**
	 * @return the correlator
	 */
	public String getCorrelator() {
		return correlator;
	}

	/**
	 * @param correlator the correlator to set
	 */
	public void setCorrelator(String correlator) {
		this.correlator = correlator;
	}

	@Override
	public String getCommandName() {
		return (CMD_ALERT);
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
		Node root = doc.createElement("Alert");
		org.w3c.dom.Element node = doc.createElement("CmdID");
		node.setTextContent(cmdID.toString());
		root.appendChild(node);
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
			// Correlator is plain text, so its element is built inline rather than by a child
			// element's own toNode.
			org.w3c.dom.Element corrNode = doc.createElement("Correlator");
			corrNode.setTextContent(correlator);
			root.appendChild(corrNode);
		}
		if (items != null) {
			for (Item item : items) {
				root.appendChild(item.toNode(doc));
			}
		}
		return root;
	}

	@Override
	public void toXml(AbstractXmlWriter serializer) throws IOException {
		serializer.startTag("SYNCML:SYNCML1.2", "Alert");
		XmlUtil.createTag(serializer, "SYNCML:SYNCML1.2", "CmdID", cmdID.toString());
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
			// Correlator is written with the createTag overload that takes no namespace argument,
			// unlike CmdID above.
			XmlUtil.createTag(serializer, "Correlator", correlator);
		}
		if (items != null) {
			for (Item item : items) {
				item.toXml(serializer);
			}
		}
		serializer.endTag();
	}

}
